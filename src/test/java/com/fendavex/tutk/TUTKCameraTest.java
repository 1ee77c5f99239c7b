package com.fendavex.tutk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import com.fendavex.bean.AlermBean;
import com.fendavex.bean.DateBean;
import com.fendavex.bean.MailBean;
import com.fendavex.bean.SdcardBean;
import com.fendavex.bean.WifiBean;
import com.fendavex.bean.WifiScanBean;
import com.fendavex.table.EventTable;

import object.p2pipcam.utils.DataBaseHelper;
import object.p2pipcam.utils.Pub;
import standin.Device;
import standin.Devices;

/** TUTKCamera's jobs against the stand-in camera (EVTK...01: config date/time; EVTK...02: time zone messages). */
@RunWith(RobolectricTestRunner.class)
public class TUTKCameraTest {
	private static final String ID = "EVTK0000000000000001", OLD_ID = "EVTK0000000000000002";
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

	private TUTKCamera online(String id, String pwd) throws Exception {
		TUTKCamera c = start(id, pwd);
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
		online(ID, "123456").StartVideo();
		got.expect("video:320x240:115200");
	}

	@Test
	public void wifiGetSetAndScan() throws Exception {
		TUTKCamera c = online(ID, "123456");
		WifiBean bean = new WifiBean();
		c.getWifiParam(bean, got);
		got.expect("837:1");
		assertEquals("HomeNet", bean.getSsid());
		bean.setSsid("Office");
		bean.setWpa_psk("secret");
		bean.setAuthtype(2);
		c.setWifiParam(bean, got);
		got.expect("835:1");
		WifiBean back = new WifiBean();
		c.getWifiParam(back, got);
		got.expect("837:1");
		assertEquals("Office", back.getSsid());
		assertEquals(2, back.getAuthtype());
		c.wifiScan(got);
		got.expect("scan:HomeNet");
		got.expect("scan:Neighbour");
		got.expect("scan:Cafe");
		got.expect("scan:end");
	}

	@Test
	public void changePassword() throws Exception {
		TUTKCamera c = online(ID, "123456");
		c.setPassword("newpass", "wrong", got);
		got.expect("819:0");
		c.setPassword("newpass", "123456", got);
		got.expect("819:1");
		start(ID, "123456");
		got.expect("param:8");
		online(ID, "newpass");
	}

	@Test
	public void motionAlarmGetSet() throws Exception {
		TUTKCamera c = online(ID, "123456");
		c.getAlarmParam(got);
		AlermBean bean = (AlermBean) got.next(AlermBean.class);
		assertEquals(0, bean.getMotion_armed());
		bean.setMotion_armed(1);
		bean.setMotion_sensitivity(4);
		bean.setMail(1);
		c.setAlarmParam(bean, got);
		got.expect("285:1");
		c.getAlarmParam(got);
		AlermBean back = (AlermBean) got.next(AlermBean.class);
		assertEquals(1, back.getMotion_armed());
		assertEquals(4, back.getMotion_sensitivity());
		assertEquals(1, back.getMail());
	}

	@Test
	public void dateTimeByConfig() throws Exception {
		TUTKCamera c = online(ID, "123456");
		DateBean bean = new DateBean();
		c.getTimeParam(bean, got);
		got.expect("268435763:1");
		assertEquals(480, bean.getTz());
		assertTrue(Math.abs(bean.getNow() - System.currentTimeMillis() / 1000) < 5);
		bean.setNow(1700000000);
		bean.setTz(-300);
		c.setTimeParam(bean, got);
		got.expect("307:1");
		c.getTimeParam(bean, got);
		got.expect("268435763:1");
		assertEquals(-300, bean.getTz());
		assertTrue(Math.abs(bean.getNow() - 1700000000) < 5);
	}

	@Test
	public void dateTimeByTimeZoneMessages() throws Exception {
		TUTKCamera c = online(OLD_ID, "888888");
		DateBean bean = new DateBean();
		c.getTimeParam(bean, got);
		got.expect("268435763:1");
		assertEquals(480, bean.getTz());
		assertEquals(0, bean.getNow());
		bean.setTz(-300);
		bean.setNow(1700000000);
		c.setTimeParam(bean, got);
		got.expect("268435763:1");
		Device d = Devices.get(OLD_ID);
		assertEquals(-300, d.timezone);
		assertTrue(Math.abs(d.now() - 1700000000) < 5);
	}

