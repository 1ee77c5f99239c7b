/*
 * Wraps the system WifiManager to switch Wi-Fi on, scan, read results and saved networks, and join
 * a network. The manager is kept in a static field set by the constructor, so the static connect
 * methods work only after a MyWifiUtils has been created.
 */
package object.p2pipcam.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/** Wi-Fi on/off, scans and joining a network, through the WifiManager. */
public class MyWifiUtils {
	private static WifiManager wifiManager;

	public MyWifiUtils(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void WifiOpen() {
		if (!wifiManager.isWifiEnabled())
			wifiManager.setWifiEnabled(true);
	}

	public void WifiStartScan() {
		wifiManager.startScan();
	}

	/** One of WifiManager.WIFI_STATE_*. */
	public int WifiCheckState() {
		return wifiManager.getWifiState();
	}

	public List<ScanResult> getScanResults() {
		return wifiManager.getScanResults();
	}

	public List<WifiConfiguration> getConfiguration() {
		return wifiManager.getConfiguredNetworks();
	}

	/** SSID of the current network without quotes, "" when none. */
	public String getConnectedSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null)
			return "";
		// The system reports the SSID in quotes, e.g. "Home" becomes Home.
		return info.getSSID().replace("\"", "");
	}

	/** Joins ssid; an empty pwd means an open network (the device's own AP). True when it was taken up. */
	public static boolean connectToWifi(String ssid, String pwd) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects the SSID and key of an ASCII network in double quotes.
		config.SSID = "\"" + ssid + "\"";
		if (pwd == null || pwd.length() == 0) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		int id = wifiManager.addNetwork(config);
		// The phone disconnects first, then enableNetwork with true disables the other saved
		// networks, and reconnect moves the phone to the new network.
		wifiManager.disconnect();
		boolean enabled = wifiManager.enableNetwork(id, true);
		wifiManager.reconnect();
		// addNetwork returns -1 when it rejects the configuration, and that gives false.
		return id != -1 && enabled;
	}

	/** Joins the home network ssid with its WPA password. */
	public static void connectToWifiAP(String ssid, String pwd) {
		connectToWifi(ssid, pwd);
	}
}
