/*
 * Drives MainActivity under Robolectric to check its tab host. The camera list screen and the
 * About screen are both children of the tabcontent container, and the two bottom buttons switch
 * which one is shown. Each test gets a freshly set-up activity in setUp and loses it in tearDown,
 * so state such as the version tap counter starts over for every test. The tests cover tab
 * switching, the exit prompt on back, logout from About, and the five-tap entry to system
 * settings.
 */
package object.p2pwificam.clientActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's two tabs: the camera list and About. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // setup() runs create, start, resume and visible, so both tab screens are inflated before
        // any test looks them up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        // Runs the rest of the lifecycle so each test leaves no resumed activity behind.
        controller.pause().stop().destroy();
    }

    /** A view of the screen embedded as tab 0 (camera list) or 1 (About). */
    private View find(int tab, int id) {
        // Both children exist from the start, so tab 1 can be searched before it is selected;
        // whether it shows is checked separately with isShown.
        return ((ViewGroup) main.findViewById(android.R.id.tabcontent)).getChildAt(tab).findViewById(id);
    }

    @Test
    public void showsTheCameraListAndAbout() {
        View list = find(0, R.id.listviewCamera);
        View out = find(1, R.id.outButton);
        assertTrue(list.getContext() instanceof IpcamClientActivity);
        assertTrue(out.getContext() instanceof AboutActivity);
        assertTrue(list.isShown());
        assertFalse(out.isShown());

        main.findViewById(R.id.main_layout_about).performClick();
        assertTrue(out.isShown());
        assertFalse(list.isShown());
        assertEquals("1.0", ((TextView) find(1, R.id.txtVersion)).getText().toString());

        main.findViewById(R.id.main_layout_vidicon).performClick();
        assertTrue(list.isShown());
    }

    @Test
    public void backOnTheCameraListAsksWhetherToExit() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Idling the main looper runs the work the key handling posted, so the dialog exists
        // before getLatestAlertDialog is read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exit) + "CamBox", shadowOf(dialog).getTitle().toString());
        assertFalse(main.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutLogoutReturnsToTheStart() {
        main.getSharedPreferences("user_info", 0).edit().putString("openid", "ABC").commit();
        main.findViewById(R.id.main_layout_about).performClick();
        find(1, R.id.outButton).performClick();
        // The default passed is null, so reading back "" proves the key was overwritten with an
        // empty string rather than removed.
        assertEquals("", main.getSharedPreferences("user_info", 0).getString("openid", null));
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fiveQuickTapsOnTheVersionOpenTheSystemSettings() {
        main.findViewById(R.id.main_layout_about).performClick();
        View version = find(1, R.id.txtVersion);
        // One tap starts nothing; the four taps in the loop make five, and that fifth tap starts
        // SystemSettingActivity.
        version.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        for (int i = 0; i < 4; i++)
            version.performClick();
        assertEquals(SystemSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