	@Test
	public void mailGetSet() throws Exception {
		TUTKCamera c = online(ID, "123456");
		MailBean bean = new MailBean();
		c.getMailParam(bean, got);
		got.expect("268435763:1");
		assertEquals("smtp.example.com", bean.getSvr());
		bean.setSvr("mail.home.lan");
		bean.setReceiver1("me@home.lan");
		bean.setPort(465);
		c.setMailParam(bean, got);
		got.expect("300:1");
		MailBean back = new MailBean();
		c.getMailParam(back, got);
		got.expect("268435763:1");
		assertEquals("mail.home.lan", back.getSvr());
		assertEquals("me@home.lan", back.getReceiver1());
		assertEquals(465, back.getPort());
	}

	@Test
	public void sdCardScheduleAndFormat() throws Exception {
		TUTKCamera c = online(ID, "123456");
		SdcardBean bean = new SdcardBean();
		c.getStoreParam(bean, got);
		got.expectStart("2684354");
		assertEquals(8192, bean.getSdtotal());
		assertEquals(6144, bean.getSdfree());
		assertEquals(1, bean.getRecord_sd_status());
		assertEquals(5, bean.getRecord_timer());
		bean.setRecord_time_enable(0);
		bean.setRecord_timer(10);
		c.setStoreParam(bean, got);
		got.expect("278:1");
		c.formatTF(got);
		got.expect("512:1");
		SdcardBean back = new SdcardBean();
		c.getStoreParam(back, got);
		got.expectStart("2684354");
		assertEquals(8192, back.getSdfree());
		assertEquals(0, back.getRecord_time_enable());
		assertEquals(10, back.getRecord_timer());
	}

	@Test
	public void ptzMoveThenStop() throws Exception {
		TUTKCamera c = online(ID, "123456");
		Device d = Devices.get(ID);
		c.ptzControl(4);
		got.waitFor(d, 3, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		got.waitFor(d, 0, 1);
	}

	@Test
	public void searchPlayAndStopRecord() throws Exception {
		TUTKCamera c = online(ID, "123456");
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
	public void thresholdsGetSet() throws Exception {
		TUTKCamera c = online(ID, "123456");
		c.getExtThres(got);
		got.expect("279:0");
		assertEquals(2, c.getExtThres().count);
		assertEquals(350, c.getExtThres().values[1].alarm_upper);
		c.getExtThres().values[1].alarm_upper = 400;
		c.setExtThres(got);
		got.expect("280:0");
		assertEquals(400, Devices.get(ID).thres[1][1]);
	}

	@Test
	public void deviceEventIsSavedNotifiedAndPassedOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Pub.load(app);
		DataBaseHelper.getInstance(app);
		TUTKCamera c = online(ID, "123456");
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

	/** Records every report as text (or the bean) and waits for them, bounded. */
	static class Got implements ICamera.IRespondListener, ICamera.IWifiScanListener, ICamera.IAlarmParamListener,
			ICamera.IAlarmListener, ICameraParamListener, ICameraDataListener {
		private final LinkedBlockingQueue<Object> q = new LinkedBlockingQueue<Object>();

		public void OnRespondResult(ICamera camera, int cmd, int result) {
			q.add(cmd + ":" + result);
		}

		public void OnScanResult(ICamera camera, WifiScanBean bean) {
			q.add("scan:" + (bean == null ? "end" : bean.getSsid()));
		}

		public void OnAlarmParam(ICamera camera, AlermBean bean) {
			q.add(bean);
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

		/** The next report matching, skipping others (e.g. video frames). */
		Object next(Object match) throws InterruptedException {
			long end = System.currentTimeMillis() + 5000;
			while (System.currentTimeMillis() < end) {
				Object o = q.poll(100, TimeUnit.MILLISECONDS);
				if (o != null && (match instanceof Class ? ((Class<?>) match).isInstance(o)
						: o.toString().startsWith(match.toString())))
					return o;
			}
			throw new AssertionError("no report " + match);
		}

		void expect(String s) throws InterruptedException {
			assertEquals(s, next(s));
		}

		void expectStart(String s) throws InterruptedException {
			next(s);
		}

		void waitFor(Device d, int ptz, int stops) throws InterruptedException {
			for (int i = 0; i < 100 && (d.lastPtz != ptz || d.ptzStops != stops); i++)
				Thread.sleep(20);
			assertEquals(ptz, d.lastPtz);
			assertEquals(stops, d.ptzStops);
		}
	}
}
