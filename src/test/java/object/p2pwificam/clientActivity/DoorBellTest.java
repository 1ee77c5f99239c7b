/*
 * Exercises the doorbell flows through BellRig: adding the bell from the list, the incoming call
 * screen, answering into PlayActivity, talking in AudioTalkActivity, hanging up, the timeout, and
 * the open-lock settings page. Tests that ring build the rig with true; the add tests use false.
 * The bell's side is read back through PPPPDevice.of(rig.bell) and the fields of rig.bell. Screen
 * steps are driven by clicks, slides and looper idling, with waitFor polling wherever results
 * arrive from other threads.
 */
package object.p2pwificam.clientActivity;

import static object.p2pwificam.clientActivity.BellRig.BELL;
import static object.p2pwificam.clientActivity.BellRig.slide;
import static object.p2pwificam.clientActivity.SettingsRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.DataBaseHelper;
import standin.Bell;
import standin.Devices;
import standin.PPPPDevice;

/** The doorbell product's jobs on the stand-in bell: add it, its call (ring, answer, talk, hang up), its lock. */
@RunWith(RobolectricTestRunner.class)
// a phone's screen: the slider's targets lie in its top third
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = BellRig.JoiningWifiManager.class)
public class DoorBellTest {
    private BellRig rig;

    @After
    public void close() {
        // Runs after every test. Each test assigns rig in its first statement, since a null rig
        // would make this throw and hide the real failure.
        rig.close();
    }

    /**
     * Builds an open access point: "[ESS]" with no security flags marks a network that needs no
     * password.
     */
    private static ScanResult ap(String ssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.capabilities = "[ESS]";
        return r;
    }

    @Test
    public void bellOnTheNetworkIsFoundAndAdded() throws Exception {
        rig = new BellRig(false);
        rig.addBell();
        // The added bell becomes the first entry of the in-memory camera list.
        assertEquals(BELL, SystemValue.arrayList.get(0).getDid());
        Cursor c = DataBaseHelper.getInstance(rig.app).fetchAllCameras();
        // In the rows fetchAllCameras returns, column 1 holds the name and column 2 the id.
        assertTrue(c.moveToFirst());
        assertEquals(rig.app.getString(R.string.main_bell), c.getString(1));
        assertEquals(BELL, c.getString(2));
        c.close();
        // the found bell's id and password went to this app alone
        Intent found = null;
        // The last matching broadcast wins. If none was sent, found stays null and getPackage
        // throws, failing the test.
        for (Intent in : shadowOf(rig.app).getBroadcastIntents())
            if ("object.ipcam.client.camerainforeceiver".equals(in.getAction()))
                found = in;
        assertEquals(rig.app.getPackageName(), found.getPackage());
    }

