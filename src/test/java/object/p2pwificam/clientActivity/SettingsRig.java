/*
 * Builds the starting state shared by the settings tests: one camera stored in the app's database,
 * the camera list screen running, and helpers that click through to the settings menu and to a
 * page behind it. The constructor resets the device registry and the in-memory camera list before
 * storing the camera, so each rig begins from the same state. online() also waits for the
 * connection and, for a bell, switches the product first. Helpers that open screens take the next
 * recorded start from Robolectric and build the screen from that intent, so they must run in the
 * order a user would click. Every wait goes through waitFor, which runs the main looper between
 * checks.
 */
package object.p2pwificam.clientActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

import com.fendavex.EvcamStart.R;
import com.fendavex.camera.CameraList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.DataBaseHelper;
import object.p2pipcam.utils.Pub;
import standin.Device;
import standin.Devices;

/** The settings tests' start: a camera in the app's list, its settings opened from its row as a user opens them. */
class SettingsRig {
	final Application app = RuntimeEnvironment.getApplication();
	final String did;
	final Device device;
	/**
	 * The camera list screen, kept so row() and settings() can find the camera's row in it.
	 */
	final IpcamClientActivity list;

	/** Lists one camera (name, did, password) in the app's list, as the database holds it. */
	SettingsRig(String name, String did, String pwd) throws Exception {
		this.did = did;
		// device is fetched only after Devices.reset(), so it refers to the entry in use after the
		// reset rather than one left from an earlier test.
		Devices.reset();
		device = Devices.get(did);
		// Emptied before the camera is stored and the list screen starts, so online() can read
		// this camera as entry 0.
		SystemValue.arrayList.clear();
		DataBaseHelper.getInstance(app).createCamera(name, did, "admin", pwd);
		Robolectric.buildService(BridgeService.class).create();
		list = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
		// The list fills in asynchronously; the rig is ready only once row() finds a row, within
		// waitFor's five seconds.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row() != null;
			}
		});
	}

	/** A stand-in device listed and online; a bell in the doorbell product. */
	static SettingsRig online(String did) throws Exception {
		// Reset here too, so the kind, name and password read below come from a reset registry;
		// product() runs before the constructor builds the service and list screen, so they start
		// under the doorbell product.
		Devices.reset();
		if (Devices.get(did).kind.equals("bell"))
			product(Pub.TYPE_DOORBELL);
		// Name and password are taken from the device itself, so the stored camera logs in with
		// the password the device checks.
		SettingsRig rig = new SettingsRig(Devices.get(did).name, did, Devices.get(did).password);
		// Waits until camera 0 reports status 2, the same number as
		// Camera.CONNECTION_STATE_CONNECTED in the IOTC classes; if it never does, waitFor throws
		// an AssertionError after five seconds.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SystemValue.arrayList.get(0).getStatus() == 2;
			}
		});
		return rig;
	}

	/**
	 * Stops the shared CameraList instance and reloads Pub from the plain application, undoing a
	 * product() switch so later tests see the app's own app_type.
	 */
	void close() {
		CameraList.GetInstance().Stop();
		Pub.load(app);
	}

	/** Loads the product (R.string.app_type) as a build of it would name it. */
	static void product(final String type) {
		final Application app = RuntimeEnvironment.getApplication();
		// Only R.string.app_type is answered with type; every other id falls through to resources
		// built from the app's own assets, metrics and configuration.
		final Resources res = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
				app.getResources().getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.app_type ? type : super.getString(id);
			}
		};
		// Pub.load sees the wrapper, whose getResources returns the patched set, so Pub takes its
		// product from type; the switch lasts until close() or another load.
		Pub.load(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		});
	}

	/**
	 * Returns the ListView's child at index 1, the second row on screen; getChildAt gives null
	 * until that many children are laid out, which is what the constructor polls for.
	 */
	View row() {
		ListView lv = (ListView) list.findViewById(R.id.listviewCamera);
		return lv.getChildAt(1);
	}

	/** The settings menu, as the row's settings button opens it. */
	SettingActivity settings() {
		// Clicking the row's settings button starts SettingActivity; next() checks that start and
		// builds the screen from its intent.
		row().findViewById(R.id.imgBtnPPPPSetting).performClick();
		return next(list, SettingActivity.class);
	}

	/** The page behind a row of the settings menu, its values loaded. */
	<T extends Activity> T page(Class<T> cls) throws Exception {
		SettingActivity s = settings();
		ListView lv = (ListView) s.findViewById(R.id.settinglist);
		// Clicks each row in turn; getNextStartedActivity removes the recorded intent, so a row
		// that opens another page is passed over and a row that opens nothing yields null.
		for (int i = 0; i < lv.getCount(); i++) {
			// No view is passed; position and id are both i.
			lv.performItemClick(null, i, i);
			Intent in = shadowOf(s).getNextStartedActivity();
			// The first row whose intent targets cls wins, and the page is built from that intent,
			// so it gets the extras the menu put in it.
			if (in != null && in.getComponent().getClassName().equals(cls.getName()))
				return loaded(Robolectric.buildActivity(cls, in).setup().get());
		}
		// Reached only when no row of the menu starts cls.
		throw new AssertionError("no row opens " + cls.getSimpleName());
	}

	/** Waits until the page's progress dialog is gone, its values shown. */
	static <T extends Activity> T loaded(final T page) throws Exception {
		// Only the most recent dialog counts: the wait ends once it is dismissed, or on the first
		// check when no dialog has been shown.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d == null || !d.isShowing();
			}
		});
		return page;
	}

	/**
	 * Takes and removes the oldest recorded start from from and asserts that it targets cls before
	 * building and setting up that activity; an earlier unread start would be taken instead of the
	 * one expected.
	 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent in = shadowOf(from).getNextStartedActivity();
		assertTrue(in.getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, in).setup().get();
	}

	/**
	 * Matches the latest toast's text exactly, so an earlier toast with the same text and none
	 * after it also passes.
	 */
	static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		waitFor(done, 5);
	}

	/**
	 * Polls up to seconds × 50 times with 20 ms sleeps, so 5 gives 250 rounds, about five seconds
	 * plus the looper time. The main looper is idled before each check so that work posted to it
	 * from other threads runs. With seconds 0 nothing is checked and it throws at once.
	 */
	static void waitFor(Callable<Boolean> done, int seconds) throws Exception {
		for (int i = 0; i < seconds * 50; i++) {
			ShadowLooper.idleMainLooper();
			if (done.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
