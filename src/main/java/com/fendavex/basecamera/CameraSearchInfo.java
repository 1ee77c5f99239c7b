/*
 * Plain holder for one LAN search answer, filled by PPCSCamera's search callback.
 */
package com.fendavex.basecamera;

/**
 * One LAN search hit.
 */
public class CameraSearchInfo {
	public int CameraType;
	public String ID;
	public String IP;
	public int port;
	public String deviceName;
}
