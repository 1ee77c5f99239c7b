/*
 * Runs one blocking P2P LAN search and returns the address and port of the first device that
 * answers.
 */
package com.fendavex.common;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.fendavex.EvcamStart.R;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.Pub;

/**
 * LAN search helpers for P2P devices.
 */
public class CamUtils {
	/** Blocking LAN search; the first device that answers within timeout seconds, or null. */
	public static EV_NetInfo SearchOneInfo(int timeout) {
		// The callback runs on the SDK's thread; the queue hands the first hit to the waiting
		// caller, and later hits stay in it unused.
		final LinkedBlockingQueue<EV_NetInfo> found = new LinkedBlockingQueue<EV_NetInfo>();
		NativeCaller.Callback reports = new NativeCaller.Callback() {
			@Override
			public void SearchResult(int type, String mac, String name, String did, String ip, int port) {
				EV_NetInfo info = new EV_NetInfo();
				info.IP = ip;
				info.Port = String.valueOf(port);
				found.add(info);
			}
		};
		NativeCaller.AddCallback(reports);
		NativeCaller.StartSearch(Integer.parseInt(Pub.getString(R.string.search_port)), "");
		try {
			return found.poll(timeout, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return null;
		} finally {
			// In finally, so the search stops and the callback is unhooked on every path,
			// including timeout and interrupt.
			NativeCaller.StopSearch();
			NativeCaller.RemoveCallback(reports);
		}
	}
}
