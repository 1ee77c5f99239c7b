/*
 * Drives the start screen through the version label, the camera user written on first run, and the
 * timed move to MainActivity. It also exercises the QQ button, which signs in through the Tencent
 * classes and signs out when a session is already valid. Sign-in answers arrive as a post to the
 * main looper, so tests idle the looper before checking toasts or preferences. Tencent.account is
 * static, so a test that changes it puts it back afterwards.
 */
package object.p2pwificam.clientActivity;

import static object.p2pwificam.clientActivity.SettingsRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;
import com.tencent.tauth.Tencent;

import java.util.concurrent.Callable;

import object.p2pipcam.utils.Pub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start screen: version, first-run defaults, on to the main screen; QQ sign-in and out. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Class name of the oldest recorded start from start, which is removed; a call when none is
     * left gets null from getNextStartedActivity and throws a NullPointerException.
     */
    private static String next(StartActivity start) {
        return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsVersionAndMovesOnToMainWritingCameraUserOnce() throws Exception {
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("1.0", ((TextView) start.findViewById(R.id.txtVersion)).getText().toString());
        String user = Pub.getCameraUser(start);
        // The first run writes a user of exactly five lowercase letters; the assertion message
        // shows the value when it does not match.
        assertTrue(user, user.matches("[a-z]{5}"));
        // The move to the main screen is not immediate, so the test polls until the start screen
        // is finishing.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return start.isFinishing();
            }
        });
        assertEquals(MainActivity.class.getName(), next(start));

        // A second start screen must not write a new user; the stored one is read back through the
        // first activity's context.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(user, Pub.getCameraUser(start));
    }

    @Test
    public void qqSignInStoresTheLoginAndOpensMainThenTheButtonLogsOut() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The click calls Tencent.login, whose answer is posted to the main looper and runs only
        // when the looper is idled.
        start.findViewById(R.id.QQButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        SharedPreferences login = start.getSharedPreferences("user_info", 0);
        // Tencent.login formats the openid from an MD5 with %032X, so it is always 32 hex digits.
        assertEquals(32, login.getString("openid", "").length());
        assertFalse(login.getString("token_tencent", "").isEmpty());
        // The listener receives expires_in as 7776000 seconds, far below the current time in ms,
        // so this passes only if the screen stores an absolute time.
        assertTrue(login.getLong("expires_in", 0) > System.currentTimeMillis());
        assertTrue(start.isFinishing());
        assertEquals(MainActivity.class.getName(), next(start));

        // A fresh screen still sees a valid session, because mQQAuth is static and QQAuth keeps
        // the session in shared preferences; this time the button signs out.
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(StartActivity.mQQAuth.isSessionValid());
        start.findViewById(R.id.QQButton).performClick();
        // logout clears the session preferences with commit, so isSessionValid is false at once
        // without idling the looper.
        assertFalse(StartActivity.mQQAuth.isSessionValid());
    }

    @Test
    public void cancelledSignInShowsTheToastAndStays() {
        // A null account makes login call onCancel; the old value is put back in finally because
        // the field is static and shared by later tests.
        String account = Tencent.account;
        Tencent.account = null;
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            start.findViewById(R.id.QQButton).performClick();
            ShadowLooper.idleMainLooper();
            // The expected text ends in a space and must match exactly.
            assertEquals("授权失败 ", ShadowToast.getTextOfLatestToast());
            // After a cancel no openid is stored and the screen stays open.
            assertEquals("", start.getSharedPreferences("user_info", 0).getString("openid", ""));
            assertFalse(start.isFinishing());
        } finally {
            Tencent.account = account;
        }
    }
}
