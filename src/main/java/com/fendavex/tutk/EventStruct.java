/*
 * Packed event record: a DateTimeStruct, event and status bytes and two reserved bytes;
 * EventListStruct reads count of these after its header.
 */
package com.fendavex.tutk;

import struct.StructClass;
import struct.StructField;

@StructClass
public class EventStruct {
	@StructField(order=0) public DateTimeStruct stTime = new DateTimeStruct();
	@StructField(order=1) public byte event;	
	@StructField(order=2) public byte status;
	@StructField(order=3) public byte reserved[] = new byte[2];
	
    /**
     * Shows only the timestamp's local-time text, leaving out event and status.
     */
    public String toString()  
    {               
        return stTime.getLocalTime(); 
    } 
}
