/*
 * Timed setting payload: size, channel and time ints plus four reserved bytes; struct_size 16 = 3
 * × 4 + 4.
 */
package com.fendavex.tutk;

import struct.StructClass;
import struct.StructField;

@StructClass
public class TimingStruct {
	public static final int struct_size=16;

	@StructField(order=0) public int size;
	@StructField(order=1) public int channel;
	@StructField(order=2) public int time;
	@StructField(order=3) public byte reserved[] = new byte[4];
}
