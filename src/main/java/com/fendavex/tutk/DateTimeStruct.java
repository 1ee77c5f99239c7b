/*
 * Holds the device's packed date-time and converts it to and from the phone's local clock.
 * setCalendar copies a calendar's fields as they stand. getLocalTime reads the fields as UTC and
 * formats them in the default zone. parse reads local digits, turns them into an instant, and
 * stores that instant's UTC fields through setCalendar.
 */
package com.fendavex.tutk;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import struct.StructClass;
import struct.StructField;

/**
 * The device's date-time block, in UTC: 2 + 6 × 1 = 8 bytes packed. month is 1 to 12, wday 0 is
 * Sunday.
 */
@StructClass
public class DateTimeStruct {
	@StructField(order=0) public short year;
	@StructField(order=1) public byte month;
	@StructField(order=2) public byte day;
	@StructField(order=3) public byte wday;
	@StructField(order=4) public byte hour;
	@StructField(order=5) public byte minute;
	@StructField(order=6) public byte second;

	/** Takes the calendar's fields as they are (the callers give a GMT calendar). */
	public void setCalendar(Calendar cal) {
		year = (short)cal.get(Calendar.YEAR);
		// Calendar counts months from 0 and weekdays from 1, so one is added to the month and one
		// is taken from DAY_OF_WEEK; every value fits its byte.
		month = (byte)(cal.get(Calendar.MONTH) + 1);
		day = (byte)cal.get(Calendar.DAY_OF_MONTH);
		wday = (byte)(cal.get(Calendar.DAY_OF_WEEK) - 1);
		hour = (byte)cal.get(Calendar.HOUR_OF_DAY);
		minute = (byte)cal.get(Calendar.MINUTE);
		second = (byte)cal.get(Calendar.SECOND);
	}

	/** The time in this phone's zone, as "yyyy-MM-dd HH:mm:ss". */
	public String getLocalTime() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.set(year, month - 1, day, hour, minute, second);
		// The formatter uses the default zone, so 03:04:05 UTC prints as 11:04:05 on a phone at
		// UTC+8.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
	}

	/**
	 * The reverse of getLocalTime: the first 14 digits of text are read as a local
	 * yyyyMMddHHmmss, so "2024-01-02 03:04:05" and "20240102_030405.avi" both do.
	 */
	public void parse(String text) {
		// Fewer than 14 digits make substring throw, but parseInt cannot fail on text that holds
		// only digits.
		String d = text.replaceAll("[^0-9]", "");
		Calendar local = Calendar.getInstance();
		local.clear();
		local.set(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)) - 1,
				Integer.parseInt(d.substring(6, 8)), Integer.parseInt(d.substring(8, 10)),
				Integer.parseInt(d.substring(10, 12)), Integer.parseInt(d.substring(12, 14)));
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Example at UTC+8: local 20240102 030405 becomes 2024-01-01 19:04:05 in the GMT calendar.
		cal.setTimeInMillis(local.getTimeInMillis());
		setCalendar(cal);
	}
}
