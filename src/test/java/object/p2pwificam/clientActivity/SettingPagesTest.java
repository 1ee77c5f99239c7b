package object.p2pwificam.clientActivity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings menu of an online camera and its pages, each on the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {

	@Test
	public void menuOpensForOnlineCamera() throws Exception {
		SettingsRig rig = new SettingsRig("EVTK0000000000000001");
		SettingActivity s = rig.settings();
		assertEquals(8, ((ListView) s.findViewById(R.id.settinglist)).getCount());
		assertEquals("Living room  Settings", ((TextView) s.findViewById(R.id.tv_camera_setting)).getText().toString());
	}
}
