/*
 * Record control response: command and result ints followed by four reserved bytes.
 */
package com.fendavex.tutk;

import struct.StructClass;
import struct.StructField;

@StructClass
public class RecordControlRespondStruct {
	@StructField(order=0) public int command;
	@StructField(order=1) public int result;
	@StructField(order=2) public byte reserved[] = new byte[4];
	
}
