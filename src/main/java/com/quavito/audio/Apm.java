package com.quavito.audio;

public class Apm {

	static {

		// A failed load is only printed; later native calls then throw UnsatisfiedLinkError.
		try {
			System.loadLibrary("webrtc_apm");
		} catch (UnsatisfiedLinkError ule) {

			System.out.println("loadLibrary(webrtc_amp," + ule.getMessage());
		}

	}

	public static native int Process(int apm_id, byte[] in, byte[] out,
			byte[] clock, int len);
	
	public static native int Create(int apm_id);
	
	public static native int Free(int apm_id);

}
