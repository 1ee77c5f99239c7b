/*
 * Helpers that decode image files into reduced-size bitmaps to limit memory use.
 */
package object.p2pwificam.clientActivity.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

public class PictSet {
	/**
	 * Opens the file through a buffered stream and decodes it with an inSampleSize of 5. Any
	 * exception is printed and leaves the result null, and both streams are closed in the finally
	 * block.
	 */
	public   static Bitmap readBitmapAutoSize( String filePath,int outWidth, int outHeight)
	{
	
		FileInputStream fs = null;
		BufferedInputStream bs = null;
		Bitmap bitmap = null;
		try {
			fs = new FileInputStream(filePath);
			bs = new BufferedInputStream(fs);
			 BitmapFactory.Options options = new BitmapFactory.Options();
             options.inSampleSize = 5;
             bitmap = BitmapFactory.decodeStream(bs, null, options);
			
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				bs.close();
				fs.close();
		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
        return bitmap;
	}



private static BitmapFactory.Options setBitmapOption(String file, int width, int height) {
	final BitmapFactory.Options opt = new BitmapFactory.Options();
	// A bounds-only decode fills outWidth and outHeight without allocating pixels.
	opt.inJustDecodeBounds = true;
	BitmapFactory.decodeFile(file, opt);   // 读取图片长和宽 
	
	final int outWidth = opt.outWidth;// 实际图片的宽度
	final int outHeight = opt.outHeight;// 实际图片的高度
	opt.inDither = false;
	opt.inPreferredConfig = Bitmap.Config.RGB_565;// 存储位图，从原来每像素32位降到16位

	opt.inSampleSize = 1;
	if (outWidth != 0 && outHeight != 0 && width != 0 && height != 0) {

		// Averages the two integer shrink ratios. For example, a 4000x3000 file with width 800 and
		// height 600 gives (5 + 5) / 2 = 5. If any dimension is zero, the sample size stays 1.
		int sampleSize = (outWidth / width + outHeight / height) / 2;
		opt.inSampleSize = sampleSize;
	}
	// Reset so the returned options decode real pixels.
	opt.inJustDecodeBounds = false;
	return opt;
}
}