    @Test
    public void newBellIsFoundThroughItsWifi() throws Exception {
        rig = new BellRig(false);
        // a bell not yet set up is on no network: it serves its own AP, which the phone sees
        rig.bell.wifiSsid = "";
        // the home camera switched off: the search takes the last device it hears
        Devices.get("EVCM-000001-ABCDE").online = false;
        // The scan holds an unrelated network and the bell's AP, whose SSID comes from the Devices
        // settings; adding must choose the bell's.
        WifiManager wifi = (WifiManager) rig.app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(ap("HomeNet"), ap(Devices.setting("bell.ap.ssid"))));
        rig.addBell();
        assertEquals(BELL, SystemValue.arrayList.get(0).getDid());
        // The JoiningWifiManager shadow from @Config tracks the joined network, and getSSID
        // reports it in double quotes, as Android does.
        assertEquals("\"DOORBELL-000001\"", wifi.getConnectionInfo().getSSID());
    }

    @Test
    public void ringOpensTheCallScreenWithTheRingtone() throws Exception {
        rig = new BellRig(true);
        CallVideoActivity call = rig.ring();
        assertEquals(rig.app.getString(R.string.main_bell),
                ((TextView) call.findViewById(R.id.live_view_title_text)).getText().toString());
        rig.ringtone();
        // The ringtone service plays the raw alarm1 resource through rig.player.
        assertEquals(R.raw.alarm1, shadowOf(rig.player).getSourceResId());
        assertTrue(rig.player.isPlaying());
    }

    @Test
    public void answerOpensLiveView() throws Exception {
        rig = new BellRig(true);
        CallVideoActivity call = rig.ring();
        // Sliding onto the record icon answers the call. The call screen finishes and the ringtone
        // service is stopped before live view is started.
        slide(call, R.id.call_record_ico);
        assertTrue(call.isFinishing());
        assertEquals(DoorBellMusicService.class.getName(),
                shadowOf(rig.app).getNextStoppedService().getComponent().getClassName());
        Intent live = rig.started();
        assertEquals(PlayActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(BELL, live.getStringExtra("cameraid"));
        final PlayActivity play = Robolectric.buildActivity(PlayActivity.class, live).setup().get();
        // Live view counts as playing once the renderer has a 320-pixel-wide frame; waitFor polls
        // because frames arrive off the test thread.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ReflectionHelpers.<MyRender>getField(play, "myRender").mVideoWidth == 320;
            }
        });
        // the bell was told the call is answered
        assertEquals(Integer.valueOf(0), PPPPDevice.of(rig.bell).controls.get(101));
    }

    @Test
    public void audioOpensTwoWayTalk() throws Exception {
        // the phone's microphone hears a tone; the speaker counts what it plays
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Fills every second byte, the high byte of each little-endian 16-bit sample, with
                // +40 or -40 in runs of eight samples. This gives a square wave of 16 samples per
                // period: samples 0 to 7 are high, 8 to 15 low. The 20 ms sleep paces reads like a
                // real microphone.
                for (int i = 0; i + 1 < size; i += 2)
                    data[offset + i + 1] = (byte) ((i / 2) % 16 < 8 ? 40 : -40);
                SystemClock.sleep(20);
                return size;
            }
        });
        // Counts the bytes written to any AudioTrack, which is how the talk screen's playback is
        // seen.
        final AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                played.addAndGet(data.length);
            }
        });
        rig = new BellRig(true);
        CallVideoActivity call = rig.ring();
        slide(call, R.id.call_start_ico);
        assertTrue(call.isFinishing());
        Intent in = rig.started();
        assertEquals(AudioTalkActivity.class.getName(), in.getComponent().getClassName());
        ActivityController<AudioTalkActivity> talk = Robolectric.buildActivity(AudioTalkActivity.class, in).setup();
        final PPPPDevice bell = PPPPDevice.of(rig.bell);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both directions must flow: bytes played on the phone, and talk bytes received by
                // the bell.
                return played.get() > 0 && bell.talkBytes > 0;
            }
        });
        // After the stop button finishes the screen, the controller runs pause, stop and destroy
        // to complete its lifecycle. The record source is then cleared so later tests get no tone.
        talk.get().findViewById(R.id.stop_audio).performClick();
        assertTrue(talk.get().isFinishing());
        talk.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void hangUpEndsTheCallAndTheRingtone() throws Exception {
        rig = new BellRig(true);
        // the phone is locked when the bell rings: the call shows over the lock screen
        KeyguardManager km = (KeyguardManager) rig.app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(km).setKeyguardLocked(true);
        CallVideoActivity call = rig.ring();
        // BridgeService keeps the keyguard lock in a static field. It is disabled while the call
        // shows and must be enabled again once the ringtone service is destroyed.
        KeyguardManager.KeyguardLock lock = BridgeService.mKeyguardLock;
        assertFalse(shadowOf(lock).isEnabled());
        // Ringing also acquired a wake lock, still held while the call screen is up.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ServiceController<DoorBellMusicService> ringtone = rig.ringtone();
        slide(call, R.id.call_stop_ico);
        assertTrue(call.isFinishing());
        assertEquals(DoorBellMusicService.class.getName(),
                shadowOf(rig.app).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stop, so the test destroys the controller itself to run the
        // service's teardown before checking the player.
        ringtone.destroy();
        assertFalse(rig.player.isPlaying());
        assertTrue(shadowOf(lock).isEnabled());
    }

    @Test
    public void unansweredCallHangsUpAfter30Seconds() throws Exception {
        rig = new BellRig(true);
        CallVideoActivity call = rig.ring();
        // At 29 s of looper time the screen is still up; one more second reaches 30 s, where the
        // timeout finishes it and stops the ringtone.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertFalse(call.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(call.isFinishing());
        assertEquals(DoorBellMusicService.class.getName(),
                shadowOf(rig.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void lockRepliesKeepTheCallScreenRunning() throws Exception {
        rig = new BellRig(true);
        CallVideoActivity call = rig.ring();
        // replies 20 to 23 change indicators the call screen lacks; 20's waits its second off the UI thread
        for (int code = 20; code <= 23; code++)
            call.callBackOpenLockParams(BELL, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(4, code).array(), 8);
        // Each reply above is 8 bytes with the code as a little-endian int at offset 4; for
        // example, code 20 gives bytes 20, 0, 0, 0 at offsets 4 to 7. Idling must return within a
        // second, so no handler blocks the main thread for code 20's wait.
        long start = System.currentTimeMillis();
        ShadowLooper.idleMainLooper();
        assertTrue(System.currentTimeMillis() - start < 1000);
        // A further second of looper time lets any delayed task from code 20 run, and the screen
        // must still not finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(call.isFinishing());
    }

    @Test
    public void ringDuringACallOpensNoSecondCallScreen() throws Exception {
        rig = new BellRig(true);
        rig.ring();
        // Bell.press rings again from the bell. The sleep gives the ring time to be reported
        // before the looper is idled.
        Bell.press(BELL);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(rig.app).getNextStartedActivity());
    }

    /** The bell's open-lock page, from the settings menu of its row in the list. */
    private SettingOpenLockActivity lockPage() throws Exception {
        // The list view's second child is taken as the bell's row, so this helper depends on that
        // row order.
        ListView rows = (ListView) rig.list.findViewById(R.id.listviewCamera);
        rows.getChildAt(1).findViewById(R.id.imgBtnPPPPSetting).performClick();
        SettingActivity menu = SettingsRig.next(rig.list, SettingActivity.class);
        // Wi-Fi, user, alarm, time, then the open lock (a bell has no mail)
        ((ListView) menu.findViewById(R.id.settinglist)).performItemClick(null, 4, 4);
        return SettingsRig.loaded(SettingsRig.next(menu, SettingOpenLockActivity.class));
    }

    /**
     * Fills both password fields and presses OK without waiting for the reply, so callers wait for
     * the toast themselves.
     */
    private static void save(SettingOpenLockActivity page, String oldPwd, String newPwd) {
        ((EditText) page.findViewById(R.id.edt_old_pwd)).setText(oldPwd);
        ((EditText) page.findViewById(R.id.edt_new_pwd)).setText(newPwd);
        page.findViewById(R.id.setting_lock_ok).performClick();
    }

    @Test
    public void openLockLoadsTheTimeAndSavesTimeAndPassword() throws Exception {
        rig = new BellRig(true);
        SettingOpenLockActivity page = lockPage();
        // The five option starts checked, as loaded from the bell's current open time.
        assertTrue(((RadioButton) page.findViewById(R.id.setting_lock_time_five)).isChecked());
        page.findViewById(R.id.setting_lock_time_three).performClick();
        save(page, "123456", "654321");
        SettingsRig.waitToast(rig.app.getString(R.string.open_lock_success));
        assertTrue(page.isFinishing());
        // The bell now holds 3 as its open time, along with the new password.
        assertEquals(3, rig.bell.lockOpenTime);
        assertEquals("654321", rig.bell.lockPassword);
    }

    @Test
    public void openLockRefusesAPasswordOfAnotherLengthOrAWrongOne() throws Exception {
        rig = new BellRig(true);
        SettingOpenLockActivity page = lockPage();
        // A five-digit old password is refused on the phone at once, so the toast is already
        // there. A six-digit wrong one goes to the bell, which refuses it, so that toast has to be
        // waited for.
        save(page, "12345", "654321");
        assertEquals(rig.app.getString(R.string.unlock_password_failed), ShadowToast.getTextOfLatestToast());
        save(page, "000000", "654321");
        SettingsRig.waitToast(rig.app.getString(R.string.open_lock_failed));
        assertFalse(page.isFinishing());
        // After both refusals the bell still holds its original password.
        assertEquals("123456", rig.bell.lockPassword);
    }
}
