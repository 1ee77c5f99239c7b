/*
 * Packed per-frame header: a short codec id, three one-byte fields, three reserved bytes, a
 * reserved int and an int timestamp, 2+1+1+1+3+4+4 = 16 bytes of fields.
 */
package com.fendavex.tutk;

import struct.StructClass;
import struct.StructField;

@StructClass
public class FrameInfoStruct {
	@StructField(order=0) public short codec_id;
	@StructField(order=1) public byte flags;
	@StructField(order=2) public byte cam_index;
	@StructField(order=3) public byte onlineNum;
	@StructField(order=4) public byte reserve1[] = new byte[3];
	@StructField(order=5) public int reserve2;
	@StructField(order=6) public int timestamp;
	
}
