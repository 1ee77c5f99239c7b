package object.p2pipcam.zxingtwodimensioncode;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.zxing.WriterException;

/** QR code of a camera UID, saved as a PNG for sharing. */
// TODO(#9): encode with zxing and save the PNG
public class QRCodeEncoder {

	public Bitmap Create2DCode(String text) throws WriterException {
		return null;
	}

	/** Saves bitmap as a PNG file and returns its Uri. */
	public Uri WriteBitmap(Bitmap bitmap) {
		return null;
	}
}
