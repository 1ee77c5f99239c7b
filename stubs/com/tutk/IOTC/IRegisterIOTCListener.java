// Stand-in for the TUTK IOTC SDK's listener interface com.tutk.IOTC.IRegisterIOTCListener.
package com.tutk.IOTC;

import android.graphics.Bitmap;

/** What a Camera reports: frames, session/channel state and IO control replies. */
public interface IRegisterIOTCListener {
	public void receiveOriginalFrameData(Camera camera, int avChannel, byte[] framehead, int headlen, byte[] data, int dataLen);
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);
	public void receiveRGBData(Camera camera, int avChannel, byte[] RGBData, int nWidth, int nHeight);
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount);
	public void receiveSessionInfo(Camera camera, int resultCode);
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode);
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
