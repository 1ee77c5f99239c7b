/*
 * Checks the alarm-count screen and the path from a tapped count to the SD-card record list and
 * then to playback. The outer class holds the shared setup and helpers, and the Enclosed runner
 * runs its two nested classes: one parameterised over a TUTK and a PPPP camera, one for a camera
 * with no alarms. start builds the rig and stores two alarm counts for the camera. open puts the
 * camera's bean at position 0 of the shared SystemValue list before opening the screen, and the
 * rig is closed after each test.
 */
package object.p2pwificam.clientActivity;

import static object.p2pwificam.clientActivity.SettingsRig.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.ICamera;
import com.fendavex.basecamera.ICameraDataListener;
import com.fendavex.camera.CameraList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.DataBaseHelper;
import standin.Device;

/** A camera's alarm counts, and from a count the camera's SD-card recordings. */
@RunWith(Enclosed.class)
public class AlarmTypeActivityTest {
	EventsRig rig;
	DataBaseHelper helper;
	AlarmTypeActivity screen;

	void start(String did) throws Exception {
		rig = new EventsRig(did);
		helper = DataBaseHelper.getInstance(rig.app);
		// These two stored counts are what the screen shows: "3" in the motion row and "1" in the
		// boot row.
		helper.updateCameraAlarm(did, "3", 2);
		helper.updateCameraAlarm(did, "1", 5);
	}

	@After
	public void stop() throws Exception {
		rig.close();
	}

	/** The screen as the camera list opens it, for its camera at list position 0 with the status. */
	void open(int status) {
		open(rig.did, rig.device.name, status);
	}

	/**
	 * The bean list is cleared and holds only this camera, so positionID 0 in the intent points at
	 * it and the screen reads the given status from there.
	 */
	void open(String did, String name, int status) {
		CameraParamsBean bean = new CameraParamsBean();
		bean.setDid(did);
		bean.setName(name);
		bean.setUser(rig.device.user);
		bean.setPwd(rig.device.password);
		bean.setStatus(status);
		SystemValue.arrayList.clear();
		SystemValue.arrayList.add(bean);
		Intent in = new Intent(rig.app, AlarmTypeActivity.class).putExtra("cameraid", did)
				.putExtra("camera_name", name).putExtra("positionID", 0);
		screen = EventsRig.open(AlarmTypeActivity.class, in);
	}

	int shown(int id) {
		return screen.findViewById(id).getVisibility();
	}

	/**
	 * Reads column 2 of the first alarm row; only one camera has alarms stored, so that row holds
	 * its motion count.
	 */
	String motionCount() {
		Cursor c = helper.fetchAllAlarmCameras();
		c.moveToFirst();
		String count = c.getString(2);
		c.close();
		return count;
	}

	/** On the TUTK and the PPPP camera. */
	@RunWith(ParameterizedRobolectricTestRunner.class)
	public static class OnEachCamera extends AlarmTypeActivityTest {
		@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
		public static Collection<Object[]> cameras() {
			return Arrays.asList(new Object[][] {{EventsRig.ID}, {"EVCM-000001-ABCDE"}});
		}

		private final String did;

		public OnEachCamera(String did) {
			this.did = did;
		}

		@Before
		public void start() throws Exception {
			start(did);
		}

