package com.fendavex.common;

/**
 * LAN search helpers for P2P devices.
 */
public class CamUtils {
	/** Blocking search; the first device found, or null when none answers in time. */
	public static EV_NetInfo SearchOneInfo(int timeout) {
		// TODO(#12): search the LAN (the stand-in device answers)
		return null;
	}
}
