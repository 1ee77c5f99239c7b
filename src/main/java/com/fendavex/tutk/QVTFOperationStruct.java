/*
 * Storage operation request: size and channel ints, one operation byte and three reserved bytes;
 * struct_size 12 = 4 + 4 + 1 + 3.
 */
package com.fendavex.tutk;

import struct.StructClass;
import struct.StructField;

@StructClass
public class QVTFOperationStruct {
	
	public static int struct_size = 12;
	
	@StructField(order=0) public int dwSize;
	@StructField(order=1) public int chn;
	@StructField(order=2) public byte opt;
	@StructField(order=3) public byte reserve[] = new byte[3];
}
