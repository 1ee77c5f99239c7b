/*
 * Plain holder for Wi-Fi settings: getWifiParam fills ssid and authtype, setWifiParam sends ssid,
 * wpa_psk (as key), authtype and mode, and enable has only a setter.
 */
package com.fendavex.bean;

/**
 * Wi-Fi settings of a camera.
 */
public class WifiBean {
	private int enable;
	private String ssid;
	private int authtype;
	private int mode;
	/**
	 * Sent URL-encoded, so any character in the key survives the CGI string.
	 */
	private String wpa_psk;

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getAuthtype() {
		return authtype;
	}

	public void setAuthtype(int authtype) {
		this.authtype = authtype;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getWpa_psk() {
		return wpa_psk;
	}

	public void setWpa_psk(String wpa_psk) {
		this.wpa_psk = wpa_psk;
	}
}
