/*
 * Shows one camera's live video and sends it the user's commands. onCreate finds the camera in
 * CameraList by the "cameraid" extra, builds the GL surface and MyRender, adds a data listener and
 * starts the video. Frames arrive on the camera's thread and are passed one at a time through
 * mHandler to the UI thread, which keeps the frame for snapshots and hands it to MyRender.
 * onDestroy stops what was started, removes the listener and frees the renderer.
 */
package object.p2pwificam.clientActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.BaseCamera;
import com.fendavex.basecamera.ICamera;
import com.fendavex.basecamera.ICameraDataListener;
import com.fendavex.camera.CameraList;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import object.p2pipcam.nativecaller.NativeCaller;

/**
 * Live view of one camera (TUTK or PPPP alike, through its BaseCamera): video, listen, talk, PTZ,
 * resolution, quality and snapshot. The camera plays and records the sound itself.
 */
public class PlayActivity extends BaseActivity {
    private String strName = null;
    private String strDID = null;
    /**
     * Null if the id is not in CameraList; every later call on it would then throw, so the list
     * must already hold the camera.
     */
    private BaseCamera _camera;

    private MyRender myRender = null;
    private GLSurfaceView myGlSurfaceView = null;
    private View progressView = null;
    // the frame on screen, for the snapshot
    private byte[] videodata = null;
    /**
     * Set together with videodata on the UI thread; takePicture relies on the sizes matching that
     * array.
     */
    private int nVideoWidth = 0, nVideoHeight = 0;
    /**
     * Volatile because the camera's thread reads and clears it in showFrame while the UI thread
     * sets it in mHandler.
     */
    private volatile boolean bDisplayFinished = true;

