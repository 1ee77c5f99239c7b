/*
 * Keeps the application context and the product type read from R.string.app_type, tells which
 * product this build is, and stores a few integer settings in the pub_settings preferences. load
 * must run before isBell(), isSupportExt, getString and showNotification; the Context-taking
 * isBell and isDrone call load themselves when the type is unknown. It also writes a sample as two
 * bytes and turns a device event into a notification.
 */
package object.p2pipcam.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fendavex.EvcamStart.R;
import com.fendavex.struct.EVCommandDefs;
import com.fendavex.tutk.TUTKCamera;

import object.p2pipcam.bean.EventDetailBean;
import object.p2pwificam.clientActivity.EventDetailActivity;

/** Product type (R.string.app_type) and app settings kept in SharedPreferences. */
public class Pub {
	public static final String TYPE_CAMERA = "camera";
	public static final String TYPE_DOORBELL = "doorbell";
	public static final String TYPE_DRONE = "drone";

	private static final String PREFS = "pub_settings";
	private static final String KEY_AO_START = "ao_start_thred";
	private static final String KEY_AO_CONTINUE = "ao_continue_thred";
	private static final String KEY_RESERVE_DAYS = "event_reserve_days";
	private static final String KEY_WIFI = "wifi_";

	/**
	 * The application context, so the static field keeps no Activity alive.
	 */
	private static Context appContext;
	private static String appType;
	/** Set when the app was started by BootupReceiver. */
	public static boolean autoRun = false;

	/** Reads the product type and keeps the application context. */
	public static void load(Context context) {
		appContext = context.getApplicationContext();
		appType = context.getString(R.string.app_type);
	}

	public static boolean isBell() {
		// Before load appType is null, so this returns false.
		return TYPE_DOORBELL.equals(appType);
	}

	public static boolean isBell(Context context) {
		if (appType == null)
			load(context);
		return isBell();
	}

	public static boolean isDrone(Context context) {
		if (appType == null)
			load(context);
		return TYPE_DRONE.equals(appType);
	}

	/** The threshold settings (humidity, temperature) come with the camera product. */
	public static boolean isSupportExt() {
		return TYPE_CAMERA.equals(appType);
	}

	public static String getString(int resId) {
		return appContext.getString(resId);
	}

	/** User name for LAN searches, written by StartActivity on first run. */
	public static String getCameraUser(Context context) {
		return context.getSharedPreferences("camera_info", Context.MODE_PRIVATE).getString("camera_user", "");
	}

	/** 1 when the Wi-Fi of camera did was changed and the result is to be queried. */
	public static int getWifi(String did) {
		if (appContext == null)
			return 0;
		// Reads the key wifi_ followed by did, e.g. wifi_ABC for did ABC; the result is 0 before
		// load or when the key was never set.
		return prefs(appContext).getInt(KEY_WIFI + did, 0);
	}

	public static void set_auto_run() {
		autoRun = true;
	}

	public static int get_ao_start_thred(Context context) {
		// Defaults apply until a value is saved: 9000 here, 100 for the continue threshold and 30
		// days for keeping events.
		return prefs(context).getInt(KEY_AO_START, 9000);
	}

	public static void set_ao_start_thred(Context context, int value) {
		// commit writes to storage before it returns.
		prefs(context).edit().putInt(KEY_AO_START, value).commit();
	}

	public static int get_ao_continue_thred(Context context) {
		return prefs(context).getInt(KEY_AO_CONTINUE, 100);
	}

	public static void set_ao_continue_thred(Context context, int value) {
		prefs(context).edit().putInt(KEY_AO_CONTINUE, value).commit();
	}

	public static int get_event_reserve_days(Context context) {
		return prefs(context).getInt(KEY_RESERVE_DAYS, 30);
	}

	public static void set_event_reserve_days(Context context, int days) {
		prefs(context).edit().putInt(KEY_RESERVE_DAYS, days).commit();
	}

	/** Writes value little-endian as sample index (bytes index*2, index*2+1). */
	public static void short2byte(short value, byte[] buf, int index) {
		// e.g. value 0x1234 at index 3 writes 0x34 to buf[6] and 0x12 to buf[7]; buf needs at
		// least index*2+2 bytes.
		buf[index * 2] = (byte) value;
		buf[index * 2 + 1] = (byte) (value >> 8);
	}

	/** Posts a device event as a notification that opens the camera's events. */
	public static void showNotification(TUTKCamera camera, EVCommandDefs.Event event) {
		NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel whose id already exists does not add a second one, so this runs on
		// every event.
		nm.createNotificationChannel(new NotificationChannel("events", appContext.getString(R.string.app_name),
				NotificationManager.IMPORTANCE_DEFAULT));
		Intent intent = new Intent(appContext, EventDetailActivity.class).putExtra("cameraid", camera.getID())
				.putExtra("camera_name", camera.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A throwaway bean maps the event type to its text through getEventText.
		EventDetailBean bean = new EventDetailBean();
		bean.setEventType(event.event_type);
		// event_time is in seconds, and setWhen takes milliseconds.
		Notification n = new Notification.Builder(appContext, "events").setSmallIcon(R.drawable.app)
				.setContentTitle(camera.getName()).setContentText(bean.getEventText())
				.setWhen(event.event_time * 1000L).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(appContext, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build();
		// The hash of the camera ID is the notification id, so a newer event from the same camera
		// replaces the one shown.
		nm.notify(camera.getID().hashCode(), n);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
