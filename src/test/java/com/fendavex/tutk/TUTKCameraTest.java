/*
 * Runs TUTKCamera against the devices in Devices and checks three things: the connection outcomes
 * reported to a param listener, a mail-settings request answered with the get-email command, and a
 * LAN search. Got collects the reports on a thread-safe queue, because they arrive from the
 * camera's threads. expect drains that queue until the wanted text appears, so a test's expect
 * calls must follow the order in which the reports arrive.
 */
package com.fendavex.tutk;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fendavex.basecamera.CameraSearchInfo;
import com.fendavex.bean.MailBean;
import com.fendavex.basecamera.ICamera;
import com.fendavex.basecamera.ICameraParamListener;
import com.fendavex.basecamera.ICameraSearchListener;

import standin.Devices;

/** TUTKCamera's jobs against the stand-in camera that the screens' tests don't reach. */
@RunWith(RobolectricTestRunner.class)
public class TUTKCameraTest {
	private static final String ID = "EVTK0000000000000001";
	private final Got got = new Got();
	private final List<TUTKCamera> cams = new ArrayList<TUTKCamera>();

	@Before
	public void setUp() {
		// The devices are reset and the TUTK layer initialised before each test, so state from
		// earlier tests does not carry over.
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
		c.Start();
		return c;
	}

	@Test
	public void connectReportsOnlineWrongPasswordAndOffline() throws Exception {
		start(ID, "123456");
		// 0 comes first, then 2 once connected; a wrong password yields 8 and an unknown ID yields
		// 6.
		got.expect("param:0");
		got.expect("param:2");
		start(ID, "wrong");
		got.expect("param:8");
		start("EVTK9999999999999999", "123456");
		got.expect("param:6");
	}

	@Test
	public void mailParamsAnswerAsTheMailCommand() throws Exception {
		TUTKCamera c = start(ID, "123456");
		got.expect("param:2");
		c.getMailParam(new MailBean(), new ICamera.IRespondListener() {
			public void OnRespondResult(ICamera camera, int cmd, int result) {
				got.q.add("cmd:" + cmd);
			}
		});
		got.expect("cmd:" + QVConfigStruct.QV_CMD_GET_EMAIL);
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
		// The assertions run right after StartSearch, so all of its callbacks have run by the time
		// it returns; the first device found is the one on the loopback address.
		assertEquals(2, found.size());
		assertEquals(ID + "@127.0.0.1", found.get(0));
	}

	/** Records every status report as text and waits for them, bounded. */
	static class Got implements ICameraParamListener {
		private final LinkedBlockingQueue<String> q = new LinkedBlockingQueue<String>();

		public void OnParam(ICamera camera, int type) {
			q.add("param:" + type);
		}

		/** Waits for the report s, skipping others. */
		void expect(String s) throws InterruptedException {
			// Polls in 100 ms steps for at most 5 s; every polled report that is not s is
			// discarded for good.
			long end = System.currentTimeMillis() + 5000;
			while (System.currentTimeMillis() < end)
				if (s.equals(q.poll(100, TimeUnit.MILLISECONDS)))
					return;
			throw new AssertionError("no report " + s);
		}
	}
}
