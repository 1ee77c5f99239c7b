package object.p2pwificam.clientActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendavex.ppcs.PPCSCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import object.p2pipcam.bean.LockBean;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.SystemValue;
import standin.Devices;

/** The SDK's reports reach the screens' interfaces through BridgeService, from the stand-in PPPP devices. */
@RunWith(RobolectricTestRunner.class)
public class BridgeServiceTest {
    private static final String HALL = "EVCM-000001-ABCDE", BELL = "BELL-000001-ABCDE";
    private BridgeRecorder got;
    private PPCSCamera cam;

    @Before
    public void setUp() {
        got = BridgeRecorder.start();
    }

    @After
    public void tearDown() {
        if (cam != null)
            cam.Stop();
    }

    private void online(String did, String user, String pwd) throws Exception {
        cam = new PPCSCamera("Cam", did, user, pwd);
        cam.Start();
        got.expect("status:" + did + ":0:2");
    }

    @Test
    public void searchReportsEachPPPPDevice() throws Exception {
        assertTrue(SystemValue.ISRUN);
        NativeCaller.StartSearch(8600, "admin");
        got.expect("search:" + HALL + ":127.0.0.1:8600");
        got.expect("search:" + BELL + ":127.0.0.1:8600");
        got.expect("search:PPCS-000000-MYGXJ:127.0.0.1:8600");
        // TUTK devices don't answer a PPPP search
        assertEquals(3, got.all.size());
    }

    @Test
    public void brightnessChangeComesBackChanged() throws Exception {
        online(HALL, "admin", "123456");
        NativeCaller.PPPPGetSystemParams(HALL, 2);
        got.expect("params:" + HALL + ":128:128");
        NativeCaller.PPPPCameraControl(HALL, 1, 200);
        got.expect("params:" + HALL + ":200:128");
        NativeCaller.PPPPGetSystemParams(HALL, 2);
        got.expect("params:" + HALL + ":200:128");
        assertEquals(200, Devices.get(HALL).brightness);
    }

    // a lock command as SettingOpenLockActivity builds it: command, length 40, payload
    private static byte[] lockCmd(int cmd, LockBean bean) {
        byte[] ret = new byte[48];
        System.arraycopy(LockBean.intToByteArray_Little(cmd), 0, ret, 0, 4);
        System.arraycopy(LockBean.intToByteArray_Little(40), 0, ret, 4, 4);
        if (bean != null)
            System.arraycopy(bean.arrary(), 0, ret, 8, 40);
        return ret;
    }

    @Test
    public void doorBellLockCommandsAreAnswered() throws Exception {
        // a bell takes the phone's user name; its password is checked
        online(BELL, "phone1", "admin");
        NativeCaller.DoorBellCmd(BELL, lockCmd(0x10000326, null), 48);
        got.expect("lock:" + BELL + ":268436262:0:5");
        LockBean bean = new LockBean();
        bean.setCmd(1);
        bean.setOldLockPwd("000000");
        bean.setNewLockPwd("654321");
        bean.setOpenLockTime(3);
        NativeCaller.DoorBellCmd(BELL, lockCmd(806, bean), 48);
        got.expect("lock:" + BELL + ":806:2:5");
        bean.setOldLockPwd("123456");
        NativeCaller.DoorBellCmd(BELL, lockCmd(806, bean), 48);
        got.expect("lock:" + BELL + ":806:0:3");
        assertEquals("654321", Devices.get(BELL).lockPassword);
        NativeCaller.DoorBellCmd(BELL, lockCmd(0x10000326, null), 48);
        got.expect("lock:" + BELL + ":268436262:0:3");
    }
}
