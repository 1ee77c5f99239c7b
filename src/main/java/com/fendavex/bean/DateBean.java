/*
 * Plain holder for the device clock; PPCSCamera's getTimeParam fills now and tz, and setTimeParam
 * sends only those two, so the NTP fields go nowhere.
 */
package com.fendavex.bean;

/**
 * Date/time settings: now in epoch seconds (0 = time zone only), tz the zone offset.
 */
public class DateBean {
	private int now;
	private int tz;
	private int ntp_enable;
	private String ntp_ser;

	public int getNow() {
		return now;
	}

	public void setNow(int now) {
		this.now = now;
	}

	public int getTz() {
		return tz;
	}

	public void setTz(int tz) {
		this.tz = tz;
	}

	public void setNtp_enable(int ntp_enable) {
		this.ntp_enable = ntp_enable;
	}

	public void setNtp_ser(String ntp_ser) {
		this.ntp_ser = ntp_ser;
	}
}
