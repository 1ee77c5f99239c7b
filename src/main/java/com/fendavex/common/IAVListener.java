/*
 * Callback pair: one method receives each Bitmap frame, the other a frame type, a size and an info
 * string.
 */
package com.fendavex.common;

import android.graphics.Bitmap;

public interface IAVListener {
	public void updateVFrame(Bitmap vFrame);
	public void updateAVInfo(int lFrameType, int size, String sInfo);
}
