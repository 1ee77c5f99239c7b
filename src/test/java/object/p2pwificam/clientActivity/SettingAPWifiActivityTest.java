/*
 * Tests the access-point setup page for a camera listed under its AP name. The rig opens the page
 * from the list row, and pick runs the network scan and submits a password. The tests check that a
 * short password is refused, and that a valid one reaches the camera and brings it onto the list.
 * A background thread started by cutSleeps interrupts long sleeps in the page's own code so the
 * setup's waits finish quickly. That thread is interrupted in close before the rig is closed.
 */
package object.p2pwificam.clientActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fendavex.EvcamStart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.system.SystemValue;
import standin.Device;
import standin.Devices;

/**
 * AP-mode setup of a camera listed under its access point's name: the phone, on Wi-Fi, sees HomeNet and the
 * camera's AP; the camera is the only other device switched on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BellRig.JoiningWifiManager.class)
public class SettingAPWifiActivityTest {
	private SettingsRig rig;
	private SettingAPWifiActivity ap;
	private Thread cut;

	private static ScanResult network(String ssid) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		return r;
	}

	@Before
	public void open() throws Exception {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Set before the page is opened, so it already finds the phone on a connected Wi-Fi
		// network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Reset before Devices.setting is read for the scan results and the rig, so each test
		// starts from the same device state.
		Devices.reset();
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(
				Arrays.asList(network("HomeNet"), network(Devices.setting("ap.ssid"))));
		rig = new SettingsRig("APMODEIPCAM", Devices.setting("ap.ssid"), "");
		// Every other device is switched off, so only the AP device can answer the search.
		for (Device d : Devices.all())
			d.online = d.id.equals(Devices.setting("ap.device"));
		rig.row().findViewById(R.id.imgBtnPPPPSetting).performClick();
		ap = SettingsRig.next(rig.list, SettingAPWifiActivity.class);
		cut = cutSleeps();
	}

	@After
	public void close() {
		cut.interrupt();
		rig.close();
	}

	/** Scans the phone's networks and configures the first. */
	private void pick(String pwd) throws Exception {
		ap.findViewById(R.id.wifi_btn_manger).performClick();
		final ListView lv = (ListView) ap.findViewById(R.id.wifi_listview);
		// the scan waits for its results off the UI thread; the list shows once it has them
		assertEquals(View.GONE, lv.getVisibility());
		SettingsRig.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getVisibility() == View.VISIBLE;
			}
		});
		// There are two scan results but one row, and HomeNet is asserted as the saved network
		// below, so the camera's own access point is not offered.
		assertEquals(1, lv.getCount());
		lv.performItemClick(null, 0, 0);
		((EditText) ap.findViewById(R.id.wifi_edit_pwd)).setText(pwd);
		ap.findViewById(R.id.wifi_btn_configuration).performClick();
	}

	@Test
	public void shortPasswordIsRefused() throws Exception {
		pick("home123");
		// home123 has 7 characters and is refused by the page with this toast, while homepass1 has
		// 9 and goes through.
		assertEquals("密码不能小于8位", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendsNetworkToCameraAndListsIt() throws Exception {
		pick("homepass1");
		final Device device = Devices.get(Devices.setting("ap.device"));
		SettingsRig.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (CameraParamsBean bean : SystemValue.arrayList)
					if (bean.getDid().equals(device.id) && bean.getStatus() == 2)
						return ap.isFinishing();
				return false;
			}
		}, 30);
		assertEquals("HomeNet", device.wifiSsid);
		assertEquals("homepass1", device.wifiKey);
		// Exactly one entry means the camera was listed once, under the name the setup gave it.
		assertEquals(1, SystemValue.arrayList.size());
		assertEquals("AP camera", SystemValue.arrayList.get(0).getName());
	}

	/**
	 * Cuts each sleep of the AP setup's code short once it has lasted 300 ms (the camera search answers
	 * within 200 ms). While the device's configuration runs, only its own sleeps: it comes first.
	 */
	private static Thread cutSleeps() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Map<Thread, Long> since = new HashMap<Thread, Long>();
				while (!isInterrupted()) {
					// Takes a snapshot of every live thread's stack on each pass; only the top
					// frame and its caller are examined.
					Map<Thread, StackTraceElement[]> all = Thread.getAllStackTraces();
					boolean config = false;
					for (Thread th : all.keySet())
						config |= th instanceof SettingAPWifiActivity.ThreadConfig;
					long now = System.currentTimeMillis();
					for (Map.Entry<Thread, StackTraceElement[]> e : all.entrySet()) {
						StackTraceElement[] st = e.getValue();
						// A thread counts as sleeping when its top frame is sleep and the caller
						// belongs to SettingAPWifiActivity or a nested class, since startsWith
						// also matches names like SettingAPWifiActivity$ThreadConfig.
						boolean sleeping = st.length > 1 && st[0].getMethodName().equals("sleep")
								&& st[1].getClassName().startsWith(SettingAPWifiActivity.class.getName())
								&& (!config || e.getKey() instanceof SettingAPWifiActivity.ThreadConfig);
						if (!sleeping) {
							// Leaving the sleep forgets its start time, so a later sleep is timed
							// from zero.
							since.remove(e.getKey());
						} else if (!since.containsKey(e.getKey())) {
							since.put(e.getKey(), now);
						} else if (now - since.get(e.getKey()) >= 300) {
							// With 50 ms polls, a sleep first seen at t=0 is interrupted at the
							// first poll at or after t=300, about 300 to 350 ms in; the entry is
							// removed so the next sleep is timed afresh.
							e.getKey().interrupt();
							since.remove(e.getKey());
						}
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException ex) {
						// The interrupt from close ends the loop either here, during the poll
						// sleep, or at the isInterrupted check.
						return;
					}
				}
			}
		};
		// Daemon, so a thread left running can't keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return t;
	}
}
