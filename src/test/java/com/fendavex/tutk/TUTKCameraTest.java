package com.fendavex.tutk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fendavex.basecamera.CameraSearchInfo;
import com.fendavex.basecamera.ICamera;
import com.fendavex.basecamera.ICameraDataListener;
import com.fendavex.basecamera.ICameraParamListener;
import com.fendavex.basecamera.ICameraSearchListener;
import com.fendavex.table.EventTable;

import object.p2pipcam.utils.DataBaseHelper;
import object.p2pipcam.utils.Pub;
import standin.Device;
import standin.Devices;

/** TUTKCamera's jobs against the stand-in camera that the pages' tests don't reach (the settings are in SettingPagesTest). */
@RunWith(RobolectricTestRunner.class)
public class TUTKCameraTest {
	private static final String ID = "EVTK0000000000000001";
	private final Got got = new Got();
	private final List<TUTKCamera> cams = new ArrayList<TUTKCamera>();

	@Before
	public void setUp() {
		Devices.reset();
		TUTKCamera.init();
	}

	@After
	public void tearDown() {
		for (TUTKCamera c : cams)
			c.Stop();
	}

	private TUTKCamera start(String id, String pwd) throws Exception {
		TUTKCamera c = new TUTKCamera("Cam", id, "admin", pwd);
		cams.add(c);
		c.AddParamListener(got);
		c.AddDataListener(got);
		c.Start();
		return c;
	}

	private TUTKCamera online() throws Exception {
		TUTKCamera c = start(ID, "123456");
		got.expect("param:2");
		return c;
	}

	@Test
	public void connectReportsOnlineWrongPasswordAndOffline() throws Exception {
		start(ID, "123456");
		got.expect("param:0");
		got.expect("param:2");
		start(ID, "wrong");
		got.expect("param:8");
		start("EVTK9999999999999999", "123456");
		got.expect("param:6");
	}

	@Test
	public void decodedFramesReachOnVideoData() throws Exception {
		online().StartVideo();
		got.expect("video:320x240:115200");
	}

	@Test
	public void ptzMoveThenStop() throws Exception {
		TUTKCamera c = online();
		Device d = Devices.get(ID);
		c.ptzControl(4);
		got.waitFor(d, 3, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		got.waitFor(d, 0, 1);
	}

	@Test
	public void searchPlayAndStopRecord() throws Exception {
		TUTKCamera c = online();
		long now = System.currentTimeMillis() / 1000;
		c.searchRecordList(now - 4 * 3600, now, got);
		got.expect("512:1");
		assertEquals(3, c._eventList.eventList.size());
		Device d = Devices.get(ID);
		c.recordPlay(c._eventList.eventList.get(1).toString());
		got.expect("param:2");
		assertEquals(d.records.get(1).fileName, d.playing);
		got.expect("video:320x240:115200");
		c.recordStop();
		for (int i = 0; i < 50 && d.playing != null; i++)
			Thread.sleep(20);
		assertNull(d.playing);
	}

	@Test
	public void deviceEventIsSavedNotifiedAndPassedOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Pub.load(app);
		DataBaseHelper.getInstance(app);
		TUTKCamera c = online();
		c.SetAlarmListener(got);
		Devices.get(ID).raise(1, 0);
		got.expect("alarm:1");
		assertEquals(1, EventTable.getInstance().allEvent(ID).get(0).getEventType());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void lanSearchFindsTheStandInDevices() {
		final List<String> found = new ArrayList<String>();
		TUTKCamera.StartSearch(new ICameraSearchListener() {
			@Override
			public void OnSearch(CameraSearchInfo info) {
				found.add(info.ID + "@" + info.IP);
			}
		});
		assertEquals(2, found.size());
		assertEquals(ID + "@127.0.0.1", found.get(0));
	}

	/** Records every report as text and waits for them, bounded. */
	static class Got implements ICamera.IRespondListener, ICamera.IAlarmListener, ICameraParamListener,
			ICameraDataListener {
		private final LinkedBlockingQueue<String> q = new LinkedBlockingQueue<String>();

		public void OnRespondResult(ICamera camera, int cmd, int result) {
			q.add(cmd + ":" + result);
		}

		public void OnAlarm(ICamera camera, int alarmType) {
			q.add("alarm:" + alarmType);
		}

		public void OnParam(ICamera camera, int type) {
			q.add("param:" + type);
		}

		public void OnVideoData(ICamera camera, byte[] data, int length, int width, int height) {
			q.add("video:" + width + "x" + height + ":" + length);
		}

		public void OnH264Data(ICamera camera, byte[] data, int len, int type) {
		}

		/** Waits for the report s, skipping others (e.g. video frames). */
		void expect(String s) throws InterruptedException {
			long end = System.currentTimeMillis() + 5000;
			while (System.currentTimeMillis() < end)
				if (s.equals(q.poll(100, TimeUnit.MILLISECONDS)))
					return;
			throw new AssertionError("no report " + s);
		}

		void waitFor(Device d, int ptz, int stops) throws InterruptedException {
			for (int i = 0; i < 100 && (d.lastPtz != ptz || d.ptzStops != stops); i++)
				Thread.sleep(20);
			assertEquals(ptz, d.lastPtz);
			assertEquals(stops, d.ptzStops);
		}
	}
}
