/*
 * Binds static native calls to the library webrtc_aecm at class load; a failed load is only
 * printed to standard output, so the class still initializes without the library.
 */
package com.quavito.audio;

public class aecm {

	static {
		try {
			System.loadLibrary("webrtc_aecm");
		} catch (UnsatisfiedLinkError ule) {

			System.out.println("loadLibrary(webrtc_aecm),"
					+ ule.getMessage());
		}

	}

	public static native int Process(int aecm_id, byte[] farend, byte[] nearend, byte[] out,
			int nsamp, int delay);

	public static native int Free(int aecm_id);

	public static native int Init(int aecm_id);
}
