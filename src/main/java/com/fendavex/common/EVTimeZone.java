/*
 * Holds one named time zone and converts its offset to minutes.
 */
package com.fendavex.common;

/**
 * One named time zone: offset from GMT as hour (carrying the sign) and minute.
 */
public class EVTimeZone {
	public String name;
	public int hour;
	public int minute;

	public EVTimeZone(String name, int hour, int minute) {
		this.name = name;
		this.hour = hour;
		this.minute = minute;
	}

	/** Offset from GMT in minutes, e.g. -9:30 gives -570. */
	public int getGMTDiff() {
		// minute is always positive, so for a negative hour it is subtracted; +5:45 gives 345.
		return hour < 0 ? hour * 60 - minute : hour * 60 + minute;
	}
}
