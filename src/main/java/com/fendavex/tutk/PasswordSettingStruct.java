/*
 * Password change request: old and new password, each a fixed 32-byte C string.
 */
package com.fendavex.tutk;

import struct.CString;
import struct.StructClass;
import struct.StructField;

@StructClass
public class PasswordSettingStruct {
	@StructField(order=0) public CString oldPassword = new CString(32);
	@StructField(order=1) public CString newPassword = new CString(32);
}
