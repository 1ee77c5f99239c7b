/*
 * Binds static native calls to the library webrtc_vad at class load; a failed load is only
 * printed, so the class still initializes without the library.
 */
package com.quavito.audio;

public class vad {

	static {
		try {
			System.loadLibrary("webrtc_vad");
		} catch (UnsatisfiedLinkError ule) {

			System.out.println("loadLibrary(webrtc_vad)," + ule.getMessage());
		}

	}

	public static native int Process(int vad_id, byte[] audio, int rate,
			int samples);

	public static native int Free(int vad_id);

	public static native int Init(int mode);

}
