// Stand-in for the TUTK IOTC SDK's LAN search record com.tutk.IOTC.st_LanSearchInfo.
package com.tutk.IOTC;

/** One LAN search hit: NUL-padded UID and IP text, and the port. */
public class st_LanSearchInfo {
	public byte[] UID = new byte[21];
	public byte[] IP = new byte[16];
	public int port;
}
