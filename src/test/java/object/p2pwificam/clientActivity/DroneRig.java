/*
 * Brings up the drone flow the way a user would and hands tests a DronePlayActivity that is
 * already showing video. The constructor resets the Devices registry, sets the drone's SD state
 * and fills the Wi-Fi scan with Drone.scan(). It then runs StartActivity, switches the product to
 * Pub.TYPE_DRONE, creates the BridgeService the start screen queued, and builds DronePlayActivity
 * from the intent the start screen launched. Each step consumes what the one before it queued, so
 * the order matters. until is the shared poll loop, and close undoes the lifecycle, the camera and
 * the product switch.
 */
package object.p2pwificam.clientActivity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;

import com.fendavex.EvcamStart.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.Pub;
import standin.Device;
import standin.Devices;
import standin.Drone;

/** The drone product started as a user starts it, on the stand-in drone, up to live video. */
class DroneRig {
    static final String DRONE = "PPCS-000000-MYGXJ";
    final Device drone;
    ActivityController<DronePlayActivity> controller;
    DronePlayActivity play;

    /** card: whether the drone has an SD card. */
    DroneRig(boolean card) throws Exception {
        Devices.reset();
        NativeCaller.Free();
        drone = Devices.get(DRONE);
        // sdState is 1 with a card and 0 without.
        drone.sdState = card ? 1 : 0;
        final Application app = RuntimeEnvironment.getApplication();
        // the phone sees the drone's AP
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Drone.scan());
        final Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // the drone product, once the start screen has read the built one
        SettingsRig.product(Pub.TYPE_DRONE);
        // Android starts the service the start screen asks for
        Robolectric.buildService(BridgeService.class, shadowOf(app).getNextStartedService()).create();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return start.isFinishing();
            }
        });
        // This is read only once the start screen is finishing, so the intent taken is the one it
        // left with.
        Intent next = shadowOf(start).getNextStartedActivity();
        controller = Robolectric.buildActivity(DronePlayActivity.class, next).setup();
        play = controller.get();
        until(new Callable<Boolean>() {
            public Boolean call() {
                // myRender is private, hence the reflection; a positive mVideoWidth is taken as
                // live video having begun.
                MyRender render = ReflectionHelpers.getField(play, "myRender");
                return render.mVideoWidth > 0;
            }
        });
    }

    /** Runs the main looper until done is true (10 s at most). */
    static void until(Callable<Boolean> done) throws Exception {
        // 200 rounds of one idle plus a 50 ms sleep make the 10 s limit, and idling first lets
        // posted callbacks run before done is checked.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    boolean back() {
        return play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Closes the screen (which ends its threads) and the drone's connection; back to the built product. */
    void close() {
        controller.pause().stop().destroy();
        DronePlayActivity.getCamera().Stop();
        Pub.load(RuntimeEnvironment.getApplication());
    }
}
