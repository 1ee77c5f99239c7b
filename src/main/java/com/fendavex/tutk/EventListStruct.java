/*
 * Decodes one page of an event list: a header of channel, total, index, endflag, count and a
 * reserved byte, then count EventStruct records read from the same unpacker into eventList.
 */
package com.fendavex.tutk;

import java.util.ArrayList;
import java.util.List;

import struct.StructClass;
import struct.StructException;
import struct.StructField;
import struct.StructUnpacker;

@StructClass
public class EventListStruct {
	@StructField(order=0) public int channel;
	@StructField(order=1) public int total;
	@StructField(order=2) public byte index;
	@StructField(order=3) public byte endflag;	
	@StructField(order=4) public byte count;
	@StructField(order=5) public byte reserved;
	/**
	 * Not a packed field, and read appends to it without clearing it, so reusing an instance keeps
	 * earlier events.
	 */
	public List<EventStruct> eventList =new ArrayList<EventStruct>();

	/**
	 * A StructException is printed and the records read before it are kept; the method returns
	 * whatever endflag holds at that point.
	 */
	public int read(StructUnpacker up){
		try {
			up.readObject(this);
			// count is a signed byte, so values above 127 read as negative and the loop reads no
			// records.
			for(int i=0;i<count;i++){
				EventStruct event = new EventStruct();
				up.readObject(event);
				eventList.add(event);
			}
		} catch (StructException e) {
			e.printStackTrace();
		}
		return endflag;
	}
}
