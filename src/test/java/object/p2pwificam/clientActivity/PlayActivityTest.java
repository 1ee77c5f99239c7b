/*
 * Exercises PlayActivity end to end, once per camera id. Setup stores the camera in the database,
 * opens the camera list and waits for the camera to come online. It then taps the camera's row and
 * builds PlayActivity from the intent the list started for a result. The Device from Devices
 * records what the camera received: listen and talk flags, PTZ moves and stops, and stream
 * quality. The tests poll those fields with waitFor because the commands arrive off the main
 * thread. Every test ends with the list destroyed and CameraList stopped, so connections don't
 * carry into the next run.
 */
package object.p2pwificam.clientActivity;

import static object.p2pwificam.clientActivity.SettingsRig.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ListView;

import com.fendavex.EvcamStart.R;
import com.fendavex.camera.CameraList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.DataBaseHelper;
import standin.Device;
import standin.Devices;
import standin.PPPPDevice;

/** Live view on a stand-in camera of each kind (TUTK and PPPP), opened from the camera list. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayActivityTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> cameras() {
        // The first id has 20 characters and takes the TUTK path, the second has 17 and takes the
        // PPPP path; resolutionAndQualityReachTheCamera tells them apart by that length.
        return Arrays.asList(new Object[][]{{"EVTK0000000000000001"}, {"EVCM-000001-ABCDE"}});
    }

    private final String did;
    private Device device;
    private ActivityController<IpcamClientActivity> list;
    private ActivityController<PlayActivity> play;
    private Intent playIntent;

    public PlayActivityTest(String did) {
        this.did = did;
    }

    /** The list shows the camera online; tapping its row opens the live view, which shows frames. */
    @Before
    public void open() throws Exception {
        Devices.reset();
        device = Devices.get(did);
        // Cleared so that the camera added below becomes entry 0 of the shared list that the waits
        // read.
        SystemValue.arrayList.clear();
        // The service is created before the list activity is built, ahead of any connection the
        // list starts.
        Robolectric.buildService(BridgeService.class).create();
        DataBaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .createCamera(device.name, did, device.user, device.password);
        list = Robolectric.buildActivity(IpcamClientActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SystemValue.arrayList.get(0).getStatus() == 2;
            }
        });
        ListView rows = (ListView) list.get().findViewById(R.id.listviewCamera);
        rows.performItemClick(null, 1, 1);
        // PlayActivity is built from the very intent the list sent, so it opens the camera the
        // list chose; the same intent is passed back in snapshotShowsInTheListAfterReturn.
        playIntent = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        play = Robolectric.buildActivity(PlayActivity.class, playIntent).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A positive video width means at least one decoded frame reached the renderer, so
                // every test starts with live video.
                return render().mVideoWidth > 0;
            }
        });
    }

    @After
    public void close() {
        // leavingStopsTheSound has already destroyed the play activity, so destroying it a second
        // time is skipped.
        if (!play.get().isDestroyed())
            play.destroy();
        list.destroy();
        CameraList.GetInstance().Stop();
    }

    private MyRender render() {
        // Reads PlayActivity's private myRender field by reflection to see the size of the frames
        // it was given.
        return ReflectionHelpers.getField(play.get(), "myRender");
    }

    private void click(int id) {
        play.get().findViewById(id).performClick();
    }

    @Test
    public void framesReachTheRendererAtTheStreamSize() {
        assertEquals(320, render().mVideoWidth);
        assertEquals(240, render().mVideoHeight);
    }

    @Test
    public void listenAndTalkStartAndStopTheCameraAudio() throws Exception {
        click(R.id.ptz_audio);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return device.listening;
            }
        });
        // The microphone click turns talking on and the second audio click turns listening off;
        // the next wait checks both together.
        click(R.id.ptz_microphone);
        click(R.id.ptz_audio);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return device.speaking && !device.listening;
            }
        });
        click(R.id.ptz_microphone);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !device.speaking;
            }
        });
    }

    @Test
    public void leavingStopsTheSound() throws Exception {
        click(R.id.ptz_audio);
        click(R.id.ptz_microphone);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return device.listening && device.speaking;
            }
        });
        // Runs the full pause, stop and destroy sequence, so the activity's own lifecycle handling
        // must switch listening and talking off.
        play.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !device.listening && !device.speaking;
            }
        });
    }

    @Test
    public void ptzButtonMovesTheCameraThenItStops() throws Exception {
        click(R.id.imgleft);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return device.lastPtz > 0;
            }
        });
        // TUTKCamera sends the stop 1.5 s after the move
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // The looper clock was moved forward above, which is what lets the delayed stop run;
        // exactly one stop is expected for the one move.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return device.ptzStops == 1;
            }
        });
    }

    @Test
    public void resolutionAndQualityReachTheCamera() throws Exception {
        click(R.id.ptz_resolution);
        // did.length() == 20 picks the TUTK check, so EVTK0000000000000001 waits on the stream
        // quality and EVCM-000001-ABCDE waits on the resolution the camera reports.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // sub stream: TUTK stream quality 2; PPPP: the resolution the camera reports
                return did.length() == 20 ? device.quality == 2 : PPPPDevice.of(device).params()[0] == 1;
            }
        });
        click(R.id.ptz_resolution_h264_highest);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // TUTK: stream quality 1 (best); PPPP: the frame rate control
                Integer rate = PPPPDevice.of(device).controls.get(6);
                return did.length() == 20 ? device.quality == 1 : rate != null && rate == 80;
            }
        });
    }

    @Test
    public void snapshotShowsInTheListAfterReturn() throws Exception {
        click(R.id.ptz_takepic);
        // The file is checked right after the click, so the snapshot is written during the click
        // itself.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ipcam/pic/" + did + ".jpg").exists());
        click(R.id.login_top_back);
        assertTrue(play.get().isFinishing());
        // Back finishes the activity with result code 2 and the camera's did as an extra.
        assertEquals(2, shadowOf(play.get()).getResultCode());
        Intent result = shadowOf(play.get()).getResultIntent();
        assertEquals(did, result.getStringExtra("did"));

        // Delivers the play result to the list as the answer to the original request; the list
        // then loads the snapshot, whose width of 320 matches the stream size checked earlier.
        shadowOf(list.get()).receiveResult(playIntent, 2, result);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Bitmap bmp = SystemValue.arrayList.get(0).getBmp();
                return bmp != null && bmp.getWidth() == 320;
            }
        });
    }
}
