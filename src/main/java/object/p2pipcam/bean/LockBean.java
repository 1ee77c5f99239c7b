/*
 * Builds the fixed 40-byte lock command payload from the setters' values, and converts ints to and
 * from four little-endian bytes.
 */
package object.p2pipcam.bean;

/**
 * Doorbell lock settings. array() gives the 40-byte payload, little-endian:
 * 0-3 cmd, 4-17 old password, 18-31 new password, 32-35 open time (1..8), 36-39 zero.
 * (In a reply the payload follows the 8-byte header, so the open time is at byte 40.)
 */
public class LockBean {
	private int cmd;
	private String oldLockPwd = "";
	private String newLockPwd = "";
	private int openLockTime;

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public void setOldLockPwd(String oldLockPwd) {
		this.oldLockPwd = oldLockPwd;
	}

	public void setNewLockPwd(String newLockPwd) {
		this.newLockPwd = newLockPwd;
	}

	public void setOpenLockTime(int openLockTime) {
		this.openLockTime = openLockTime;
	}

	public byte[] array() {
		byte[] buf = new byte[40];
		System.arraycopy(intToByteArray_Little(cmd), 0, buf, 0, 4);
		byte[] pwd = oldLockPwd.getBytes();
		// Passwords are cut at 14 bytes, and a shorter one leaves zero bytes after it; e.g. 1234
		// fills bytes 4..7 while bytes 8..17 stay 0.
		System.arraycopy(pwd, 0, buf, 4, Math.min(pwd.length, 14));
		pwd = newLockPwd.getBytes();
		System.arraycopy(pwd, 0, buf, 18, Math.min(pwd.length, 14));
		System.arraycopy(intToByteArray_Little(openLockTime), 0, buf, 32, 4);
		return buf;
	}

	public static byte[] intToByteArray_Little(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	public static int byteArrayToInt_Little(byte[] b) {
		// Each byte is masked with 0xff so a negative byte is not sign-extended; e.g. FF 00 00 00
		// reads as 255, not -1. Only b[0..3] are read.
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}
}
