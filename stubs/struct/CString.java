// Stand-in for the JavaStruct library's struct.CString (not served by any registry).
package struct;

import java.nio.charset.Charset;

/** A NUL-padded text field of a fixed byte length. */
public class CString {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	final byte[] buf;

	public CString(int len) {
		buf = new byte[len];
	}

	/** Copies s in, cut to the length less one so a NUL always ends it. */
	public void setString(String s) {
		java.util.Arrays.fill(buf, (byte) 0);
		byte[] b = s == null ? new byte[0] : s.getBytes(UTF8);
		System.arraycopy(b, 0, buf, 0, Math.min(b.length, buf.length - 1));
	}

	/** The text up to the first NUL. */
	public String asCString() {
		int n = 0;
		while (n < buf.length && buf[n] != 0)
			n++;
		return new String(buf, 0, n, UTF8);
	}

	public String toString() {
		return asCString();
	}
}
