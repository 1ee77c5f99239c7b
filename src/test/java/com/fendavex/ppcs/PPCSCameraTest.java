package com.fendavex.ppcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.fendavex.basecamera.BaseCamera;
import com.fendavex.basecamera.CameraSearchInfo;
import com.fendavex.basecamera.ICameraSearchListener;
import com.fendavex.camera.CameraList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import object.p2pwificam.clientActivity.BridgeRecorder;
import standin.Device;
import standin.Devices;
import standin.PPPPDevice;

/** PPCSCamera's jobs on the stand-in PPPP devices, with BridgeService handing the SDK's reports on. */
@RunWith(RobolectricTestRunner.class)
public class PPCSCameraTest {
	private static final String HALL = "EVCM-000001-ABCDE", DRONE = "PPCS-000000-MYGXJ";
	private BridgeRecorder got;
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
		Devices.get(HALL).online = false;
		start(HALL, "admin", "123456");
		got.expect("status:" + HALL + ":0:6");
	}

	@Test
	public void liveStreamDeliversFramesToPlayInterface() throws Exception {
		BaseCamera c = start(HALL, "admin", "123456");
		got.expect("param:" + HALL + ":2");
		c.StartVideo();
		got.expect("video:1:320x240:115200");
		got.expect("video:1:320x240:115200");
		c.StopVideo();
	}

	@Test
	public void listenAndTalkMoveAudioBothWays() throws Exception {
		// the microphone hears a loud tone, 20 ms a read as a phone's does
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i + 1 < size; i += 2)
					data[offset + i + 1] = (byte) ((i / 2) % 16 < 8 ? 40 : -40);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		final AtomicInteger played = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			@Override
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
				played.addAndGet(data.length);
			}
		});
		BaseCamera c = start(HALL, "admin", "123456");
		got.expect("param:" + HALL + ":2");
		c.StartAudio();
		c.StartTalk();
		got.expect("audio:320");
		PPPPDevice dev = PPPPDevice.of(Devices.get(HALL));
		for (int i = 0; i < 100 && (played.get() == 0 || dev.talkBytes == 0); i++)
			Thread.sleep(50);
		c.StopTalk();
		c.StopAudio();
		assertTrue("played " + played.get(), played.get() > 0);
		assertTrue("talked " + dev.talkBytes, dev.talkBytes > 0);
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void droneIsFoundAndReportsRecordingAndStorage() throws Exception {
		final LinkedBlockingQueue<String> found = new LinkedBlockingQueue<String>();
		PPCSCamera.CameraUser = "phone";
		PPCSCamera.StartSearch(new ICameraSearchListener() {
			@Override
			public void OnSearch(CameraSearchInfo info) {
				found.add(info.ID + "@" + info.IP);
			}
		}, 8600);
		String hit;
		while ((hit = found.poll(5, TimeUnit.SECONDS)) != null && !hit.startsWith(DRONE))
			;
		assertEquals(DRONE + "@127.0.0.1", hit);

		PPCSCamera drone = new PPCSCamera("IPCamera", DRONE, "admin", "admin");
		cams.add(drone);
		drone.AddParamListener(got);
		drone.Start();
		got.expect("param:" + DRONE + ":2");
		drone.querystorageState(got);
		got.expect("respond:1");
		assertTrue(drone.haveStorage());
		assertFalse(drone.isRecording());
		drone.startRecord(got);
		got.expect("respond:1");
		assertTrue(drone.isRecording());
		assertEquals("00:00", drone.getRecordText());
		drone.stopRecord(got);
		got.expect("respond:1");
		assertFalse(drone.isRecording());
		assertEquals(4, Devices.get(DRONE).records.size());

		// no card: nothing to record on
		Devices.get(DRONE).sdState = 0;
		drone.startRecord(got);
		got.expect("respond:1");
		assertFalse(drone.haveStorage());
		assertFalse(drone.isRecording());
	}
}
