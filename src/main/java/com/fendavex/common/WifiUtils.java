package com.fendavex.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Scanning for and joining open device access points.
 */
public class WifiUtils {
	private WifiManager _wifi;

	public WifiUtils(Context context) {
		_wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** True when the phone is on Wi-Fi. */
	public static boolean checkWifiConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public List<ScanResult> Scan() {
		_wifi.startScan();
		List<ScanResult> list = _wifi.getScanResults();
		return list != null ? list : new ArrayList<ScanResult>();
	}

	/** Joins the open network ssid; true when it was taken up. */
	public boolean Connect(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		int id = _wifi.addNetwork(config);
		return id != -1 && _wifi.enableNetwork(id, true);
	}

	/** SSID the phone is on, without quotes; null when not on Wi-Fi. */
	public String getCurrentSSID() {
		WifiInfo info = _wifi.getConnectionInfo();
		if (info == null || info.getSSID() == null)
			return null;
		return info.getSSID().replace("\"", "");
	}

	/** Like getCurrentSSID, but "" when not on Wi-Fi. */
	public String getSSID() {
		String ssid = getCurrentSSID();
		return ssid != null ? ssid : "";
	}
}