    /**
     * These flags let the buttons toggle and let onDestroy stop only what is running.
     */
    private boolean bAudioStart = false;
    private boolean bTalkStart = false;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The reference is kept, not copied here. MyRender copies the planes, but the snapshot
            // reads this array.
            videodata = (byte[]) msg.obj;
            nVideoWidth = msg.arg1;
            nVideoHeight = msg.arg2;
            // Hides the loading view once the first frame arrives; later frames set it to GONE
            // again.
            progressView.setVisibility(View.GONE);
            myRender.writeSample(videodata, nVideoWidth, nVideoHeight);
            // Set only after writeSample, so showFrame accepts the next frame once this one has
            // reached the renderer.
            bDisplayFinished = true;
        }
    };

    private ICameraDataListener dataListener = new ICameraDataListener() {
        @Override
        public void OnVideoData(ICamera camera, byte[] data, int length, int width, int height) {
            // Runs on the camera's thread; showFrame decides whether the frame is passed on.
            showFrame(data, width, height);
        }

        // Encoded frames are ignored, because this screen draws only decoded YUV frames.
        @Override
        public void OnH264Data(ICamera camera, byte[] data, int len, int type) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the display from sleeping for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.play);
        // getDataFromOther must run first: it sets strName and _camera, which findView and the
        // calls below use.
        getDataFromOther();
        findView();
        // the list shows this camera's snapshot again when the screen closes
        setResult(2, new Intent().putExtra("did", strDID));
        // The listener is added before StartVideo so that the first frames are not missed.
        _camera.AddDataListener(dataListener);
        _camera.StartVideo();
    }

    private void getDataFromOther() {
        Intent in = getIntent();
        strName = in.getStringExtra("camera_name");
        strDID = in.getStringExtra("cameraid");
        _camera = CameraList.GetInstance().getCamera(strDID);
    }

    private void findView() {
        ((TextView) findViewById(R.id.live_view_title_text)).setText(strName);
        progressView = findViewById(R.id.progressLayout);
        myGlSurfaceView = (GLSurfaceView) findViewById(R.id.myhsurfaceview);
        myRender = new MyRender(myGlSurfaceView);
        // setRenderer starts the GL thread, which calls onSurfaceCreated once the surface exists.
        myGlSurfaceView.setRenderer(myRender);
    }

    /** The buttons of the layout (android:onClick). */
    public void onClick(View v) {
        // Ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.login_top_back:
                finish();
                break;
            case R.id.ptz_audio:
                // Each click flips the state and sends the matching start or stop.
                bAudioStart = !bAudioStart;
                if (bAudioStart)
                    _camera.StartAudio();
                else
                    _camera.StopAudio();
                break;
            case R.id.ptz_microphone:
                bTalkStart = !bTalkStart;
                if (bTalkStart)
                    _camera.StartTalk();
                else
                    _camera.StopTalk();
                break;
            // PTZ commands: 0 up, 2 down, 4 left, 6 right; the camera stops by itself
            case R.id.imgup:
                _camera.ptzControl(0);
                break;
            case R.id.imgdown:
                _camera.ptzControl(2);
                break;
            case R.id.imgleft:
                _camera.ptzControl(4);
                break;
            case R.id.imgright:
                _camera.ptzControl(6);
                break;
            // checked: sub stream (1), else main stream (0)
            case R.id.ptz_resolution:
                // The view is cast to CompoundButton, so ptz_resolution must be checkable. Its
                // state after the click picks the stream.
                _camera.setResolution(((CompoundButton) v).isChecked() ? 1 : 0);
                break;
            case R.id.ptz_resolution_h264_highest:
                // The five quality buttons send fixed values from 80 down to 0 in steps of 20.
                _camera.setVideoQuality(80);
                break;
            case R.id.ptz_resolution_h264_high:
                _camera.setVideoQuality(60);
                break;
            case R.id.ptz_resolution_h264_middle:
                _camera.setVideoQuality(40);
                break;
            case R.id.ptz_resolution_h264_low:
                _camera.setVideoQuality(20);
                break;
            case R.id.ptz_resolution_h264_lowest:
                _camera.setVideoQuality(0);
                break;
            case R.id.ptz_takepic:
                takePicture();
                break;
        }
    }

    /** Saves the frame on screen as the camera's picture in the list: ipcam/pic/<did>.jpg. */
    private void takePicture() {
        // Until a frame has been shown there is nothing to save, so only the failure toast
        // appears.
        if (videodata == null) {
            showToast(R.string.ptz_takepic_fail);
            return;
        }
        // RGB565 uses 2 bytes per pixel: 640x480 needs 614400 bytes, exactly what
        // copyPixelsFromBuffer reads for a bitmap of that size.
        byte[] rgb = new byte[nVideoWidth * nVideoHeight * 2];
        NativeCaller.YUV4202RGB565(videodata, rgb, nVideoWidth, nVideoHeight);
        Bitmap bmp = Bitmap.createBitmap(nVideoWidth, nVideoHeight, Bitmap.Config.RGB_565);
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rgb));
        File div = new File(Environment.getExternalStorageDirectory(), "ipcam/pic");
        // The result is not checked. If the folder is missing, the FileOutputStream below throws
        // and the catch shows the failure toast.
        div.mkdirs();
        try {
            // The name depends only on the camera id, so each snapshot replaces the previous one.
            FileOutputStream fos = new FileOutputStream(new File(div, strDID + ".jpg"));
            bmp.compress(CompressFormat.JPEG, 80, fos);
            fos.close();
            showToast(R.string.ptz_takepic_ok);
        } catch (Exception e) {
            showToast(R.string.ptz_takepic_fail);
        }
    }

    // one frame in flight: frames that come while one waits for the UI thread are dropped
    private void showFrame(byte[] yuv, int width, int height) {
        // Runs on the camera's thread. While a frame is waiting for the UI thread, new ones are
        // not posted.
        if (bDisplayFinished) {
            bDisplayFinished = false;
            // The width, height and frame go in arg1, arg2 and obj, the fields mHandler reads.
            mHandler.obtainMessage(1, width, height, yuv).sendToTarget();
        }
    }

    @Override
    protected void onDestroy() {
        // Audio and talk are stopped only if they are on. Video is always stopped, and the
        // listener is removed after it.
        if (bAudioStart)
            _camera.StopAudio();
        if (bTalkStart)
            _camera.StopTalk();
        _camera.StopVideo();
        _camera.RemoveDataListener(dataListener);
        // Queues the GL cleanup onto the renderer's thread before the activity is torn down.
        myRender.destroyShaders();
        super.onDestroy();
    }
}
