/*
 * Routes the native layer's reports to whichever screen is registered for them. onCreate adds one
 * static callback to NativeCaller, and each callback method forwards to the static interface
 * fields that screens fill through the setters, skipping any that are null. Each kind of report
 * has a single slot, so the last screen to register wins, and setting null stops delivery. Rings
 * are posted to a main-thread Handler, where ring brings up the call screen. SystemValue.ISRUN
 * follows whether the service is alive.
 */
package object.p2pwificam.clientActivity;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.fendavex.camera.CameraList;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.SystemValue;

/** Hands NativeCaller's reports on to the screens registered through the static setters. */
public class BridgeService extends Service {

    /** True while the service has the keyguard disabled through mKeyguardLock. */
    public static boolean lockFlag = false;
    /**
     * Created by the first ring that finds the phone locked. While it is non-null, later rings do
     * not create another lock.
     */
    public static KeyguardManager.KeyguardLock mKeyguardLock = null;

    /**
     * Each slot holds at most one listener: a new setter call replaces the old one, and null turns
     * that kind of report off.
     */
    private static PlayInterface playInterface;
    private static PlayBackInterface playBackInterface;
    private static IpcamClientInterface ipcamClientInterface;
    private static AddCameraInterface addCameraInterface;
    private static OpenLockInterface openLockInterface;

    // NativeCaller's reports, from its thread, handed on to the screens. One per process, as the
    // library keeps the context it was given.
    private static final NativeCaller.Callback reports = new NativeCaller.Callback() {
        @Override
        public void MsgNotify(String did, int type, int param) {
            // Status messages go to all three listener kinds, so the list, live view and playback
            // screens all see the same did, type and param. They are called on the reporting
            // thread, so a listener must hop to the UI thread itself before touching views.
            if (ipcamClientInterface != null)
                ipcamClientInterface.BSMsgNotifyData(did, type, param);
            if (playInterface != null)
                playInterface.callBackMessageNotify(did, type, param);
            if (playBackInterface != null)
                playBackInterface.callBackMessageNotify(did, type, param);
        }

        @Override
        public void SearchResult(int type, String mac, String name, String did, String ip, int port) {
            // Search hits go only to the add-camera screen. If none is registered, they are
            // dropped.
            if (addCameraInterface != null)
                addCameraInterface.callBackSearchResultData(type, mac, name, did, ip, port);
        }

        @Override
        public void CameraParams(String did, int resolution, int brightness, int contrast, int hue,
                int saturation, int flip) {
            if (playInterface != null)
                playInterface.callBackCameraParamNotify(did, resolution, brightness, contrast, hue,
                        saturation, flip);
        }

        @Override
        public void UserParams(String did, String user1, String pwd1, String user2, String pwd2,
                String user3, String pwd3) {
            if (ipcamClientInterface != null)
                ipcamClientInterface.callBackUserParams(did, user1, pwd1, user2, pwd2, user3, pwd3);
        }

        @Override
        public void VideoData(String did, byte[] buf, int h264, int len, int width, int height) {
            // The did is not passed on, so the live view cannot tell which camera a frame came
            // from.
            if (playInterface != null)
                playInterface.callBackVideoData(buf, h264, len, width, height);
        }

        @Override
        public void H264Data(String did, byte[] data, int type, int size) {
            if (playInterface != null)
                playInterface.callBackH264Data(data, type, size);
        }

        @Override
        public void AudioData(String did, byte[] pcm, int len) {
            if (playInterface != null)
                playInterface.callBackAudioData(pcm, len);
        }

        // Doorbell data goes only to the lock screen, with the did and raw bytes unchanged.
        @Override
        public void DoorBellData(String did, byte[] data, int len) {
            if (openLockInterface != null)
                openLockInterface.callBackOpenLockParams(did, data, len);
        }

        @Override
        public void Ring(String did) {
            // Rings are posted rather than handled here because ring starts an activity and uses
            // system services. ringHandler is null until onCreate has run, and a ring before that
            // is dropped.
            if (ringHandler != null)
                ringHandler.obtainMessage(0, did).sendToTarget();
        }
    };

