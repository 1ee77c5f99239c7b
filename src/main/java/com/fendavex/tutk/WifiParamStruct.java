/*
 * Wi-Fi parameters: 32-byte SSID and password C strings, then mode, encryption type, signal and
 * status bytes, the WifiAPStruct layout with a password added.
 */
package com.fendavex.tutk;

import struct.CString;
import struct.StructClass;
import struct.StructField;

@StructClass
public class WifiParamStruct {
	@StructField(order=0) public CString ssid = new CString(32);
	@StructField(order=1) public CString password = new CString(32);
	@StructField(order=2) public byte mode; // 0: adhoc, 1: infrastructure
	@StructField(order=3) public byte enctype;  //0: no security ,1: wep, 2: wpa-psk, 3: wpa2-psk
	@StructField(order=4) public byte signal;
	@StructField(order=5) public byte status;
}
