package com.fendavex.tutk;

import struct.CString;
import struct.StructClass;
import struct.StructField;

@StructClass
public class QVServerTimeStruct {
	
	/**
	 * 4 + 6 × 4 + 4 + 32 + 12 = 76: dwSize, six date-time ints, four bytes, citytimezone, then the
	 * twelve single-byte fields.
	 */
	public static int struct_size = 76;
	
	@StructField(order=0) public int dwSize;
	@StructField(order=1) public int year;
	@StructField(order=2) public int month;
	@StructField(order=3) public int day;
	@StructField(order=4) public int hour;
	@StructField(order=5) public int minute;
	@StructField(order=6) public int second;
	@StructField(order=7) public byte DateMode;	// 0=YYYY/MM/DD  1=DD/MM/YYYY  2=MM/DD/YYYY
	@StructField(order=8) public byte TimeMode;	// 0=24 hour
	@StructField(order=9) public byte bdstmode;
	/**
	 * Signed byte, so only -128 to 127 fits.
	 */
	@StructField(order=10) public byte timezone;
	/**
	 * Takes a fixed 32 bytes on the wire, whatever the string length.
	 */
	@StructField(order=11) public CString citytimezone = new CString(32);
	@StructField(order=12) public byte Dst;		// 0:Disable Daylight Saving Time, 1:Enable Daylight Saving Time
	@StructField(order=13) public byte DstMode;	// 0:Daylight Saving Time DstWeek Mode, 1:Daylight Saving Time DstDate Mode
	@StructField(order=14) public byte StartWeek;	// 1:'01th week', 2:'02th week', 3:'03th week', 4:'04th week', 5:'Last Week'
	@StructField(order=15) public byte StartMonth;// 1:'January', 2:'February', 3:'March', 4:'April', 5:'May', 6:'June', 
						                    	// 7:'July', 8:'August', 9:'September', 10:'October', 11:'November', 12:'December'
	@StructField(order=16) public byte EndWeek;	// similar to StartWeek
	@StructField(order=17) public byte EndMonth;	// similar to StartMonth
	@StructField(order=18) public byte StartHour;	// 0 ~ 12
	@StructField(order=19) public byte EndHour;	// 0 ~ 12
	@StructField(order=20) public byte Offset;	// Offset = 1 or 2
	@StructField(order=21) public byte MenuAutoExitTime;// range from 0 to 5 min (default = 5)
	@StructField(order=22) public byte LockGUITime;	// range from 0 to 5 min (default = 5)
	@StructField(order=23) public byte bSaveFlash;
}
