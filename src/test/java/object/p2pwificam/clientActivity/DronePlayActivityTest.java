/*
 * Runs the drone live view on a new DroneRig per test: true for a drone with a card, false
 * without. Tests press the screen's buttons and then poll with until, since the drone's replies
 * and screen updates arrive through other threads. Fields of rig.drone and
 * Drone.of(rig.drone).events show what reached the drone. Sleeps of 1.1 s and 2.1 s step past the
 * screen's once-a-second and two-second limits. tearDown closes the rig unless a test already
 * closed it and set it to null.
 */
package object.p2pwificam.clientActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.SoundPool;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.Drone;

/** The drone product on the stand-in drone, each job from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BellRig.JoiningWifiManager.class)
public class DronePlayActivityTest {
    private DroneRig rig;

    @After
    public void tearDown() {
        if (rig != null)
            rig.close();
    }

    private View view(int id) {
        return rig.play.findViewById(id);
    }

    /**
     * The screen's private _soundPool is read by reflection so tests can check which raw sounds
     * played.
     */
    private ShadowSoundPool sounds() {
        return shadowOf((SoundPool) ReflectionHelpers.getField(rig.play, "_soundPool"));
    }

    private static void until(Callable<Boolean> done) throws Exception {
        DroneRig.until(done);
    }

    @Test
    public void connectsAndFramesReachTheRenderer() throws Exception {
        rig = new DroneRig(true);
        MyRender render = ReflectionHelpers.getField(rig.play, "myRender");
        // The first frames set the renderer to 320 by 240, and the progress layout is hidden once
        // video runs.
        assertEquals(320, render.mVideoWidth);
        assertEquals(240, render.mVideoHeight);
        assertEquals(View.INVISIBLE, view(R.id.progressLayout).getVisibility());
        // the drone's clock was set to the phone's zone
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The drone holds its zone in minutes; for example, a raw offset of 3,600,000 ms
                // gives 60.
                return rig.drone.timezone == TimeZone.getDefault().getRawOffset() / 60000;
            }
        });
    }

    @Test
    public void snapshotSoundsAndIsSavedOnTheDrone() throws Exception {
        rig = new DroneRig(true);
        final Drone drone = Drone.of(rig.drone);
        final int before = drone.events.size();
        view(R.id.drone_snap).performClick();
        // The first press plays paizao and shows vedioview at once.
        assertTrue(sounds().wasResourcePlayed(R.raw.paizao));
        assertEquals(View.VISIBLE, view(R.id.vedioview).getVisibility());
        // a second press within 2 s takes no picture
        view(R.id.drone_snap).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return drone.events.size() > before;
            }
        });
        // 600 ms of looper time hides vedioview again. The event count shows exactly one new
        // event, though the button was pressed twice, and that event carries a record of -1.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, view(R.id.vedioview).getVisibility());
        assertEquals(before + 1, drone.events.size());
        assertEquals(-1, drone.events.get(before).record);
    }

    @Test
    public void recordShowsBlinkingTimeAndStops() throws Exception {
        rig = new DroneRig(true);
        // a back press that only shows the exit hint leaves the screen following the drone
        assertTrue(rig.back());
        view(R.id.drone_record).performClick();
        final ImageButton show = (ImageButton) view(R.id.drone_record_show);
        final Set<Integer> icons = new HashSet<Integer>();
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Collects the icon resource whenever the layout is visible. The wait ends once
                // both the shown and the hidden icon were seen, which shows the icon blinks.
                if (view(R.id.record_show_layout).getVisibility() == View.VISIBLE)
                    icons.add(shadowOf(show.getDrawable()).getCreatedFromResId());
                return icons.size() == 2;
            }
        });
        assertTrue(icons.contains(R.drawable.drone_record) && icons.contains(R.drawable.drone_record_hide));
        assertTrue(rig.drone.recording);
        // stopping is taken 3 s after the start
        final TextView text = (TextView) view(R.id.drone_record_text);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // String comparison works because the text is zero-padded mm:ss: "00:03" equals
                // the bound, and "00:10" sorts after it.
                return text.getText().toString().compareTo("00:03") >= 0;
            }
        });
        show.performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends at the second ding playback, and by then recording must be off on
                // the drone.
                return sounds().getResourcePlaybacks(R.raw.ding).size() == 2;
            }
        });
        assertFalse(rig.drone.recording);
        assertEquals(View.GONE, view(R.id.record_show_layout).getVisibility());
        // The finished recording leaves four records on the drone.
        assertEquals(4, rig.drone.records.size());
    }

    @Test
    public void noCardShowsTheBanner() throws Exception {
        rig = new DroneRig(false);
        int before = Drone.of(rig.drone).events.size();
        view(R.id.drone_snap).performClick();
        // Without a card the press shows the banner and plays no shutter sound, and no event
        // reaches the drone.
        assertEquals(View.VISIBLE, view(R.id.no_sd_layout).getVisibility());
        assertFalse(sounds().wasResourcePlayed(R.raw.paizao));
        // the banner goes after two seconds
        until(new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.no_sd_layout).getVisibility() == View.GONE;
            }
        });
        assertEquals(before, Drone.of(rig.drone).events.size());
        // nothing to record on either
        view(R.id.drone_record).performClick();
        assertEquals(View.VISIBLE, view(R.id.no_sd_layout).getVisibility());
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertFalse(rig.drone.recording);
        assertEquals(View.GONE, view(R.id.record_show_layout).getVisibility());
    }

    @Test
    public void setupChangesLiveSavesWifiNameAndNoRestores() throws Exception {
        rig = new DroneRig(true);
        view(R.id.drone_setup).performClick();
        assertEquals(View.VISIBLE, view(R.id.setup_show_layout).getVisibility());
        // The field shows only the part after the fixed prefix: the save step below turns "SKY"
        // into the drone name "DRONEVIEW-SKY".
        assertEquals("000000", ((EditText) view(R.id.edit_wifi_name)).getText().toString());
        // a slider change goes to the drone at once, at most once a second
        ((SeekBar) view(R.id.brightseekBar)).setProgress(70);
        // The sleep passes the once-a-second limit, so the contrast change that follows is sent
        // rather than held back.
        Thread.sleep(1100);
        ((SeekBar) view(R.id.contrastseekBar)).setProgress(30);
        view(R.id.drone_view_rotate_off).performClick();
        view(R.id.drone_date_code_on).performClick();
        // Each on/off pair swaps visibility, so pressing rotate off shows rotate on.
        assertEquals(View.VISIBLE, view(R.id.drone_view_rotate_on).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.drone_date_code_off).getVisibility());
        until(new Callable<Boolean>() {
            public Boolean call() {
                // rotation 1 and dateCode 0 match rotate on and date code off.
                return rig.drone.brightness == 70 && rig.drone.contrast == 30 && rig.drone.rotation == 1
                        && rig.drone.dateCode == 0;
            }
        });
        // Return asks to save; No puts the saved values back
        view(R.id.drone_return).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // No puts back 50, 50, rotation 0 and dateCode 1, the values held before the changes.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return rig.drone.brightness == 50 && rig.drone.contrast == 50 && rig.drone.rotation == 0
                        && rig.drone.dateCode == 1;
            }
        });
        assertEquals(View.GONE, view(R.id.setup_show_layout).getVisibility());

        view(R.id.drone_setup).performClick();
        ((EditText) view(R.id.edit_wifi_name)).setText("SKY");
        view(R.id.drone_save).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return rig.drone.droneWifiName.equals("DRONEVIEW-SKY");
            }
        });
        // the reconnect loop looks for the renamed AP
        assertEquals("DRONEVIEW-SKY", ReflectionHelpers.getField(rig.play, "_dev_ssid"));

        // an emptied name field keeps the name when Return's Yes saves a slider change
        Thread.sleep(1100);
        ((SeekBar) view(R.id.brightseekBar)).setProgress(60);
        ((EditText) view(R.id.edit_wifi_name)).setText("");
        view(R.id.drone_return).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes saves brightness 60, and the 300 ms sleep lets that write reach the drone before it
        // is read. The emptied field leaves the name as DRONEVIEW-SKY.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view(R.id.setup_show_layout).getVisibility());
        Thread.sleep(300);
        assertEquals(60, rig.drone.brightness);
        assertEquals("DRONEVIEW-SKY", rig.drone.droneWifiName);
    }

    @Test
    public void leavingWithoutBackEndsTheScreensThreads() throws Exception {
        rig = new DroneRig(true);
        final DronePlayActivity play = rig.play;
        // quit finishes the screen without a back press. Closing the rig and nulling it keeps
        // tearDown from closing it twice.
        play.quit();
        assertTrue(play.isFinishing());
        rig.close();
        rig = null;
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Both the status thread and the connect thread whose this$0 is this screen must
                // have ended.
                for (Thread t : Thread.getAllStackTraces().keySet())
                    if ((t instanceof DronePlayActivity.StatusThread || t instanceof DronePlayActivity.ThreadConnect)
                            && ReflectionHelpers.getField(t, "this$0") == play)
                        return false;
                return true;
            }
        });
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        rig = new DroneRig(true);
        assertTrue(rig.back());
        // The first back shows txtExitInfo and returns true without finishing.
        assertEquals(rig.play.getString(R.string.txtExitInfo), ShadowToast.getTextOfLatestToast());
        // too late: only the hint again
        Thread.sleep(2100);
        // After 2.1 s the first press has expired, so this press only shows the hint again; the
        // next press, within two seconds, finishes the screen.
        assertTrue(rig.back());
        assertFalse(rig.play.isFinishing());
        rig.back();
        assertTrue(rig.play.isFinishing());
    }
}
