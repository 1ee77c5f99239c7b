/*
 * Groups the settings tests under JUnit's Enclosed runner, which runs each public static nested
 * class as its own test class. EveryDevice runs over three device ids, Cameras over the two camera
 * ids, and Menu uses fixed ids. Pages holds the SettingsRig and closes it after every test.
 * OnEachDevice opens an online rig for its id before each test, while Menu's tests open their own.
 * Each page test follows one round trip: open the page with rig.page, change fields, save, wait
 * for the toast, then open the page again to read the values back from the device.
 */
package object.p2pwificam.clientActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;
import com.fendavex.camera.CameraList;
import com.fendavex.common.EVTimeZones;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import object.p2pipcam.utils.Pub;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings menu of an online device and its pages, each on the stand-in device. */
@RunWith(Enclosed.class)
public class SettingPagesTest {
	abstract static class Pages {
		SettingsRig rig;

		@After
		public void close() {
			rig.close();
		}
	}

	/** An online device of each kind: TUTK camera, PPPP camera, and the bell (doorbell product). */
	abstract static class OnEachDevice extends Pages {
		private final String did;

		OnEachDevice(String did) {
			this.did = did;
		}

		@Before
		public void open() throws Exception {
			rig = SettingsRig.online(did);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void pick(int item) {
		// Chooses the given row of the latest alert dialog, which is how the drop-down buttons
		// here present their choices.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The pages every device has. */
	@RunWith(ParameterizedRobolectricTestRunner.class)
	public static class EveryDevice extends OnEachDevice {
		@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
		public static Collection<Object[]> devices() {
			// One id per product: the 20-character TUTK camera, the PPPP camera and the bell.
			return Arrays.asList(new Object[][] {{"EVTK0000000000000001"}, {"EVCM-000001-ABCDE"}, {"BELL-000001-ABCDE"}});
		}

		public EveryDevice(String did) {
			super(did);
		}

		@Test
		public void wifiShowsScanAndSavesNetwork() throws Exception {
			SettingWifiActivity w = rig.page(SettingWifiActivity.class);
			assertEquals("HomeNet", text(w, R.id.wifi_tv_name));
			assertEquals("WPA2-PSK", text(w, R.id.wifi_tv_safe));
			final ListView scan = (ListView) w.findViewById(R.id.wifi_listview);
			SettingsRig.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The scan list fills asynchronously, and three rows are expected from the
					// device's scan.
					return scan.getCount() == 3;
				}
			});
			// Row 1 is the network that is later read back as Neighbour with WPA-PSK.
			scan.performItemClick(null, 1, 1);
			w.findViewById(R.id.wifi_ok).performClick();
			// Submitting with the password still empty is rejected by the page with a toast.
			assertEquals("The password can't be empty", ShadowToast.getTextOfLatestToast());
			((EditText) w.findViewById(R.id.wifi_edit_pwd)).setText("neighbour1");
			w.findViewById(R.id.wifi_ok).performClick();
			SettingsRig.loaded(w);
			assertEquals("Wi-Fi saved", ShadowToast.getTextOfLatestToast());
			assertTrue(w.isFinishing());
			w = rig.page(SettingWifiActivity.class);
			assertEquals("Neighbour", text(w, R.id.wifi_tv_name));
			assertEquals("WPA-PSK", text(w, R.id.wifi_tv_safe));
		}

		private void password(SettingUserActivity u, String old, String pwd, String again) {
			((EditText) u.findViewById(R.id.edit_admin_pwd)).setText(old);
			((EditText) u.findViewById(R.id.edit_admin_newpwd)).setText(pwd);
			((EditText) u.findViewById(R.id.edit_admin_newpwd2)).setText(again);
			u.findViewById(R.id.user_ok).performClick();
		}

