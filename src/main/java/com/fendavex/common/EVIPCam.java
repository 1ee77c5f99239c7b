/*
 * Wraps the TUTK SDK's LAN search and turns each hit into an EV_NetInfo.
 */
package com.fendavex.common;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;

/**
 * LAN search for cameras in AP mode.
 */
public class EVIPCam {
	/**
	 * Every camera the LAN search finds (the SDK's search keeps its own time limit, so timeout is not
	 * used). IP carries the port the camera answered with, as the address of its web page.
	 */
	public static ArrayList<EV_NetInfo> Search(int timeout) {
		ArrayList<EV_NetInfo> list = new ArrayList<EV_NetInfo>();
		st_LanSearchInfo[] found = Camera.SearchLAN();
		// A null answer from the SDK gives an empty list, so callers never get null.
		if (found == null)
			return list;
		for (st_LanSearchInfo f : found) {
			EV_NetInfo info = new EV_NetInfo();
			info.Port = String.valueOf(f.port);
			// String.trim also drops the NUL padding
			info.IP = new String(f.IP).trim() + ":" + info.Port;
			list.add(info);
		}
		return list;
	}
}
