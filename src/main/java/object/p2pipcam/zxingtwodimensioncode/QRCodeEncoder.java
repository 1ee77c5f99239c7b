/*
 * Encodes text as a 300 by 300 QR code bitmap, and writes a bitmap as a PNG in the IPcamer folder
 * of external storage, returning a file Uri for sharing.
 */
package object.p2pipcam.zxingtwodimensioncode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** QR code of a camera UID, saved as a PNG for sharing. */
public class QRCodeEncoder {
	private static final int SIZE = 300;

	public Bitmap Create2DCode(String text) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
		int w = matrix.getWidth(), h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Saves bitmap as a PNG file and returns its Uri; null when it can't be written. */
	public Uri WriteBitmap(Bitmap bitmap) {
		File file = new File(Environment.getExternalStorageDirectory(), "IPcamer/qrcode.png");
		// The folder is created first, since FileOutputStream fails when it is missing.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return Uri.fromFile(file);
	}
}
