/*
 * Plain holder for SD card and recording settings: getStoreParam fills all but the cover flag from
 * get_record.cgi, and setStoreParam sends back only record_enable and record_timer.
 */
package com.fendavex.bean;

/**
 * SD card state (sizes in MB) and record schedule of a camera.
 */
public class SdcardBean {
	private int sdtotal;
	private int sdfree;
	/**
	 * sd_status from the device; in the device state PPCSCamera takes "1" as a card being present.
	 */
	private int record_sd_status;
	private int record_conver_enable;
	/**
	 * Goes out as record_enable.
	 */
	private int record_time_enable;
	private int record_timer;

	public int getSdtotal() {
		return sdtotal;
	}

	public void setSdtotal(int sdtotal) {
		this.sdtotal = sdtotal;
	}

	public int getSdfree() {
		return sdfree;
	}

	public void setSdfree(int sdfree) {
		this.sdfree = sdfree;
	}

	public int getRecord_sd_status() {
		return record_sd_status;
	}

	public void setRecord_sd_status(int record_sd_status) {
		this.record_sd_status = record_sd_status;
	}

	public void setRecord_conver_enable(int record_conver_enable) {
		this.record_conver_enable = record_conver_enable;
	}

	public int getRecord_time_enable() {
		return record_time_enable;
	}

	public void setRecord_time_enable(int record_time_enable) {
		this.record_time_enable = record_time_enable;
	}

	public int getRecord_timer() {
		return record_timer;
	}

	public void setRecord_timer(int record_timer) {
		this.record_timer = record_timer;
	}
}
