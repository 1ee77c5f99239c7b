/*
 * Drives PPCSCamera through CameraList against the PPPP devices in Devices and waits for the
 * status reports a listener receives, as text of the form status:id:0:state. With the right
 * password the states run 0, then 2, and the camera reports online. A wrong password gives 8, an
 * unknown or TUTK-style ID gives 5, and a device switched offline gives 6.
 */
package com.fendavex.ppcs;

import static org.junit.Assert.assertTrue;

import com.fendavex.basecamera.BaseCamera;
import com.fendavex.camera.CameraList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import object.p2pwificam.clientActivity.BridgeRecorder;
import standin.Devices;

/** PPCSCamera's jobs on the stand-in PPPP devices, with BridgeService handing the SDK's reports on. */
@RunWith(RobolectricTestRunner.class)
public class PPCSCameraTest {
	private static final String HALL = "EVCM-000001-ABCDE";
	private BridgeRecorder got;
	/**
	 * Every camera started through start is stopped after the test, so its connection does not run
	 * on into the next one.
	 */
	private final List<BaseCamera> cams = new ArrayList<BaseCamera>();

	@Before
	public void setUp() {
		got = BridgeRecorder.start();
		CameraList.GetInstance().Clear();
	}

	@After
	public void tearDown() {
		for (BaseCamera c : cams)
			c.Stop();
	}

	/**
	 * The recorder is added before Start so that the first status report is not missed.
	 */
	private BaseCamera start(String id, String user, String pwd) {
		CameraList.GetInstance().Add("Cam", id, user, pwd);
		BaseCamera c = CameraList.GetInstance().getCamera(id);
		cams.add(c);
		c.AddParamListener(got);
		c.Start();
		return c;
	}

	@Test
	public void statusReachesIpcamClientInterface() throws Exception {
		PPCSCamera c = (PPCSCamera) start(HALL, "admin", "123456");
		got.expect("status:" + HALL + ":0:0");
		got.expect("status:" + HALL + ":0:2");
		got.expect("param:" + HALL + ":2");
		assertTrue(c.isOnline());
		start(HALL, "admin", "wrong");
		got.expect("status:" + HALL + ":0:8");
		start("EVCM-999999-ZZZZZ", "admin", "123456");
		got.expect("status:EVCM-999999-ZZZZZ:0:5");
		// a TUTK device doesn't answer over PPPP
		new PPCSCamera("Cam", "EVTK0000000000000001", "admin", "123456").Start();
		got.expect("status:EVTK0000000000000001:0:5");
		// Taking the device offline before the next start is what turns the outcome into state 6.
		Devices.get(HALL).online = false;
		start(HALL, "admin", "123456");
		got.expect("status:" + HALL + ":0:6");
	}
}
