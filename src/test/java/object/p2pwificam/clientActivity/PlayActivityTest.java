package object.p2pwificam.clientActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Callable;

import standin.Device;
import standin.Devices;

/** Live view on a stand-in camera of each kind (TUTK and PPPP), opened as the camera list opens it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayActivityTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> cameras() {
        return Arrays.asList(new Object[][]{{"EVTK0000000000000001"}, {"EVCM-000001-ABCDE"}});
    }

    private final String did;
    private Device device;
    private ActivityController<PlayActivity> controller;
    private PlayActivity play;

    public PlayActivityTest(String did) {
        this.did = did;
    }

    @Before
    public void open() throws Exception {
        Devices.reset();
        device = Devices.get(did);
        Robolectric.buildService(BridgeService.class).create();
        CameraList.GetInstance().Clear();
        CameraList.GetInstance().Add(device.name, did, device.user, device.password);
        CameraList.GetInstance().getCamera(did).Start();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
        in.putExtra("stream_type", 3);
        in.putExtra("camera_name", device.name);
        in.putExtra("cameraid", did);
        in.putExtra("camera_user", device.user);
        in.putExtra("camera_pwd", device.password);
        in.putExtra("camera_type", 1);
        controller = Robolectric.buildActivity(PlayActivity.class, in).setup();
        play = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return render().mVideoWidth > 0;
            }
        });
    }

    @After
    public void close() {
        controller.destroy();
        CameraList.GetInstance().getCamera(did).Stop();
    }

    private MyRender render() {
        return ReflectionHelpers.getField(play, "myRender");
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    @Test
    public void framesReachTheRendererAtTheStreamSize() {
        assertEquals(320, render().mVideoWidth);
        assertEquals(240, render().mVideoHeight);
    }
}
