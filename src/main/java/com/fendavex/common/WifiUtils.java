/*
 * Wraps the phone's WifiManager for scanning, and MyWifiUtils for joining and naming the current
 * network.
 */
package com.fendavex.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.utils.MyWifiUtils;

/**
 * Scanning for and joining open device access points (joining and the current SSID through MyWifiUtils).
 */
public class WifiUtils {
	private WifiManager _wifi;
	private MyWifiUtils _my;

	public WifiUtils(Context context) {
		// The application context keeps the manager from holding on to an Activity.
		_wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		_my = new MyWifiUtils(context);
	}

	/** True when the phone is on Wi-Fi. */
	public static boolean checkWifiConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A connected mobile network, or a Wi-Fi that is still connecting, both give false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public List<ScanResult> Scan() {
		// startScan only asks for a new scan; getScanResults returns the last finished one, so a
		// first call may give old or empty results.
		_wifi.startScan();
		List<ScanResult> list = _wifi.getScanResults();
		// Never returns null, so callers can loop without a check.
		return list != null ? list : new ArrayList<ScanResult>();
	}

	/** Joins the open network ssid; true when it was taken up. */
	public boolean Connect(String ssid) {
		return MyWifiUtils.connectToWifi(ssid, "");
	}

	/** SSID the phone is on, without quotes; null when not on Wi-Fi. */
	public String getCurrentSSID() {
		String ssid = getSSID();
		return ssid.length() > 0 ? ssid : null;
	}

	/** Like getCurrentSSID, but "" when not on Wi-Fi. */
	public String getSSID() {
		return _my.getConnectedSSID();
	}
}
