/*
 * Checks what the boot-completed broadcast starts. Each test sends ACTION_BOOT_COMPLETED to the
 * application, runs the main looper, and reads the next activity start that Robolectric recorded.
 * The first test boots twice: first with no tasks, then with a running task whose base activity is
 * MainActivity. The second test reloads Pub with a context whose app_type string reads as
 * Pub.TYPE_DRONE, then loads the real application again.
 */
package object.p2pwificam.clientActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import com.fendavex.EvcamStart.R;

import java.util.Collections;

import object.p2pipcam.utils.Pub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** At boot the app starts itself, unless it runs already or is the drone product. */
@RunWith(RobolectricTestRunner.class)
public class BootupReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the recorded start intent, or null when nothing was started. Idling the main looper
     * lets the queued broadcast reach its receiver before the check, so without it the result
     * would be read too early.
     */
    private Intent boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bootStartsTheAppOnlyWhenItIsNotRunning() {
        // Pub is loaded from the unchanged application so the type is the app's own, not one left
        // by another test.
        Pub.load(app);
        Intent start = boot();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // A start from a receiver has no activity to run in, so Android requires
        // FLAG_ACTIVITY_NEW_TASK on the intent.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A task whose base and top activity are MainActivity makes the app look already running,
        // so the second boot must start nothing.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        assertNull(boot());
    }

    @Test
    public void theDroneProductDoesNotStartAtBoot() {
        final Resources res = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.app_type ? Pub.TYPE_DRONE : super.getString(id);
            }
        };
        Pub.load(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        });
        // The finally reloads Pub from the real application even when the assertion fails, so the
        // drone type does not carry into later tests.
        try {
            assertNull(boot());
        } finally {
            Pub.load(app);
        }
    }
}
