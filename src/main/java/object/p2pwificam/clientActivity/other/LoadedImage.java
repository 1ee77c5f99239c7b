package object.p2pwificam.clientActivity.other;

import android.graphics.Bitmap;

/**
 * Holds one loaded bitmap; only classes in this package can construct it.
 */
public class LoadedImage {

	/**
	 * Constructs a new LoadedImage with the bitmap that has been loaded
	 */
	LoadedImage(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	Bitmap mBitmap;
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
}
