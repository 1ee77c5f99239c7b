/*
 * Receives each video frame a camera reports, once per frame, on the SDK's thread.
 */
package com.fendavex.basecamera;

/**
 * Video frames of a camera: decoded YUV and raw H.264.
 */
public interface ICameraDataListener {
	public void OnVideoData(ICamera camera, byte[] data, int length, int width, int height);
	public void OnH264Data(ICamera camera, byte[] data, int len, int type);
}
