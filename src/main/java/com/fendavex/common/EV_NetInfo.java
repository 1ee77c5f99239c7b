/*
 * Carries four public String fields, IP, Port, DevID and P2P, with no behavior or checks.
 */
package com.fendavex.common;

public class EV_NetInfo {
	public String IP;
	public String Port;
	public String DevID;
	public String P2P;
}
