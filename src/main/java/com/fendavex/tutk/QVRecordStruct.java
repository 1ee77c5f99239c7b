/*
 * Recording configuration payload for one channel: a size int, enable and mode bytes, a 168-byte
 * hour array, eight reserved bytes and three option bytes.
 */
package com.fendavex.tutk;

import struct.StructClass;
import struct.StructField;

@StructClass
public class QVRecordStruct {
	
	public static int struct_size = 188;
	
	/**
	 * Not annotated, so it stays out of the packed bytes.
	 */
	public int load;
	
	@StructField(order=0) public int dwSize;
	@StructField(order=1) public byte chn;
	@StructField(order=2) public byte enable;
	@StructField(order=3) public byte RecordMode;
	@StructField(order=4) public byte hour[] = new byte[168];
	@StructField(order=5) public byte reserver[] = new byte[8];

	@StructField(order=6) public byte PackTime;
	@StructField(order=7) public byte bRecAudio;
	@StructField(order=8) public byte bSaveFlash;
}
