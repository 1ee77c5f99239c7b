package com.fendavex.tutk;

import struct.StructClass;
import struct.StructField;

/**
 * channel, command and Param go out as ints ahead of the DateTimeStruct, and reserved adds 4 bytes
 * at the end.
 */
@StructClass
public class RecordControlStruct {
	public static final int RECORD_PLAY_PAUSE		= 0x00;    // pause
	public static final int RECORD_PLAY_STOP		= 0x01;    // stop playing mode
	public static final int RECORD_PLAY_STEPFORWARD	= 0x02;	 // step forward
	public static final int RECORD_PLAY_STEPBACKWARD= 0x03;// step backward
	public static final int RECORD_PLAY_FORWARD 	= 0x04;  // playing forward
	public static final int RECORD_PLAY_BACKWARD = 0x05; // playing backward
	public static final int RECORD_PLAY_SEEKTIME	= 0x06; // seekto requested position
	public static final int RECORD_PLAY_END			= 0x07;
	/**
	 * Codes jump from 0x07 to 0x10; 0x08 to 0x0F are not defined here.
	 */
	public static final int RECORD_PLAY_START		= 0x10;
	public static final int RECORD_DEL				= 0x11;
	public static final int RECORD_DOWNLOAD			= 0x12;
	
	@StructField(order=0) public int channel;
	@StructField(order=1) public int command;	// command
	@StructField(order=2) public int Param;	    // Support for random access location
	@StructField(order=3) public DateTimeStruct stTimeDay = new DateTimeStruct();//Support for telephone time

	@StructField(order=4) public byte reserved[] = new byte[4];
}
