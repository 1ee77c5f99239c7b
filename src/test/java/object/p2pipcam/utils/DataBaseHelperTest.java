package object.p2pipcam.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The schema as the screens' cursors read it. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {
	@Test
	public void camerasAndAlarmCountsByColumn() {
		DataBaseHelper db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
		db.createCamera("Hall", "EVCM-000001-ABCDE", "admin", "123456");
		assertTrue(db.updateCamera("EVCM-000001-ABCDE", "Porch", "EVCM-000002-ABCDE", "admin", "pw"));
		Cursor c = db.fetchAllCameras();
		assertTrue(c.moveToNext());
		assertEquals("Porch|EVCM-000002-ABCDE|admin|pw", c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
		c.close();
		assertTrue(db.deleteCamera("EVCM-000002-ABCDE"));
		assertFalse(db.deleteCamera("EVCM-000002-ABCDE"));

		db.updateCameraAlarm("EVCM-000001-ABCDE", "3", 2);
		db.updateCameraAlarm("EVCM-000001-ABCDE", "1", 5);
		c = db.fetchAllAlarmCameras();
		assertTrue(c.moveToNext());
		assertEquals("EVCM-000001-ABCDE 3 0 0 1", c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getString(4) + " " + c.getString(5));
		c.close();

		db.createVideoOrPic("EVCM-000001-ABCDE", "/a.jpg", "picture", "2024-01-02 03:04");
		assertEquals(1, db.queryVideoOrPictureByDate("EVCM-000001-ABCDE", "2024-01-02 03:04", "picture").getCount());
		db.addFirstpic("EVCM-000001-ABCDE", "/f1.jpg");
		db.addFirstpic("EVCM-000001-ABCDE", "/f2.jpg");
		assertEquals(1, db.queryFirstpic("EVCM-000001-ABCDE").getCount());
	}
}
