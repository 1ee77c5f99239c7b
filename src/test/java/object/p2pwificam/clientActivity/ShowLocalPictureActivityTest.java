/*
 * Opens the picture viewer the way the event lists do, with a list of picture maps and a start
 * position. It checks the selected picture, its time label and the bitmap shown. The pictures are
 * real PNG files written to external storage, so the screen decodes actual images.
 */
package object.p2pwificam.clientActivity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Pictures opened as the event lists open them: the list extra, from position. */
@RunWith(RobolectricTestRunner.class)
public class ShowLocalPictureActivityTest {

	/**
	 * Writes a 320×240 solid blue PNG to IPcamer/pic under external storage, creating the folders,
	 * and returns a map with the path, status 0 and time keys that the viewer reads.
	 */
	private static Map<String, Object> picture(String name, String time) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "IPcamer/pic/" + name);
		file.getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the pixel read back later is exactly Color.BLUE.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("path", file.getPath());
		map.put("status", 0);
		map.put("time", time);
		return map;
	}

	@Test
	public void aPictureOpens() throws Exception {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(picture("a.png", "2024-05-15 10:00:00"));
		list.add(picture("b.png", "2024-05-15 11:00:00"));
		// Position 1 selects the second map, b.png.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ShowLocalPictureActivity.class)
				.putExtra("list", list).putExtra("position", 1);
		ShowLocalPictureActivity screen = EventsRig.open(ShowLocalPictureActivity.class, in);
		EventsRig.idle();
		Gallery gallery = (Gallery) screen.findViewById(R.id.showlocalpic_gallery);
		assertEquals(1, gallery.getSelectedItemPosition());
		// The label must show the selected map's time, not the first map's.
		assertEquals("2024-05-15 11:00:00", ((TextView) screen.findViewById(R.id.takepic_time)).getText());
		// The gallery's selected view is cast to an ImageView holding a BitmapDrawable; the cast
		// fails if the adapter shows anything else.
		Bitmap shown = ((BitmapDrawable) ((ImageView) gallery.getSelectedView()).getDrawable()).getBitmap();
		assertEquals(Color.BLUE, shown.getPixel(10, 10));
		// PictSet reads it at a fifth of its size
		assertEquals(64, shown.getWidth());
	}
}