		@Test
		public void userChangesPassword() throws Exception {
			String old = rig.device.password;
			SettingUserActivity u = rig.page(SettingUserActivity.class);
			// a bell logs in with the phone's own user name
			assertEquals(rig.device.kind.equals("bell") ? Pub.getCameraUser(rig.app) : "admin", text(u, R.id.edit_admin_name));
			// The page catches an empty old password, an empty new password and a mismatched
			// repeat with a toast, in that order; a wrong old password gets past these checks and
			// is refused by the device.
			password(u, "", "abc", "abc");
			assertEquals("The old password can't be empty", ShadowToast.getTextOfLatestToast());
			password(u, old, "", "");
			assertEquals("The password can't be empty", ShadowToast.getTextOfLatestToast());
			password(u, old, "abc", "abd");
			assertEquals("The new passwords differ", ShadowToast.getTextOfLatestToast());
			password(u, "wrong", "abc", "abc");
			SettingsRig.waitToast("Changing the password failed");
			password(u, old, "abc", "abc");
			SettingsRig.waitToast("Password changed");
			// the list keeps the new password and connects again with it; the camera takes it as the old one
			listKeeps("abc");
			// Reopened so the page starts from the new credentials; the original password is then
			// restored by giving old as the new value.
			u = rig.page(SettingUserActivity.class);
			password(u, "abc", old, old);
			// the toast already reads "Password changed": wait for the list instead, so no reply outlives the test
			listKeeps(old);
		}

