/*
 * Plain holder for the alarm settings PPCSCamera reads from get_alarm.cgi and sends back with
 * set_alarm.cgi, field for field under the same key names.
 */
package com.fendavex.bean;

/**
 * Motion-alarm settings of a camera.
 */
public class AlermBean {
	/**
	 * Values pass through as ints with no range check.
	 */
	private int motion_armed;
	private int motion_sensitivity;
	private int record;
	private int mail;

	public int getMotion_armed() {
		return motion_armed;
	}

	public void setMotion_armed(int motion_armed) {
		this.motion_armed = motion_armed;
	}

	public int getMotion_sensitivity() {
		return motion_sensitivity;
	}

	public void setMotion_sensitivity(int motion_sensitivity) {
		this.motion_sensitivity = motion_sensitivity;
	}

	public int getRecord() {
		return record;
	}

	public void setRecord(int record) {
		this.record = record;
	}

	public int getMail() {
		return mail;
	}

	public void setMail(int mail) {
		this.mail = mail;
	}
}
