/*
 * Response header of three ints: a command code, a result and a data size.
 */
package com.fendavex.tutk;

import struct.StructClass;
import struct.StructField;

@StructClass
public class QVConfigRespondStruct {
	@StructField(order=0) public int cmd;
	@StructField(order=1) public int result;
	@StructField(order=2) public int datasize;	
}
