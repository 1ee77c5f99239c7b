/*
 * Shared start for the event screens' tests. The constructor clears any download worker, resets
 * Devices, loads Pub, opens the database and initialises TUTKCamera. It then makes CameraList hold
 * only the one device, starts it and waits until the device has a listener. Tests raise events on
 * device, wait with stored until EventTable has them, and open the notification's intent with
 * open. They reach rows through row and idle, which run the main looper, and close stops downloads
 * and the camera.
 */
package object.p2pwificam.clientActivity;

import static object.p2pwificam.clientActivity.SettingsRig.waitFor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fendavex.camera.CameraList;
import com.fendavex.table.EventTable;
import com.fendavex.tutk.TUTKCamera;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import object.p2pipcam.utils.DataBaseHelper;
import object.p2pipcam.utils.Pub;
import object.p2pipcam.utils.RecordDownTask;
import standin.Device;
import standin.Devices;

/** The event screens' tests' start: the app's data, and the stand-in camera EVTK...01 in the camera list and online. */
class EventsRig {
	static final String ID = "EVTK0000000000000001";
	final Application app = RuntimeEnvironment.getApplication();
	final Device device;
	final String did;

	EventsRig() throws Exception {
		this(ID);
	}

	/** The stand-in camera did in the list and online. */
	EventsRig(String did) throws Exception {
		this.did = did;
		noDownloads();
		Devices.reset();
		device = Devices.get(did);
		Pub.load(app);
		DataBaseHelper.getInstance(app);
		TUTKCamera.init();
		CameraList.GetInstance().Clear();
		CameraList.GetInstance().Add(device.name, did, device.user, device.password);
		CameraList.GetInstance().getCamera(did).Start();
		// A listener on the device marks the camera's session as up, so events raised afterwards
		// have somewhere to go.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !device.listeners.isEmpty();
			}
		});
	}

	void close() throws Exception {
		noDownloads();
		CameraList.GetInstance().getCamera(did).Stop();
	}

	/** Ends the download worker another test may have left, as the start screen does. */
	static void noDownloads() throws Exception {
		RecordDownTask.getInstance().Clear();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !RecordDownTask.getInstance().isDownloading();
			}
		});
	}

	/** Waits until the camera has stored count events. */
	void stored(final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return EventTable.getInstance().allEvent(ID).size() == count;
			}
		});
	}

	/** What the event notification opens. */
	Intent notified() throws Exception {
		final NotificationManager nm = app.getSystemService(NotificationManager.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(nm).getAllNotifications().isEmpty();
			}
		});
		// The first notification's contentIntent is a PendingIntent, and its saved Intent is what
		// tapping it would start.
		return shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Row position of the list as shown, after a layout pass. */
	static View row(ListView list, int position) {
		idle();
		// getChildAt indexes only the children laid out, counted from the first visible position.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void idle() {
		// Runs the tasks due within 50 ms of main-looper time, advancing its clock by that much.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

}
