/*
 * Time zone payload: size, support flag and GMT difference ints, then a 256-byte szTimeZone text
 * field.
 */
package com.fendavex.tutk;

import struct.StructClass;
import struct.StructField;

@StructClass
public class TimeZoneStruct {
	@StructField(order=0) public int cbSize;
	@StructField(order=1) public int nIsSupportTimeZone;
	@StructField(order=2) public int nGMTDiff;
	@StructField(order=3) public byte szTimeZone[] = new byte[256];
}
