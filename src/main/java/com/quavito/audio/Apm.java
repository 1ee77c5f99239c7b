/*
 * Binds static native calls to the library webrtc_apm at class load; a failed load is only
 * printed, so the class still initializes without the library.
 */
package com.quavito.audio;

public class Apm {

	static {

		try {
			System.loadLibrary("webrtc_apm");
		} catch (UnsatisfiedLinkError ule) {

			System.out.println("loadLibrary(webrtc_apm)," + ule.getMessage());
		}

	}

	public static native int Process(int apm_id, byte[] near, byte[] far,
			byte[] out, int samples);
	
	public static native int Create(int rate);
	
	public static native int Free(int apm_id);

}
