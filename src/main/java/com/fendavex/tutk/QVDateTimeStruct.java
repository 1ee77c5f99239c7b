/*
 * Date-time setting payload of five ints; struct_size is 4 * 5 = 20, the byte length of those
 * fields.
 */
package com.fendavex.tutk;

import struct.StructClass;
import struct.StructField;

@StructClass
public class QVDateTimeStruct {
	
	public static int struct_size = 4 * 5;
	
	@StructField(order=0) public int dwSize;
	@StructField(order=1) public int set_mask;
	@StructField(order=2) public int utc_time;
	@StructField(order=3) public int timezone;
	@StructField(order=4) public int bSaveFlash;
	
}
