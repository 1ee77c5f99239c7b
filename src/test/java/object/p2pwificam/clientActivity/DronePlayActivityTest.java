package object.p2pwificam.clientActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fendavex.EvcamStart.R;
import com.fendavex.camera.CameraList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The drone product on the stand-in drone, each job from the start. */
@RunWith(RobolectricTestRunner.class)
public class DronePlayActivityTest {
    private DroneRig rig;

    @After
    public void tearDown() {
        if (rig != null)
            rig.close();
    }

    @Test
    public void connectsAndFramesReachTheRenderer() throws Exception {
        rig = new DroneRig(true);
        System.out.println("now " + System.currentTimeMillis() + " " + android.os.SystemClock.uptimeMillis());
        assertEquals(View.INVISIBLE, rig.play.findViewById(R.id.progressLayout).getVisibility());
        assertTrue(CameraList.GetInstance().getCamera(DroneRig.DRONE) != null);
        // the drone's clock was set to the phone's zone
        DroneRig.until(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return rig.drone.timezone == TimeZone.getDefault().getRawOffset() / 60000;
            }
        });
    }
}
