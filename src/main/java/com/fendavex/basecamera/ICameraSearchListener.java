/*
 * Receives LAN search hits, called on the SDK's search thread.
 */
package com.fendavex.basecamera;

/**
 * One call per device a LAN search finds.
 */
public interface ICameraSearchListener {
	public void OnSearch(CameraSearchInfo info);
}
