/*
 * Minimal response: an int result followed by a reserved int.
 */
package com.fendavex.tutk;

import struct.StructClass;
import struct.StructField;

@StructClass
public class SimpleRespondStruct {
	@StructField(order=0) public int result;
	@StructField(order=1) public int reserved;
}