    // rings, on the UI thread
    private static Handler ringHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // The callback is added before ringHandler exists, so a Ring arriving in between finds it
        // null and is skipped.
        NativeCaller.AddCallback(reports);
        // Created in onCreate, which runs on the main thread, so the handler binds to the main
        // looper and handleMessage runs there.
        ringHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is the did that Ring put in obtainMessage(0, did).
                ring((String) msg.obj);
            }
        };
        // ISRUN is set true here and false in onDestroy, so it tracks whether the service exists.
        SystemValue.ISRUN = true;
    }

    @Override
    public void onDestroy() {
        SystemValue.ISRUN = false;
        super.onDestroy();
    }

    /** A bell of the list rings: its call screen, over the lock screen, the screen turned on. */
    private void ring(String did) {
        // "activity" is true while a call screen is up
        if (CameraList.GetInstance().getCamera(did) == null
                || getSharedPreferences("isFirst", MODE_PRIVATE).getBoolean("activity", false))
            return;
        // The keyguard is disabled only when the phone is locked and no lock from an earlier ring
        // is still held.
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (km.isKeyguardLocked() && mKeyguardLock == null) {
            mKeyguardLock = km.newKeyguardLock("doorbell");
            mKeyguardLock.disableKeyguard();
            lockFlag = true;
        }
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on. The 10000 ms timeout
        // releases it by itself, so no release call follows.
        pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "doorbell:ring")
                .acquire(10000);
        Intent in = new Intent(this, CallVideoActivity.class);
        in.putExtra("cameraid", did);
        in.putExtra("play_type", 1);
        // NEW_TASK is required because a Service has no task of its own to start the activity in.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }

    public static void setPlayInterface(PlayInterface pi) {
        playInterface = pi;
    }

    public static void setPlayBackInterface(PlayBackInterface pi) {
        playBackInterface = pi;
    }

    public static void setIpcamClientInterface(IpcamClientInterface ipcInterface) {
        ipcamClientInterface = ipcInterface;
    }

    public static void setAddCameraInterface(AddCameraInterface aci) {
        addCameraInterface = aci;
    }

    public static void setOpenLockInterface(OpenLockInterface oli) {
        openLockInterface = oli;
    }

    /** Live video, audio and camera parameters. */
    public interface PlayInterface {
        void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast,
                int hue, int saturation, int flip);

        /** h264Data 1: YUV frame for MyRender, else an encoded picture. */
        void callBackVideoData(byte[] videobuf, int h264Data, int len, int width, int height);

        /** msgType 0: status, 2: stream codec type. */
        void callBackMessageNotify(String did, int msgType, int param);

        void callBackAudioData(byte[] pcm, int len);

        void callBackH264Data(byte[] h264, int type, int size);
    }

    /** Recorded video played back from the device. */
    public interface PlayBackInterface {
        void callBackPlaybackVideoData(byte[] videobuf, int h264Data, int len, int width,
                int height, int time);

        void callBackAudioData(byte[] pcm, int len);

        void callBackMessageNotify(String did, int msgType, int param);
    }

    /** Camera list: status, snapshots and user settings. */
    public interface IpcamClientInterface {
        /** type 0: status (param 2 online), type 1: p2p mode. */
        void BSMsgNotifyData(String did, int type, int param);

        void BSSnapshotNotify(String did, byte[] bImage, int len);

        void callBackUserParams(String did, String user1, String pwd1, String user2,
                String pwd2, String user3, String pwd3);
    }

    /** One LAN search hit. */
    public interface AddCameraInterface {
        void callBackSearchResultData(int cameraType, String strMac, String strName,
                String strDeviceID, String strIpAddr, int port);
    }

    /** Doorbell lock replies: bytes 0-3 command, 4-7 return code. */
    public interface OpenLockInterface {
        void callBackOpenLockParams(String did, byte[] data, int len);
    }
}
