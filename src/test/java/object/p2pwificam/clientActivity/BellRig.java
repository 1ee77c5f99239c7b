/*
 * Sets up the doorbell app from a clean state and drives it as a user would: the start screen and
 * its bridge service, then the camera list. The bell can optionally be saved beforehand and
 * awaited online. The helpers add the bell through the list's header, press the bell and open the
 * call screen that follows, run the ringtone service, drag the call screen's slider, and close the
 * connections and status threads afterwards. Started activities and services are taken from the
 * application's shadow queues, so each helper consumes the next one in order.
 */
package object.p2pwificam.clientActivity;

import static object.p2pwificam.clientActivity.SettingsRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fendavex.EvcamStart.R;
import com.fendavex.camera.CameraList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.DataBaseHelper;
import object.p2pipcam.utils.Pub;
import standin.Bell;
import standin.Device;
import standin.Devices;

/**
 * The doorbell product started as a user starts it (start screen, then the camera list), in a
 * home with the stand-in bell and the other stand-in devices.
 */
class BellRig {
    /**
     * ID of the bell device, which is looked up in Devices.
     */
    static final String BELL = "BELL-000001-ABCDE";
    final Application app = RuntimeEnvironment.getApplication();
    final Device bell;
    /**
     * The camera list screen, built directly rather than through the main screen's tab.
     */
    final IpcamClientActivity list;
    /** The ringtone's player, once the ringtone service runs. */
    MediaPlayer player;

    /** The phone joins an open network as soon as the app enables it (Robolectric's doesn't). */
    @Implements(WifiManager.class)
    public static class JoiningWifiManager extends ShadowWifiManager {
        @Implementation
        @Override
        protected boolean enableNetwork(int netId, boolean attemptConnect) {
            // Only a configured network with the matching ID becomes the connection info; an
            // unknown ID changes nothing.
            for (WifiConfiguration c : getConfiguredNetworks())
                if (c.networkId == netId) {
                    WifiInfo info = ShadowWifiInfo.newInstance();
                    // WifiConfiguration keeps SSIDs in double quotes, and the connection info gets
                    // the name without them.
                    shadowOf(info).setSSID(c.SSID.replace("\"", ""));
                    setConnectionInfo(info);
                }
            // The shadow's own handling still runs, so the enabled network is recorded as usual.
            return super.enableNetwork(netId, attemptConnect);
        }
    }

    /** added: the bell is already in the app's list (as a search adds it), and comes online. */
    BellRig(boolean added) throws Exception {
        // The devices, the native layer and the shared camera list are reset so each rig starts
        // from nothing.
        Devices.reset();
        NativeCaller.Free();
        SystemValue.arrayList.clear();
        bell = Devices.get(BELL);
        if (added)
            DataBaseHelper.getInstance(app).createCamera(app.getString(R.string.main_bell), BELL, bell.name, "admin");
        // Every media source reports a length of 1000 ms, so the players the app creates can be
        // prepared instead of failing on unknown media.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // Keeps the last player created, which is the ringtone's once that service runs.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
                player = mp;
            }
        });

        final Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        SettingsRig.product(Pub.TYPE_DOORBELL);
        // Android starts the service the start screen asks for
        Robolectric.buildService(BridgeService.class, shadowOf(app).getNextStartedService()).create();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return start.isFinishing();
            }
        });
        // on to the main screen, whose first tab is the camera list
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        list = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
        if (added)
            waitOnline();
    }

    void waitOnline() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Online means the list holds exactly one camera and that camera's status is 2.
                return SystemValue.arrayList.size() == 1 && SystemValue.arrayList.get(0).getStatus() == 2;
            }
        });
    }

    /** Taps the list's header ("tap here to add a doorbell") and waits for the bell found online. */
    void addBell() throws Exception {
        ListView rows = (ListView) list.findViewById(R.id.listviewCamera);
        // Position 0 of the adapter is the header; its view is built and clicked directly.
        rows.getAdapter().getView(0, null, rows).performClick();
        // the search takes 4 s on the network, and 4 s more through the bell's Wi-Fi
        for (int i = 0; i < 300 && SystemValue.arrayList.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        waitOnline();
    }

    /** Presses the bell's button; the call screen the app opens for it. */
    CallVideoActivity ring() throws Exception {
        Bell.press(BELL);
        Intent call = started();
        assertEquals(CallVideoActivity.class.getName(), call.getComponent().getClassName());
        return Robolectric.buildActivity(CallVideoActivity.class, call).setup().get();
    }

    /** The next activity the app starts (waits for it). */
    Intent started() throws Exception {
        // A one-element array lets the callable store the intent; getNextStartedActivity removes
        // the intent from the queue, so each one is returned only once.
        final Intent[] in = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (in[0] = shadowOf(app).getNextStartedActivity()) != null;
            }
        });
        return in[0];
    }

    /** Android runs the ringtone service the call screen started. */
    ServiceController<DoorBellMusicService> ringtone() {
        Intent in = shadowOf(app).getNextStartedService();
        assertEquals(DoorBellMusicService.class.getName(), in.getComponent().getClassName());
        // The service is created and then given one start command with flags 0 and start ID 1.
        return Robolectric.buildService(DoorBellMusicService.class, in).create().startCommand(0, 1);
    }

    /** Drags the slider's handle onto a target and lets go, the screen drawing as the finger moves. */
    static void slide(Activity call, int target) {
        View slider = call.findViewById(R.id.slider_layout);
        View icon = slider.findViewById(R.id.slider_icon), to = slider.findViewById(target);
        touch(slider, MotionEvent.ACTION_DOWN, icon);
        touch(slider, MotionEvent.ACTION_MOVE, to);
        View root = call.getWindow().getDecorView();
        // One draw of the window happens between the move and the release.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(slider, MotionEvent.ACTION_UP, to);
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View slider, int action, View at) {
        long now = SystemClock.uptimeMillis();
        // The event goes to the slider at the centre of the given view. getLeft and getTop are
        // relative to that view's parent, so the point is right only for views placed directly in
        // the slider.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (at.getLeft() + at.getRight()) / 2f,
                (at.getTop() + at.getBottom()) / 2f, 0));
    }

    /** Ends the connections and the list's 30 s status threads. */
    void close() {
        CameraList.GetInstance().Stop();
        // The list's status threads are interrupted so that they stop waiting and end.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof IpcamClientActivity.CameraStatusThread)
                t.interrupt();
        Pub.load(app);
    }
}
