/*
 * Packed capability record: an int size followed by a fixed eight-byte caps array.
 */
package com.fendavex.struct;

import struct.StructClass;
import struct.StructField;

@StructClass
public class EV_CAPS_STRUCT {
	@StructField(order=0) public int size;
	@StructField(order=1) public byte[] caps=new byte[8]; //第一字节：保留 第二字节：AVP（Alternative Video Platform）标志，为1表示多平台集成模式
}
