/*
 * Records, as text lines, the callbacks BridgeService forwards to the screens' interfaces, plus
 * camera parameter events, so tests can wait for a given report. Each kept callback formats one
 * line such as "status:did:type:param". The line goes both to the list all, which keeps everything
 * for assertions and error text, and to a queue that expect drains. start() resets the devices and
 * native connections, creates the service, and then registers the same recorder for all four
 * interfaces.
 */
package object.p2pwificam.clientActivity;

import com.fendavex.basecamera.ICamera;
import com.fendavex.basecamera.ICameraParamListener;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import object.p2pipcam.nativecaller.NativeCaller;
import standin.Devices;

/** Takes what BridgeService hands on (and a camera's status) as lines, for the PPPP tests. */
public class BridgeRecorder implements BridgeService.PlayInterface, BridgeService.IpcamClientInterface,
        BridgeService.AddCameraInterface, BridgeService.OpenLockInterface, ICameraParamListener {
    /**
     * A copy-on-write list, so the test thread can read or print it while callbacks append to it.
     */
    public final List<String> all = new CopyOnWriteArrayList<String>();
    /**
     * Consumed by expect: a line skipped there leaves the queue but stays in all.
     */
    private final LinkedBlockingQueue<String> q = new LinkedBlockingQueue<String>();

    /** Fresh stand-in devices, no connections, and a started BridgeService handing everything to a recorder. */
    public static BridgeRecorder start() {
        Devices.reset();
        NativeCaller.Free();
        Robolectric.buildService(BridgeService.class).create();
        BridgeRecorder r = new BridgeRecorder();
        BridgeService.setPlayInterface(r);
        BridgeService.setIpcamClientInterface(r);
        BridgeService.setAddCameraInterface(r);
        BridgeService.setOpenLockInterface(r);
        return r;
    }

    private void add(String line) {
        all.add(line);
        q.add(line);
    }

    /** Waits (5 s at most) for the next line starting with prefix, skipping others. */
    public String expect(String prefix) throws InterruptedException {
        // For example, a prefix that never appears costs about 5 s, in polls of at most 100 ms
        // each, and then fails with every line recorded so far.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            String s = q.poll(100, TimeUnit.MILLISECONDS);
            if (s != null && s.startsWith(prefix))
                return s;
        }
        throw new AssertionError("no " + prefix + " in " + all);
    }

    public void BSMsgNotifyData(String did, int type, int param) {
        add("status:" + did + ":" + type + ":" + param);
    }

    /**
     * Callbacks with empty bodies drop their data. Only status reports, search results and
     * parameter events become lines.
     */
    public void BSSnapshotNotify(String did, byte[] bImage, int len) {
    }

    public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {
    }

    public void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port) {
        add("search:" + strDeviceID + ":" + strIpAddr + ":" + port);
    }

    public void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int hue, int saturation, int flip) {
    }

    public void callBackVideoData(byte[] videobuf, int h264Data, int len, int width, int height) {
    }

    public void callBackMessageNotify(String did, int msgType, int param) {
    }

    public void callBackAudioData(byte[] pcm, int len) {
    }

    public void callBackH264Data(byte[] h264, int type, int size) {
    }

    public void callBackOpenLockParams(String did, byte[] data, int len) {
    }

    public void OnParam(ICamera camera, int type) {
        add("param:" + camera.getID() + ":" + type);
    }
}
