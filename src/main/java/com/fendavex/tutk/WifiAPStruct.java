package com.fendavex.tutk;

import struct.CString;
import struct.StructClass;
import struct.StructField;

@StructClass
public class WifiAPStruct {
	@StructField(order=0) public CString ssid = new CString(32);
	@StructField(order=1) public byte mode; // 0: adhoc, 1: infrastructure
	@StructField(order=2) public byte enctype;  // 0: no security ,1: wep, 2: wpa-psk, 3: wpa2-psk
	/**
	 * Signed byte: a raw 200 reads as -56, so mask with 0xFF to get 0 to 255.
	 */
	@StructField(order=3) public byte signal;
	@StructField(order=4) public byte status;	// 0x00:no link, wireless does not work
											// 0x01: infrastructure
											// 0x02: adhoc	
}
