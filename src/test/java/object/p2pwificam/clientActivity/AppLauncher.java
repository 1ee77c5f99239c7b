/*
 * Launches the app as Android would under Robolectric and reports what ends up in front. The
 * launcher activity is resolved from the manifest, and each service the start screen asks for is
 * created. The main looper then runs until the start screen finishes or 5 s pass, and the activity
 * it started, if any, is built the same way. The front screen's visible texts are printed, and its
 * window is drawn into target/launcher.png.
 */
package object.p2pwificam.clientActivity;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.Drone;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (the manifest's launcher activity), lets the start screen move on,
 * prints the screen in front and its texts and writes target/launcher.png. Not a test: the README's
 * start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BellRig.JoiningWifiManager.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the stand-in drone's AP is in the Wi-Fi scan the phone sees
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Drone.scan());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        // The component is set explicitly because start reads the class name from it.
        intent.setClassName(info.packageName, info.name);
        Activity front = start(intent);
        // Android runs the services the start screen asks for
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; )
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create();
        // The start screen moves on after at least a second.
        for (int i = 0; i < 100 && !front.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        Intent next = shadowOf(front).getNextStartedActivity();
        // If the start screen has not moved on, it stays the one in front.
        if (next != null)
            front = start(next);
        ShadowLooper.idleMainLooper();

        View root = front.getWindow().getDecorView();
        System.out.println("Screen in front: " + front.getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, so the screen must have been laid out
        // by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist or the
        // stream cannot be opened.
        File png = new File("target", "launcher.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void printTexts(View v) {
        // A hidden view is skipped together with everything under it; the rest is walked depth
        // first in child order.
        if (!v.isShown())
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }
}
