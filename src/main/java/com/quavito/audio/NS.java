/*
 * Binds static native calls to the library webrtc_ns at class load; a failed load is only printed,
 * so the class still initializes without the library.
 */
package com.quavito.audio;

public class NS {

	static {
		try {
			System.loadLibrary("webrtc_ns");
		} catch (UnsatisfiedLinkError ule) {

			System.out.println("loadLibrary(webrtc_ns)," + ule.getMessage());

		}

	}

	public static native int Process(int apm_id, byte[] in, byte[] out, int len);
	public static native int Create(int apm_id, int level);
	public static native int Free(int apm_id);
	
	

}
