/*
 * Eight-byte control command: six one-byte fields (control, speed, point, limit, aux, channel)
 * followed by two reserved bytes, packed in declared order.
 */
package com.fendavex.tutk;

import struct.StructClass;
import struct.StructField;

@StructClass
public class PTZControlStruct {
	@StructField(order=0) public byte control;
	@StructField(order=1) public byte speed;	
	@StructField(order=2) public byte point;
	@StructField(order=3) public byte limit;
	@StructField(order=4) public byte aux;
	@StructField(order=5) public byte channel;
	@StructField(order=6) public byte reserve[] = new byte[2];
	
}