		private void listKeeps(final String pwd) throws Exception {
			SettingsRig.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// Polls the camera entry that CameraList holds for this did, so the check sees
					// the password the list reconnects with.
					return pwd.equals(CameraList.GetInstance().getCamera(rig.did).getPwd());
				}
			});
		}

		@Test
		public void alarmShowsAndSavesMotionAlarm() throws Exception {
			SettingAlarmActivity a = rig.page(SettingAlarmActivity.class);
			// The device starts with the motion alarm off and the sensitivity at Medium.
			assertFalse(((CheckBox) a.findViewById(R.id.alerm_cbx_move_layout)).isChecked());
			assertEquals("Medium", text(a, R.id.alerm_tv_sensitivity));
			((CheckBox) a.findViewById(R.id.alerm_cbx_move_layout)).setChecked(true);
			((CheckBox) a.findViewById(R.id.alerm_cbx_mail)).setChecked(true);
			a.findViewById(R.id.alerm_img_sensitive_drop).performClick();
			// Item 0 of the sensitivity list reads back as Highest after saving.
			pick(0);
			a.findViewById(R.id.alerm_ok).performClick();
			SettingsRig.waitToast("Alarm saved");
			a = rig.page(SettingAlarmActivity.class);
			assertTrue(((CheckBox) a.findViewById(R.id.alerm_cbx_move_layout)).isChecked());
			assertTrue(((CheckBox) a.findViewById(R.id.alerm_cbx_mail)).isChecked());
			assertEquals("Highest", text(a, R.id.alerm_tv_sensitivity));
		}

		@Test
		public void dateSetsPhoneTimeAndZone() throws Exception {
			// 1000000000 seconds after the epoch is 2001-09-09 01:46:40 UTC, which is 09:46:40 at
			// GMT+08:00, so the device time shown starts with 2001-09-09.
			rig.device.setNow(1000000000L);
			SettingDateActivity d = rig.page(SettingDateActivity.class);
			assertTrue(text(d, R.id.date_edit_timezone).startsWith("(GMT+08:00)"));
			assertTrue(text(d, R.id.date_tv_device_time).startsWith("2001-09-09"));
			d.findViewById(R.id.date_img_timezone_down).performClick();
			// -300 is the offset in minutes, five hours west, which matches the (GMT-05:00) label
			// read back later.
			int est = new EVTimeZones().getIndex("USA-EST", -300);
			pick(est);
			// The checkout button takes the phone's time, so after saving the device clock shows
			// the current time in the new zone.
			d.findViewById(R.id.date_btn_checkout).performClick();
			d.findViewById(R.id.date_ok).performClick();
			SettingsRig.waitToast("Date and time saved");
			d = rig.page(SettingDateActivity.class);
			assertEquals("(GMT-05:00) USA-EST ", text(d, R.id.date_edit_timezone));
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			f.setTimeZone(TimeZone.getTimeZone("GMT-05:00"));
			// The first 16 characters are yyyy-MM-dd HH:mm, so device time and phone time are
			// compared to the minute.
			assertEquals(f.format(new Date()), text(d, R.id.date_tv_device_time).substring(0, 16));
		}

		@Test
		public void sdcardSavesScheduleAndFormats() throws Exception {
			SettingSDCardActivity s = rig.page(SettingSDCardActivity.class);
			assertEquals("SD card inserted", text(s, R.id.tv_state));
			// The device reports an 8192 MB card with 6144 MB free, with timed recording on and a
			// length of 5.
			assertEquals("Total: 8192 MB", text(s, R.id.tv_sd_total));
			assertEquals("Free: 6144 MB", text(s, R.id.tv_sd_remain));
			assertTrue(((CheckBox) s.findViewById(R.id.cbx_record_time)).isChecked());
			Spinner length = (Spinner) s.findViewById(R.id.spinner_record_length);
			assertEquals("5", length.getSelectedItem());
			((CheckBox) s.findViewById(R.id.cbx_record_time)).setChecked(false);
			// Position 9 reads back as "10" after the save.
			length.setSelection(9);
			s.findViewById(R.id.ok).performClick();
			SettingsRig.waitToast("Record schedule saved");
			s = rig.page(SettingSDCardActivity.class);
			assertFalse(((CheckBox) s.findViewById(R.id.cbx_record_time)).isChecked());
			assertEquals("10", ((Spinner) s.findViewById(R.id.spinner_record_length)).getSelectedItem());
			s.findViewById(R.id.btnFormatSDCard).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			SettingsRig.waitToast("SD card formatted");
			SettingsRig.loaded(s);
			// After formatting, the free space equals the 8192 MB total.
			assertEquals("Free: 8192 MB", text(s, R.id.tv_sd_remain));
			rig.device.sdState = 0; // card removed: the camera refuses
			s.findViewById(R.id.btnFormatSDCard).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			SettingsRig.waitToast("No SD card");
		}
	}

	/** The camera product's mail and threshold pages. */
	@RunWith(ParameterizedRobolectricTestRunner.class)
	public static class Cameras extends OnEachDevice {
		@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
		public static Collection<Object[]> devices() {
			// The bell is left out because these pages exist only on the two cameras.
			return Arrays.asList(new Object[][] {{"EVTK0000000000000001"}, {"EVCM-000001-ABCDE"}});
		}

		public Cameras(String did) {
			super(did);
		}

		@Test
		public void mailShowsAndSaves() throws Exception {
			SettingMailActivity m = rig.page(SettingMailActivity.class);
			assertEquals("smtp.example.com", text(m, R.id.mail_edit_smtp_server));
			assertEquals("25", text(m, R.id.mail_edit_smtp_port));
			assertEquals("None", text(m, R.id.mail_edit_ssl));
			((EditText) m.findViewById(R.id.mail_edit_smtp_server)).setText("mail.example.org");
			((EditText) m.findViewById(R.id.mail_edit_smtp_port)).setText("465");
			((EditText) m.findViewById(R.id.mail_edit_receiver1)).setText("me@example.org");
			m.findViewById(R.id.mail_img_ssl_down).performClick();
			// Item 1 of the SSL list replaces None and reads back as SSL.
			pick(1);
			m.findViewById(R.id.mail_ok).performClick();
			SettingsRig.waitToast("Mail saved");
			m = rig.page(SettingMailActivity.class);
			assertEquals("mail.example.org", text(m, R.id.mail_edit_smtp_server));
			assertEquals("465", text(m, R.id.mail_edit_smtp_port));
			assertEquals("me@example.org", text(m, R.id.mail_edit_receiver1));
			assertEquals("SSL", text(m, R.id.mail_edit_ssl));
		}

		private static void drag(View bar, float from, float to) {
			// Positions are fractions of the bar's width, so the drag works whatever width the
			// layout gave the bar; all three events use y 5 and times 0, 10 and 20 ms.
			int w = bar.getWidth();
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from * w, 5, 0));
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to * w, 5, 0));
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to * w, 5, 0));
		}

		@Test
		public void thresholdsLoadAndSave() throws Exception {
			ThresholdActivity t = rig.page(ThresholdActivity.class);
			assertEquals("30.0RH", text(t, R.id.hum_minValue));
			assertEquals("80.0RH", text(t, R.id.hum_maxValue));
			assertEquals("35.0\u2103", text(t, R.id.temp_maxValue));
			View bar = ((ViewGroup) t.findViewById(R.id.humidity_layout)).getChildAt(0);
			assertTrue(bar.getWidth() > 0);
			// Dragging from 80% to 50% of the width moves the maximum humidity down from 80.0RH;
			// only its first digit, 4 or 5, is asserted, since the exact value depends on the
			// bar's width.
			drag(bar, 0.8f, 0.5f);
			String max = text(t, R.id.hum_maxValue);
			assertTrue(max.startsWith("4") || max.startsWith("5"));
			t.findViewById(R.id.alerm_ok).performClick();
			// Saving finishes the page, so the test waits for that instead of a toast.
			SettingsRig.waitFor(finishing(t));
			t = rig.page(ThresholdActivity.class);
			// The dragged maximum reads back unchanged, and the other thresholds keep their loaded
			// values.
			assertEquals(max, text(t, R.id.hum_maxValue));
			assertEquals("30.0RH", text(t, R.id.hum_minValue));
			assertEquals("35.0\u2103", text(t, R.id.temp_maxValue));
		}

		private static Callable<Boolean> finishing(final Activity a) {
			return new Callable<Boolean>() {
				public Boolean call() {
					return a.isFinishing();
				}
			};
		}
	}

	/** The menu, the older model's date and sharing, on TUTK cameras. */
	@RunWith(RobolectricTestRunner.class)
	public static class Menu extends Pages {
		@Test
		public void menuOpensForOnlineCamera() throws Exception {
			rig = SettingsRig.online("EVTK0000000000000001");
			SettingActivity s = rig.settings();
			// The menu has eight rows; shareAsTextAndAsQrPicture uses the last one, row 7.
			assertEquals(8, ((ListView) s.findViewById(R.id.settinglist)).getCount());
			assertEquals("Living room  Settings", text(s, R.id.tv_camera_setting));
		}

		@Test
		public void dateOnOlderModelSendsZoneWithPhoneTime() throws Exception {
			rig = SettingsRig.online("EVTK0000000000000002");
			rig.device.setNow(1000000000L);
			SettingDateActivity d = rig.page(SettingDateActivity.class);
			// The older model's page shows no device time at all.
			assertEquals("", text(d, R.id.date_tv_device_time));
			// On this model the zone list opens from the time zone field itself.
			d.findViewById(R.id.date_edit_timezone).performClick();
			pick(new EVTimeZones().getIndex("USA-EST", -300));
			d.findViewById(R.id.date_ok).performClick();
			SettingsRig.waitToast("Date and time saved");
			d = rig.page(SettingDateActivity.class);
			assertEquals("(GMT-05:00) USA-EST ", text(d, R.id.date_edit_timezone));
			// The device clock was set to 1000000000 beforehand, so being within 60 s of the
			// phone's time proves that the phone time was sent along with the zone.
			assertTrue(Math.abs(rig.device.now() - System.currentTimeMillis() / 1000) < 60);
		}

		@Test
		public void shareAsTextAndAsQrPicture() throws Exception {
			rig = SettingsRig.online("EVTK0000000000000001");
			SettingActivity s = rig.settings();
			ListView rows = (ListView) s.findViewById(R.id.settinglist);
			rows.performItemClick(null, 7, 7);
			pick(0);
			// The share goes through a chooser, so the actual send intent is the chooser's
			// EXTRA_INTENT.
			Intent sent = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("text/plain", sent.getType());
			assertEquals(rig.did, sent.getStringExtra(Intent.EXTRA_TEXT));
			rows.performItemClick(null, 7, 7);
			pick(1);
			sent = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("image/png", sent.getType());
			// The PNG is read from the path of the EXTRA_STREAM uri and decoded with ZXing; its QR
			// code must hold the did, as the text share does.
			byte[] file = Files.readAllBytes(Paths.get(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
			Bitmap png = BitmapFactory.decodeByteArray(file, 0, file.length);
			int[] pixels = new int[png.getWidth() * png.getHeight()];
			png.getPixels(pixels, 0, png.getWidth(), 0, 0, png.getWidth(), png.getHeight());
			BinaryBitmap qr = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(png.getWidth(), png.getHeight(), pixels)));
			assertEquals(rig.did, new QRCodeReader().decode(qr).getText());
		}
	}
}
