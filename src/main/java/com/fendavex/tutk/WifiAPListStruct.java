/*
 * Decodes an access-point list: a count int, then count WifiAPStruct records read one after
 * another from the same unpacker into list.
 */
package com.fendavex.tutk;

import java.util.ArrayList;
import java.util.List;

import struct.StructClass;
import struct.StructException;
import struct.StructField;
import struct.StructUnpacker;

@StructClass
public class WifiAPListStruct {
	@StructField(order=0) public int count;
	
	/**
	 * Starts as 20 null slots; read replaces it only when count is positive, so after a count of 0
	 * it still holds nulls.
	 */
	public WifiAPStruct[] list = new WifiAPStruct[20];
	
	public void read(StructUnpacker up){
		try {
			up.readObject(this);
			// A zero or negative count leaves list unchanged.
			if(count > 0){
                List<WifiAPStruct> aps = new ArrayList<WifiAPStruct>();
                
                try {
                    for(int j=0;j<count;j++){
                        WifiAPStruct ap = new WifiAPStruct();
                        up.readObject(ap);
                        aps.add(ap);
                    }
                } finally {
                    // In finally, so records decoded before a StructException are kept; list then
                    // may be shorter than count.
                    list = aps.toArray(new WifiAPStruct[aps.size()]);
                }
            }
		} catch (StructException e) {
			e.printStackTrace();
		}
	}
}
