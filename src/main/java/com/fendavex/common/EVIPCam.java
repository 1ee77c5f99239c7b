package com.fendavex.common;

import java.util.ArrayList;

/**
 * LAN search for cameras in AP mode.
 */
public class EVIPCam {
	/** Blocking search; every device that answers within timeout ms. */
	public static ArrayList<EV_NetInfo> Search(int timeout) {
		// TODO(#9): search the LAN (the stand-in device answers)
		return new ArrayList<EV_NetInfo>();
	}
}
