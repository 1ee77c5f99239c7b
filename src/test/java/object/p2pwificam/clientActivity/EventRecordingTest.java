/*
 * Follows one recorded clip from the device through the event list. Setup calls recordClip(3),
 * keeps the newest Device.Record to compare bytes against, waits for its event in EventTable and
 * opens EventDetailActivity from the notification. The tests play the clip from the camera in
 * PlayBackActivity, download it with the RecordDownTask singleton and play the local file in
 * MediaPlayerActivity. They also cover a download started right after Clear, a recycled row, a
 * resumed offset and the mobile-data prompt. wifi sets the network type the screen checks before
 * downloading, and downloaded polls the task without running the main looper.
 */
package object.p2pwificam.clientActivity;

import static object.p2pwificam.clientActivity.SettingsRig.waitFor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.VideoView;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.ICamera;
import com.fendavex.camera.CameraList;
import com.fendavex.table.RecordTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import object.p2pipcam.utils.RecordDownTask;
import standin.Device;

/** A recording event of a stand-in camera: played from the camera, downloaded, played from the phone. */
@RunWith(RobolectricTestRunner.class)
public class EventRecordingTest {
	private EventsRig rig;
	private Device.Record record;
	private EventDetailActivity screen;
	private ListView list;

	@Before
	public void start() throws Exception {
		rig = new EventsRig();
		rig.device.recordClip(3);
		// records grows with each recordClip, so the last entry is the clip just made.
		record = rig.device.records.get(rig.device.records.size() - 1);
		rig.stored(1);
		screen = EventsRig.open(EventDetailActivity.class, rig.notified());
		list = (ListView) screen.findViewById(R.id.listView1);
	}

	@After
	public void stop() throws Exception {
		rig.close();
	}