		@Test
		public void countsShowAndATapClearsItAndOpensTheSdCardRecordings() throws Exception {
			// Status 2 opens the screen as it would open for a camera that is online.
			open(2);
			assertEquals("3", ((TextView) screen.findViewById(R.id.mdTextNum)).getText());
			assertEquals(View.VISIBLE, shown(R.id.MotionMsg));
			assertEquals("1", ((TextView) screen.findViewById(R.id.BootTextNum)).getText());
			assertEquals(View.GONE, shown(R.id.VisitorTextNum));
			assertEquals(View.GONE, shown(R.id.txtMessage));

			// The tap both clears the stored motion count and starts the SD-card records screen.
			screen.findViewById(R.id.md_relativelayout).performClick();
			assertEquals(View.GONE, shown(R.id.mdTextNum));
			assertEquals("0", motionCount());
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(PlayBackTFActivity.class.getName(), next.getComponent().getClassName());

			// today's records on the card (one at least); a tap plays one
			rig.device.recordClip(1);
			// This is midnight today in the default zone; record times are in seconds, so the
			// limit is divided by 1000 before comparing.
			Calendar day = Calendar.getInstance();
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			int today = 0;
			for (Device.Record r : rig.device.records)
				if (r.time >= day.getTimeInMillis() / 1000)
					today++;
			final int expected = today;
			final PlayBackTFActivity records = EventsRig.open(PlayBackTFActivity.class, next);
			final ListView list = (ListView) records.findViewById(R.id.listView1);
			// The progress indicator hides once the search on the card has finished, and only then
			// is the list count final.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return records.findViewById(R.id.progressVideo).getVisibility() == View.GONE;
				}
			});
			assertEquals(expected, list.getAdapter().getCount());
			list.performItemClick(null, 0, 0);
			Intent play = shadowOf(records).getNextStartedActivity();
			assertEquals(PlayBackActivity.class.getName(), play.getComponent().getClassName());
			// The item's text is passed on as the path of the record to play.
			assertEquals(list.getAdapter().getItem(0).toString(), play.getStringExtra("filepath"));
			// the camera plays that record until the screen closes
			ActivityController<PlayBackActivity> playback = Robolectric.buildActivity(PlayBackActivity.class, play).setup();
			final MyRender render = ReflectionHelpers.getField(playback.get(), "myRender");
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// A width of 320 means decoded frames reach the renderer, and the device
					// reports its playback running.
					return render.mVideoWidth == 320 && rig.device.playback;
				}
			});
			// Back closes it: the record's playback and the camera's stream to it stop
			playback.get().onBackPressed();
			// Pause, stop and destroy take the screen through the rest of its lifecycle after
			// Back.
			playback.pause().stop().destroy();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !rig.device.playback;
				}
			});
			Thread.sleep(300); // frames already under way
			// After the wait, no more frames may reach the screen, and the camera may send no
			// video data to a newly added listener.
			int shown = ReflectionHelpers.getField(playback.get(), "frameCount");
			final AtomicInteger sent = new AtomicInteger();
			CameraList.GetInstance().getCamera(did).AddDataListener(new ICameraDataListener() {
				public void OnVideoData(ICamera camera, byte[] data, int length, int width, int height) {
					sent.incrementAndGet();
				}

				public void OnH264Data(ICamera camera, byte[] videobuf, int len, int type) {
				}
			});
			Thread.sleep(500);
			assertEquals(shown, (int) ReflectionHelpers.getField(playback.get(), "frameCount"));
			assertEquals(0, sent.get());
			// The screen's playback threads are interrupted so that none of them outlives the
			// test.
			for (Thread th : Thread.getAllStackTraces().keySet())
				if (th.getClass().getName().endsWith("PlayBackActivity$MyThread"))
					th.interrupt();
		}
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Offline extends AlarmTypeActivityTest {
		@Before
		public void start() throws Exception {
			start(EventsRig.ID);
		}

		/** A second camera, before and after it is saved, shows none of the first one's alarms. */
		@Test
		public void anOfflineCameraWithoutAlarmsGetsTheToast() throws Exception {
			// Status 0 opens the screen for an offline camera whose ID has no alarms stored.
			open("EVCM-000001-ABCDE", "Hall", 0);
			assertEquals(View.GONE, shown(R.id.mdTextNum));
			// Saving the camera adds it to the database, yet its counts stay hidden, because the
			// stored alarms belong to the first camera.
			helper.createCamera("Hall", "EVCM-000001-ABCDE", "admin", "123456");
			open("EVCM-000001-ABCDE", "Hall", 0);
			assertEquals(View.GONE, shown(R.id.mdTextNum));
			assertEquals(View.GONE, shown(R.id.BootTextNum));
			// With the camera offline, the tap shows a toast and starts nothing.
			screen.findViewById(R.id.bt_relativelayout).performClick();
			assertEquals("The camera is offline", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
	}
}
