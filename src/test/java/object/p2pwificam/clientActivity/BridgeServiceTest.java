/*
 * Starts a recorder-backed BridgeService before each test, then checks that a native search
 * reports each device with its id, the local address and the port the search asked for.
 */
package object.p2pwificam.clientActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.SystemValue;

/** The SDK's reports reach the screens' interfaces through BridgeService, from the stand-in PPPP devices. */
@RunWith(RobolectricTestRunner.class)
public class BridgeServiceTest {
    private static final String HALL = "EVCM-000001-ABCDE", BELL = "BELL-000001-ABCDE";
    private BridgeRecorder got;

    @Before
    public void setUp() {
        got = BridgeRecorder.start();
    }

    @Test
    public void searchReportsEachPPPPDevice() throws Exception {
        // ISRUN must already be true once setUp has created the service.
        assertTrue(SystemValue.ISRUN);
        NativeCaller.StartSearch(8600, "admin");
        // expect skips other lines, so order matters only between these two. The final count of
        // all also fails if any status or param line was recorded.
        got.expect("search:" + HALL + ":127.0.0.1:8600");
        got.expect("search:" + BELL + ":127.0.0.1:8600");
        // TUTK devices don't answer a PPPP search, the drone only on its own AP
        assertEquals(2, got.all.size());
    }
}