	private void wifi(boolean on) {
		ConnectivityManager cm = rig.app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	private Intent tap(int id) {
		EventsRig.row(list, 0).findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Waits for the download without running the screen meanwhile (the stand-in sends it at once). */
	private void downloaded() throws Exception {
		// At most 100 polls of 50 ms, which is 5 s. The main looper is not run here, so no layout
		// pass happens while the file arrives.
		for (int i = 0; i < 100 && RecordDownTask.getInstance().isDownloading(); i++)
			Thread.sleep(50);
		assertTrue(!RecordDownTask.getInstance().isDownloading());
	}

	@Test
	public void aRecordingPlaysFromTheCameraAndTheScreenClosesWhenFramesStop() throws Exception {
		assertEquals(View.VISIBLE, EventsRig.row(list, 0).findViewById(R.id.record_info).getVisibility());
		final PlayBackActivity play = EventsRig.open(PlayBackActivity.class, tap(R.id.event_detail_play));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				MyRender render = ReflectionHelpers.getField(play, "myRender");
				// Waits for a frame 320 wide to reach the renderer; myRender is private, hence the
				// reflection.
				return render.mVideoWidth == 320;
			}
		});
		assertTrue(rig.device.playback);
		// the record ends; the watchdog's next check (its sleep cut short) sees no new frames
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rig.device.playing == null;
			}
		});
		Thread.sleep(300);
		// MyThread is an inner class of PlayBackActivity, so it is found by class-name suffix
		// among all threads. The two rounds, 200 ms apart, each cut one sleep short.
		for (int i = 0; i < 2; i++) {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getClass().getName().endsWith("PlayBackActivity$MyThread"))
					t.interrupt();
			Thread.sleep(200);
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return play.isFinishing();
			}
		});
	}

	@Test
	public void aDownloadCompletesAndTheRowThenPlaysTheLocalCopy() throws Exception {
		wifi(true);
		tap(R.id.event_detail_down);
		downloaded();
		assertEquals(View.GONE, EventsRig.row(list, 0).findViewById(R.id.event_detail_down).getVisibility());
		Intent intent = tap(R.id.event_detail_play);
		assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
		File file = new File(intent.getStringExtra("filepath"));
		// The whole file must equal the record's bytes from offset 0 to record.bytes.
		assertArrayEquals(record.read(0, record.bytes), Files.readAllBytes(file.toPath()));
		MediaPlayerActivity player = EventsRig.open(MediaPlayerActivity.class, intent);
		VideoView video = (VideoView) player.findViewById(R.id.playvideo);
		assertEquals(file.getPath(), shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
	}

	@Test
	public void aDownloadAddedRightAfterAClearRuns() throws Exception {
		wifi(true);
		// a download the camera has no record for keeps its worker waiting
		RecordDownTask.getInstance().Add(EventsRig.ID, 1);
		Thread.sleep(200);
		// that worker is still stopping when the recording is asked for
		RecordDownTask.getInstance().Clear();
		tap(R.id.event_detail_down);
		downloaded();
		assertEquals(View.GONE, EventsRig.row(list, 0).findViewById(R.id.event_detail_down).getVisibility());
	}

	@Test
	public void aDownloadMarksItsOwnEventThoughItsRowNowShowsAnother() throws Exception {
		// a clip of ten seconds before
		rig.device.timeOffset -= 10;
		rig.device.recordClip(3);
		rig.stored(2);
		screen = EventsRig.open(EventDetailActivity.class, rig.notified());
		ListView parent = (ListView) screen.findViewById(R.id.listView1);
		ListAdapter adapter = parent.getAdapter();
		// rows handed back to the adapter as a scrolled list hands them, the list itself left out
		parent.setAdapter(null);
		wifi(true);
		View row = adapter.getView(0, null, parent);
		row.findViewById(R.id.event_detail_down).performClick();
		// the row takes the task, then shows the other event before the download ends
		adapter.getView(0, row, parent);
		adapter.getView(1, row, parent);
		downloaded();
		EventsRig.idle();
		assertEquals(View.GONE, adapter.getView(0, null, parent).findViewById(R.id.event_detail_down).getVisibility());
		assertEquals(View.VISIBLE, adapter.getView(1, null, parent).findViewById(R.id.event_detail_down).getVisibility());
	}

	@Test
	public void aDownloadResumesFromItsOffset() throws Exception {
		final int[] got = new int[2];
		// downRecord starts at byte 100000 of the record at record.time, and the listener keeps
		// the last current and total it reports.
		CameraList.GetInstance().getCamera(EventsRig.ID).downRecord((int) record.time, 100000, new ICamera.IDownloadListener() {
			public void OnProgress(ICamera camera, int current, int total) {
				got[0] = current;
				got[1] = total;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return got[0] == record.bytes;
			}
		});
		assertEquals(record.bytes, got[1]);
		byte[] file = Files.readAllBytes(RecordTable.getFile(EventsRig.ID, (int) record.time).toPath());
		// Only the bytes from 100000 up to record.bytes are compared, the part this call wrote.
		assertArrayEquals(record.read(100000, record.bytes - 100000), Arrays.copyOfRange(file, 100000, record.bytes));
	}

	@Test
	public void offWifiTheDownloadIsAskedForFirst() throws Exception {
		wifi(false);
		tap(R.id.event_detail_down);
		// Off Wi-Fi the tap only shows a dialog, so nothing is downloading yet.
		assertTrue(!RecordDownTask.getInstance().isDownloading());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the dialog delivers its click through the main looper: run it up to the click, and lay the list out
		// again only once the download has ended (the stand-in sends it as fast as the screen is laid out)
		for (int i = 0; i < 100 && !RecordDownTask.getInstance().isDownloading(); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		// Once the click has started the download, it is awaited with the looper left alone, then
		// the row is laid out and checked.
		downloaded();
		assertEquals(View.GONE, EventsRig.row(list, 0).findViewById(R.id.event_detail_down).getVisibility());
	}
}
