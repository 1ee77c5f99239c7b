/*
 * Runs a full-screen landscape screen that joins a camera's own Wi-Fi access point, finds the
 * camera, plays its video and drives snapshot, recording and picture settings. Two background
 * threads share plain fields with the UI thread. ThreadConnect keeps the phone on the device AP
 * and searches for the camera, then posts to handler, which restarts the camera. StatusThread
 * wakes once a second to poll storage, follow the camera's recording state and hide idle controls.
 * BridgeService callbacks store values or post messages to handler, mHandler and viewHandler,
 * which do the view work. The setup panel edits pending nCur* values that reach the camera at once
 * but are copied into the saved n* fields only on save, and clearing _connectRun ends both loops.
 */
package object.p2pwificam.clientActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.ScanResult;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.CameraSearchInfo;
import com.fendavex.basecamera.ICamera;
import com.fendavex.basecamera.ICameraSearchListener;
import com.fendavex.bean.DateBean;
import com.fendavex.camera.CameraList;
import com.fendavex.common.CamUtils;
import com.fendavex.common.EV_NetInfo;
import com.fendavex.common.WifiUtils;
import com.fendavex.ppcs.PPCSCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import object.p2pipcam.bean.LockBean;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.DataBaseHelper;

/**
 * Implements the BridgeService callback interfaces; onCreate registers this instance for play,
 * lock and client callbacks, so they start arriving only after that point.
 */
public class DronePlayActivity extends BaseActivity implements OnClickListener,
        GestureDetector.OnDoubleTapListener,
        BridgeService.PlayInterface, BridgeService.OpenLockInterface, BridgeService.IpcamClientInterface,
        View.OnTouchListener {

    private static final String LOG_TAG = "Drone";
    private static final int AUDIO_BUFFER_START_CODE = 0x00FF00FF;

    /**
     * Static so getCamera can hand the camera to other screens without an instance; onCreate sets
     * it back to null so each new screen starts with a fresh search.
     */
    private static PPCSCamera _camera = null;
    private SurfaceView playSurface = null;
    private SurfaceHolder playHolder = null;

    private ImageView videoView;

    /**
     * Latest frame from callBackVideoData, read by mHandler; it is the callback's own array, not a
     * copy, and handler message 1 clears it when the camera restarts.
     */
    private byte[] videodata = null;

    /**
     * Size of the last H.264 frame, used by mHandler to keep the aspect ratio in portrait; both go
     * back to 0 when handler message 1 restarts the camera.
     */
    private int nVideoWidth = 0;
    private int nVideoHeight = 0;

    private Bitmap mBmp;
    private EV_NetInfo _camInfo;
    private View progressView = null;

    private PopupWindow mPopupWindowProgress;
    private PopupWindow resolutionPopWindow;

    /**
     * True while the progress view is showing; setViewVisible clears it on the first frame,
     * handler message 9 sets it again, and quit only leaves the screen once it is false.
     */
    private boolean bProgress = true;
    private boolean bInitCameraParam = false;
    /**
     * Set by quit; from then on callBackMessageNotify returns at once and ignores every message.
     */
    private boolean bManualExit = false;

    private String WiFiName;

    private SharedPreferences preference;
    private String strName = null;
    private String strDID = null;

    private int streamType = 3;
    private DataBaseHelper helper;
    private LinearLayout ptzPlatform;

    private SoundPool _soundPool;
    private WifiUtils _wifiUtils;
    /**
     * Gate between callBackVideoData and mHandler so only one frame is in flight: a frame that
     * arrives while it is false is dropped, not queued, so display lag cannot build up.
     */
    private boolean bDisplayFinished = true;

    private surfaceCallback videoCallback = new surfaceCallback();
    /**
     * Frame counter kept in 0..99 by mHandler.
     */
    private int nPlayCount = 0;
    private int nP2PMode = 1;
    private int playType = 0;

    private boolean bTimeoutStarted = false;
    /**
     * Seconds left in the timeoutHandle countdown, one tick per second.
     */
    private int nTimeoutRemain = 180;
    private Animation dismissAnim;

    private Animation showAnim;

    private boolean isTakeVideo = false;
    /**
     * Counts nTimeoutRemain down by re-posting itself every second; when it reaches 0 it stops
     * re-posting and shows the time-out toast once, unless the screen is exiting. Example: started
     * with 180, the toast appears after about three minutes.
     */
    private Handler timeoutHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (nTimeoutRemain > 0) {
                nTimeoutRemain--;
                Message msgMessage = new Message();
                timeoutHandle.sendMessageDelayed(msgMessage, 1000);
            } else if (!isExit) {
                Toast.makeText(getApplicationContext(),
                        R.string.p2p_view_time_out, Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Control codes passed to NativeCaller.PPPPCameraControl by the sliders, the setup rollback
     * and reset.
     */
    private final int BRIGHT = 1;
    private final int CONTRAST = 2;

    private boolean isExit = false;
    private boolean isH264 = false;
    private boolean restart = false;
    private int isTypeI = 0;
    private boolean isT = false;
    private boolean isstart = false;

    /**
     * Saved picture settings, taken from callBackCameraParamNotify or committed in setup; rollback
     * and isModify compare against them.
     */
    private int nBrightness = 0;
    private int nContrast = 0;
    private int nFlip = 0;
    private int nRotate = 0;
    /**
     * Pending settings while the setup panel is open; show_setup_view seeds them from the saved
     * values, and the buttons and sliders change them and send them to the camera at once.
     */
    private int nCurBrightness = 0;
    private int nCurContrast = 0;
    private int nCurRotate = 0;
    private int nCurDateCode = 0;
    private boolean isModified = false;
    /**
     * True only when setup opened while connected with the camera's plane parameters loaded;
     * without it isModify returns false, so leaving setup never offers to save.
     */
    private boolean paramCanSave = false;
    private ImageView imgViewRecord = null;
    private ImageView imgViewSnap = null;
    private ImageView imgViewOpenLock = null;
    private LinkedList<byte[]> h264JpegVideoData = null;
    private LinkedList<Integer> IorP = null;

    private View control_layout = null;
    private ImageButton snap_sel_local = null;
    private ImageButton snap_sel_card = null;
    private ImageButton drone_snap = null;
    private ImageButton record_sel_local = null;
    private ImageButton record_sel_card = null;
    private ImageButton drone_record = null;
    private ImageButton gallery_sel_local = null;
    private ImageButton gallery_sel_card = null;
    private ImageButton drone_gallery = null;
    private ImageButton drone_setup = null;
    private ImageButton drone_do = null;
    private ImageButton drone_return = null;

    private ImageButton drone_save = null;
    private EditText edit_wifi_name = null;
    private SeekBar brightseekBar = null;
    private SeekBar contrastseekBar = null;
    private ImageButton drone_view_rotate_on = null;
    private ImageButton drone_view_rotate_off = null;
    private ImageButton drone_date_code_on = null;
    private ImageButton drone_date_code_off = null;
    private Button drone_reset = null;

    private ImageButton button_sel = null;

    private View vedioview = null;
    private View record_show_layout = null;
    private View setup_show_layout = null;
    private View no_sd_layout = null;
    private ImageButton drone_record_show = null;
    private TextView drone_record_text = null;

    /**
     * Whether control_layout is meant to be visible; taps and handler message 10 flip it together
     * with the slide animations.
     */
    private boolean control_show = true;
    private boolean sel_gallery = false;
    /**
     * Set when a start is requested and cleared on stop; is_record below is what StatusThread last
     * saw from the camera and is what drives the record overlay.
     */
    private boolean is_recording = false;
    private int start_record_count = 0;
    private boolean is_record = false;

    /**
     * Holds one of the RECORD_STATE_* values: the record button moves STOP to STARTING,
     * StatusThread moves STARTING to START once the camera reports recording and anything to STOP
     * once it stops, and the overlay stop button sets STOPPING.
     */
    private int record_state = 0;

    private static final int RECORD_STATE_STOP = 0;
    private static final int RECORD_STATE_STARTING = 1;
    private static final int RECORD_STATE_START = 2;
    private static final int RECORD_STATE_STOPPING = 3;
    /**
     * While true, onTouch ignores taps so touches on the video cannot toggle controls under the
     * setup panel.
     */
    private boolean setup_is_show = false;

    /**
     * SSID of the device AP. It stays null until searchDeviceWifiAP picks one by prefix and
     * signal; handler message 1 sets it to the current SSID on each camera restart, and saving a
     * new name sets it to the new AP name.
     */
    private String _dev_ssid = null;
    /**
     * SSID prefixes that mark a device AP, loaded from resources in onCreate.
     */
    private String[] wifi_ap_prefixs;

    private boolean bGetCameraParamsThreadRunning = false;

    /**
     * Passes of StatusThread left before the controls hide; each pass decrements it and posts
     * handler message 10 on reaching 0, and 0 itself means no hide is pending. Example: a tap that
     * shows the controls sets 5, hiding them about five seconds later.
     */
    private int _control_idle_count = 0;
    /**
     * Set by BSMsgNotifyData when status param 2 arrives and cleared by handler message 13;
     * connectDevice only searches while it is false.
     */
    private boolean _isConnected = false;
    /**
     * Shared run flag for ThreadConnect and StatusThread; each thread sets it true when it starts,
     * and clearing it ends both loops at their next check.
     */
    private boolean _connectRun = false;

    private int _connect_count = 0;
    /**
     * Set to 2 when the no-storage warning shows; StatusThread counts it down each pass and hides
     * the warning at 0, so the warning lasts about two seconds.
     */
    private int no_sd_show_count = 0;
    /**
     * These start 4 s in the past so the first back press, record or snap is never held back by
     * the 2 s and 3 s windows they are checked against.
     */
    private long lastBackKeyTimeStamp = System.currentTimeMillis() - 4000;
    private long lastRecordTime = System.currentTimeMillis() - 4000;
    private long lastSnapTime = System.currentTimeMillis() - 4000;

    /**
     * Any key first closes the open popups. A first back press only shows the exit hint; a second
     * one within 2 s clears _connectRun, which stops the connect and status loops, and finishes the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mPopupWindowProgress != null) {
            if (mPopupWindowProgress.isShowing()) {
                mPopupWindowProgress.dismiss();
            }
        }
        if (resolutionPopWindow != null) {
            if (resolutionPopWindow.isShowing()) {
                resolutionPopWindow.dismiss();
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackKeyTimeStamp > 2000) {
                Toast.makeText(this, getText(R.string.txtExitInfo),
                        Toast.LENGTH_SHORT).show();
                lastBackKeyTimeStamp = System.currentTimeMillis();
                return true;

            } else {
                _connectRun = false;
                finish();
            }
        }
        // Other keys, and the back press that confirmed the exit, go on to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks before leaving; OK finishes with the slide-out transition and Cancel only closes the
     * dialog.
     */
    public void showSureDialogPlay(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.exit_play_show);
        builder.setPositiveButton(R.string.str_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                        overridePendingTransition(R.anim.out_to_right,
                                R.anim.in_from_left);
                    }
                });
        builder.setNegativeButton(R.string.str_cancel, null);
        builder.show();
    }

    /**
     * Starts the timeoutHandle countdown once; bTimeoutStarted keeps repeat calls from stacking
     * several one-second chains that would count down faster.
     */
    private void startTimeout() {
        if (!bTimeoutStarted) {
            Message msgMessage = new Message();
            timeoutHandle.sendMessageDelayed(msgMessage, 1000);
            bTimeoutStarted = true;
        }
    }

    /**
     * Runs on the first frame after each progress phase: hides the progress view and requests the
     * camera parameters through getCameraParams; bProgress makes it run once per phase.
     */
    private void setViewVisible() {
        if (bProgress) {
            bProgress = false;
            progressView.setVisibility(View.INVISIBLE);
            getCameraParams();
        }
    }

    /**
     * Codec type last reported by callBackMessageNotify with msgType 2.
     */
    private int nStreamCodecType;
    private Handler msgStreamCodecHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Runs on the UI thread for frames queued by callBackVideoData: 1 is an H.264 frame with a
     * known size, 2 is any other frame. Both hide the progress view on the first frame, and both
     * release bDisplayFinished.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 || msg.what == 2) {
                setViewVisible();
            }
            switch (msg.what) {
                case 1: {
                    int width = getWindowManager().getDefaultDisplay()
                            .getWidth();
                    int height = getWindowManager().getDefaultDisplay()
                            .getHeight();
                    // Portrait fills the width and scales the height by the frame's aspect ratio;
                    // landscape fills the screen. Example: a 1280x720 frame on a 1080 px wide
                    // portrait screen gives s = 0.5625 and a 1080x607 view.
                    float s = (float) (nVideoHeight * 1.0 / nVideoWidth);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                width, (int) (width * s));
                        lp.gravity = Gravity.CENTER;
                        myGlSurfaceView.setLayoutParams(lp);
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                width, height);
                        lp.gravity = Gravity.CENTER;
                        myGlSurfaceView.setLayoutParams(lp);
                    }

                    // The frame is handed to the renderer only after the view size is set for it.
                    myRender.writeSample(videodata, nVideoWidth,
                            nVideoHeight);
                    break;
                }
                default:
                    break;
            }
            switch (msg.what) {
                case 1:
                case 2:
                    // Lets callBackVideoData accept the next frame. Without this, every frame
                    // after the first would be dropped.
                    bDisplayFinished = true;
                    // Kept below 100 so the counter can never overflow.
                    nPlayCount++;
                    if (nPlayCount >= 100) {
                        nPlayCount = 0;
                    }

                    break;

            }

        }
    };

    /**
     * Called on the UI thread each StatusThread pass while the camera records: swaps the record
     * icon between two images to make it blink and refreshes the text with the camera's record
     * text; it does nothing while is_record is false.
     */
    private void updateRecState() {
        if (is_record == false) {
            Log.i(LOG_TAG, String.format("updateRecState is not record"));
            return;
        }
        if (is_record_show) {
            drone_record_show.setImageResource(R.drawable.drone_record);
            is_record_show = false;
        } else {
            drone_record_show.setImageResource(R.drawable.drone_record_hide);
            is_record_show = true;
        }
        drone_record_text.setText(_camera.getRecordText());
    }

    /**
     * Set while a save thread runs so takePicture starts at most one at a time; savePicToSDcard
     * clears it in finally.
     */
    private boolean isPictSave = false;

    /**
     * Saves on a new thread so file and database work stay off the caller's thread; a call made
     * while a save is running is dropped, not queued.
     */
    private void takePicture(Bitmap bmp) {
        if (isPictSave == false) {
            isPictSave = true;
            new Thread() {
                public void run() {
                    savePicToSDcard(bmp);
                }
            }.start();
        }
    }

    /**
     * Numbers the picture by how many rows the database already has for this device and minute, so
     * the n-th picture in a minute gets serial n. Example: two earlier pictures in the same minute
     * give seri 3. It writes a quality-100 JPEG and reports success or failure with a toast on the
     * UI thread.
     */
    private synchronized void savePicToSDcard(Bitmap bmp) {

        String strDate = getStrDate();
        Cursor cursor = helper.queryVideoOrPictureByDate(strDID, strDate,
                "picture");
        int seri = cursor.getCount() + 1;
        FileOutputStream fos = null;
        File file = null;
        File div = null;
        try {

            // Pictures go under IPcamer/pic in external storage; mkdirs creates any missing parent
            // folders.
            div = new File(Environment.getExternalStorageDirectory(),
                    "IPcamer/pic");

            if (!div.exists()) {

                div.mkdirs();

            }

            // The name packs date, device ID and serial between fixed '_=', '!' and '_'
            // separators.
            file = new File(div, strDate + "_" + "=" + strDID + "!" + seri
                    + "_" + ".jpg");

            fos = new FileOutputStream(file);

            if (fos != null) {

                // The database row and the success toast follow only a successful compress; on a
                // false return the file stays, with no row and no toast.
                if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {

                    fos.flush();

                    helper.createVideoOrPic(strDID, file.getAbsolutePath(),
                            "picture", strDate);

                    runOnUiThread(new Runnable() {
                        public void run() {

                            Toast.makeText(
                                    DronePlayActivity.this,
                                    getResources().getString(
                                            R.string.ptz_takepic_ok),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }

        } catch (Exception e) {


            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(
                            DronePlayActivity.this,
                            getResources().getString(R.string.ptz_takepic_fail),
                            Toast.LENGTH_SHORT).show();
                }
            });

            Log.d("tag", "exception:" + e.getMessage());
            e.printStackTrace();
        } finally {

            // Cleared on every path, failure included, so later snapshots are never blocked.
            isPictSave = false;
            if (fos != null) {

                try {
                    fos.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Minute resolution in the default time zone, so every picture taken within one minute shares
     * this string and is told apart by its serial.
     */
    private String getStrDate() {
        Date d = new Date();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd_HH_mm");
        return f.format(d);
    }

    /**
     * Requests system parameters for strDID through the native layer; skipped while strDID is
     * empty, which it is until connectDevice finds the camera.
     */
    private void getCameraParams() {
        Log.v(LOG_TAG, "strDID  === " + strDID);
        if (TextUtils.isEmpty(strDID)) {
            Log.v(LOG_TAG, "strDID  is Empty ");
            return;
        }
        NativeCaller.PPPPGetSystemParams(strDID, 2);
    }

    /**
     * Written by the search listener and read by connectDevice after its 2 s wait.
     */
    protected boolean findCamera = false;
    /**
     * UI-thread messages: 1 restarts the camera, 2 starts video once connected, 9 shows the
     * progress view, 10 hides the controls, 11 asks for parameters again, 12 schedules 13 after 4
     * s, and 13 stops the camera and marks it disconnected.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                if (_camera != null) {
                    // The current SSID becomes the device AP that searchDeviceWifi rejoins later;
                    // clearing the frame state makes the next stream size the view afresh.
                    _dev_ssid = _wifiUtils.getCurrentSSID();
                    videodata = null;
                    nVideoWidth = 0;
                    nVideoHeight = 0;
                    // Stop comes before Start so every restart opens a new session rather than
                    // adding to an old one.
                    _camera.Stop();
                    Log.i(LOG_TAG, String.format("Camer Start...%s", _dev_ssid));
                    _camera.Start();
                }
            }
            if (msg.what == 2) {
                if (_camera != null) {
                    Log.i(LOG_TAG, String.format("Camer StartVideo..."));
                    _camera.StartVideo();
                    _camera.setVideoQuality(30);
                    getCameraParams();

                    // Queries storage, then pushes the phone clock to the camera: now in seconds
                    // since the epoch and tz as the raw offset in seconds with NTP off. Example: a
                    // zone at UTC+8 gives tz = 28800; getRawOffset leaves out daylight saving.
                    _camera.querystorageState(null);
                    DateBean dateBean = new DateBean();
                    TimeZone timeZone = TimeZone.getDefault();
                    int tz = timeZone.getRawOffset() / 1000;
                    Calendar calendar = Calendar.getInstance();
                    int now = (int) (calendar.getTimeInMillis() / 1000);
                    Log.d("tag", "tz:" + tz);
                    Log.d("tag", "tz:" + now);
                    dateBean.setNow(now);
                    dateBean.setTz(tz);
                    dateBean.setNtp_enable(0);
                    dateBean.setNtp_ser("");

                    _camera.setTimeParam(dateBean,
                            new ICamera.IRespondListener() {

                                @Override
                                public void OnRespondResult(ICamera camera,
                                                            int what, int result) {

                                }
                            });
                }

            }
            // Sent when the connection reports status 4; bProgress set again lets the next frame
            // run setViewVisible once more.
            if (msg.what == 9) {
                bProgress = true;
                progressView.setVisibility(View.VISIBLE);
            }

            // Posted by StatusThread when _control_idle_count reaches 0; a tap can hide the
            // controls first, and then control_show is already false and nothing happens.
            if (msg.what == 10) {
                if (control_show == true) {
                    control_layout.startAnimation(dismissAnim);
                    control_layout.setVisibility(View.GONE);
                    control_show = false;
                    _control_idle_count = 0;
                }
            }
            if (msg.what == 11) {
                getCameraParams();
            }

            // Waits 4 s through message 13; _camera is checked again when 13 arrives.
            if (msg.what == 12) {
                if (_camera != null) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            handler.sendEmptyMessage(13);
                        }
                    }, 4000);
                }

            }

            // Clearing _isConnected lets connectDevice search for the camera again once its idle
            // passes run out.
            if (msg.what == 13) {
                if (_camera != null) {
                    Log.i(LOG_TAG, "Camera Stop");
                    _camera.Stop();
                    _isConnected = false;
                }
            }
        }
    };

    /**
     * 初始化组件
     */
    private void findView() {
        progressView = findViewById(R.id.progressLayout);
        playSurface = (SurfaceView) findViewById(R.id.playSurface);
        playSurface.setBackgroundColor(Color.BLACK);
        control_layout = findViewById(R.id.control_layout);
        snap_sel_local = (ImageButton) findViewById(R.id.snap_sel_local);
        snap_sel_card = (ImageButton) findViewById(R.id.snap_sel_card);
        drone_snap = (ImageButton) findViewById(R.id.drone_snap);
        record_sel_local = (ImageButton) findViewById(R.id.record_sel_local);
        record_sel_card = (ImageButton) findViewById(R.id.record_sel_card);
        drone_record = (ImageButton) findViewById(R.id.drone_record);

        gallery_sel_local = (ImageButton) findViewById(R.id.gallery_sel_local);
        gallery_sel_card = (ImageButton) findViewById(R.id.gallery_sel_card);
        drone_gallery = (ImageButton) findViewById(R.id.drone_gallery);
        drone_setup = (ImageButton) findViewById(R.id.drone_setup);
        drone_do = (ImageButton) findViewById(R.id.drone_do);
        drone_return = (ImageButton) findViewById(R.id.drone_return);

        record_show_layout = findViewById(R.id.record_show_layout);
        vedioview = findViewById(R.id.vedioview);

        setup_show_layout = findViewById(R.id.setup_show_layout);
        drone_save = (ImageButton) findViewById(R.id.drone_save);
        edit_wifi_name = (EditText) findViewById(R.id.edit_wifi_name);

        brightseekBar = (SeekBar) findViewById(R.id.brightseekBar);
        contrastseekBar = (SeekBar) findViewById(R.id.contrastseekBar);

        drone_view_rotate_on = (ImageButton) findViewById(R.id.drone_view_rotate_on);
        drone_view_rotate_off = (ImageButton) findViewById(R.id.drone_view_rotate_off);

        drone_date_code_on = (ImageButton) findViewById(R.id.drone_date_code_on);
        drone_date_code_off = (ImageButton) findViewById(R.id.drone_date_code_off);

        drone_reset = (Button) findViewById(R.id.drone_reset);

        drone_record_show = (ImageButton) findViewById(R.id.drone_record_show);
        drone_record_text = (TextView) findViewById(R.id.drone_record_text);

        no_sd_layout = findViewById(R.id.no_sd_layout);

        // Video is drawn on the GL surface through MyRender; playSurface stays black and only
        // takes the touches that toggle the controls.
        myGlSurfaceView = (GLSurfaceView) findViewById(R.id.myhsurfaceview);
        myRender = new MyRender(myGlSurfaceView);
        myGlSurfaceView.setRenderer(myRender);

        // Controls start visible; onCreate sets a 3-pass idle count so StatusThread hides them
        // soon after launch.
        control_layout.setVisibility(View.VISIBLE);

        // Each local/card pair starts hidden; onSelectClick swaps the two buttons of a pair.
        snap_sel_local.setVisibility(View.GONE);
        snap_sel_card.setVisibility(View.GONE);

        record_sel_local.setVisibility(View.GONE);
        record_sel_card.setVisibility(View.GONE);


        gallery_sel_local.setVisibility(View.GONE);
        gallery_sel_card.setVisibility(View.GONE);
        drone_do.setVisibility(View.GONE);

        record_show_layout.setVisibility(View.GONE);
        setup_show_layout.setVisibility(View.GONE);

        // Action buttons share onControlClick, which switches on the view ID.
        drone_snap.setOnClickListener(onControlClick);
        drone_record.setOnClickListener(onControlClick);
        drone_gallery.setOnClickListener(onControlClick);
        drone_setup.setOnClickListener(onControlClick);
        drone_record_show.setOnClickListener(onControlClick);

        // Storage selector buttons share onSelectClick.
        snap_sel_local.setOnClickListener(onSelectClick);
        snap_sel_card.setOnClickListener(onSelectClick);

        record_sel_local.setOnClickListener(onSelectClick);
        record_sel_card.setOnClickListener(onSelectClick);

        gallery_sel_local.setOnClickListener(onSelectClick);
        gallery_sel_card.setOnClickListener(onSelectClick);

    }

    /**
     * The button must sit in a LinearLayout, since its layout params are cast to that type.
     */
    private void setButtonHeight(ImageButton button, int h) {
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) button
                .getLayoutParams();
        linearParams.height = h;
        button.setLayoutParams(linearParams);
    }

    @SuppressLint("ServiceCast")
    private void InitParams() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        int i = (heightPixels - 6) / 4;
    }

    private class surfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }

    }

    /**
     * seek_* hold the latest slider positions and seek_Time the time of the last send, for the
     * once-a-second limit while dragging.
     */
    private int seek_brightness = 0;
    private int seek_contrast = 0;
    private long seek_Time = System.currentTimeMillis();
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            // Send to the camera at most once per second while dragging
            long t = System.currentTimeMillis();
            // Example: moves 0.3 s and 0.8 s after the touch only update seek_*; the move at 1.2 s
            // is sent and starts a new one-second window.
            boolean m = false;
            if (t - seek_Time > 1000) {
                Log.v(LOG_TAG, String.format("onProgressChanged %d -> %d",
                        seek_Time, t));
                m = true;
                seek_Time = t;
            }

            if (seekBar.getId() == R.id.brightseekBar) {
                seek_brightness = progress;
                if (m) {
                    nCurBrightness = progress;
                    NativeCaller.PPPPCameraControl(strDID, BRIGHT,
                            progress);
                }

            }
            if (seekBar.getId() == R.id.contrastseekBar) {
                seek_contrast = progress;
                if (m) {
                    nCurContrast = progress;
                    NativeCaller.PPPPCameraControl(strDID, CONTRAST,
                            progress);
                }
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            // Seeds the positions with the applied values so onStopTrackingTouch sends only a
            // value that really changed.
            seek_brightness = nCurBrightness;
            seek_contrast = nCurContrast;
            seek_Time = System.currentTimeMillis();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Sends the release position if the limit held it back, so the camera always ends on
            // where the slider was let go; a slider that was not moved still equals its applied
            // value and is not sent.
            if (seek_brightness != nCurBrightness) {
                nCurBrightness = seek_brightness;
                NativeCaller.PPPPCameraControl(strDID, BRIGHT,
                        nCurBrightness);
            }

            if (seek_contrast != nCurContrast) {
                nCurContrast = seek_contrast;
                NativeCaller.PPPPCameraControl(strDID, CONTRAST,
                        seek_contrast);
            }

        }

    };

    /**
     * Handles the snap, record, gallery, setup and overlay stop buttons; snap and record are
     * time-limited against lastSnapTime and lastRecordTime.
     */
    private OnClickListener onControlClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // A stored time later than now, as after the clock is set back, is moved 4 s into the
            // past so the windows below cannot lock the buttons for good.
            long now = System.currentTimeMillis();
            if (lastSnapTime > now)
                lastSnapTime = now - 4000;
            if (lastRecordTime > now)
                lastRecordTime = now - 4000;

            switch (v.getId()) {
                // At most one snapshot per 2 s. Without storage the no-storage warning shows in
                // place of the shutter sound and flash, but the snapshot is still requested; the
                // flash view and controls are restored after 500 ms.
                case R.id.drone_snap:
                    if (now - lastSnapTime < 2000 || _camera == null)
                        break;
                    lastSnapTime = now;
                    if (_camera.haveStorage() == false) {
                        no_sd_layout.setVisibility(View.VISIBLE);
                        no_sd_show_count = 2;
                    } else {
                        _soundPool.play(1, 0.1f, 0.1f, 0, 0, 1);
                        vedioview.setVisibility(View.VISIBLE);
                    }
                    control_layout.setVisibility(View.GONE);
                    _camera.snapShot(null);
                    _camera.querystorageState(null);
                    // Controls come back after the flash and hide again about five passes later.
                    _control_idle_count = 5;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vedioview.setVisibility(View.GONE);
                            control_layout.setVisibility(View.VISIBLE);

                        }
                    }, 500);

                    break;
                case R.id.drone_record:
                    // At most one start per 3 s; the no-storage warning does not stop the start
                    // request.
                    if (now - lastRecordTime < 3000 || _camera == null)
                        break;
                    if (_camera.haveStorage() == false) {
                        no_sd_layout.setVisibility(View.VISIBLE);
                        no_sd_show_count = 2;
                    }

                    lastRecordTime = now;
                    is_recording = true;
                    // STARTING lasts until StatusThread sees the camera recording and moves the
                    // state to START.
                    record_state = RECORD_STATE_STARTING;

                    _camera.startRecord(null);
                    _camera.querystorageState(null);

                    control_layout.setVisibility(View.GONE);
                    _control_idle_count = 0;
                    break;
                // Video stops before the gallery opens; onRestart starts it again on return if the
                // camera is still connected and online.
                case R.id.drone_gallery:
                    if (_camera != null) {
                        _camera.StopVideo();
                    }
                    Intent in = new Intent(DronePlayActivity.this,
                            DroneGalleryActivity.class);
                    startActivity(in);

                    break;
                // Text is sized before the panel shows so it fits the screen on first display.
                case R.id.drone_setup:
                    adjustFontSize();
                    progressView.setVisibility(View.GONE);
                    show_setup_view();

                    control_layout.setVisibility(View.GONE);

                    setup_show_layout.setVisibility(View.VISIBLE);
                    _control_idle_count = 0;
                    break;
                // Stop button on the record overlay: it works only while StatusThread reports the
                // camera recording, and shares the 3 s window with the record button.
                case R.id.drone_record_show:
                    if (is_record == false)
                        break;
                    if (now - lastRecordTime > 3000) {
                        lastRecordTime = now;
                        record_state = RECORD_STATE_STOPPING;
                        _camera.stopRecord(null);
                        is_recording = false;

                        record_show_layout.setVisibility(View.GONE);
                        control_layout.setVisibility(View.VISIBLE);
                        _control_idle_count = 5;
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Each local/card pair acts as a two-state toggle: the tapped button hides and its partner
     * shows.
     */
    private OnClickListener onSelectClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.snap_sel_local:
                    button_sel = snap_sel_card;
                    break;
                case R.id.snap_sel_card:
                    button_sel = snap_sel_local;
                    break;
                case R.id.record_sel_local:
                    button_sel = record_sel_card;
                    break;
                case R.id.record_sel_card:
                    button_sel = record_sel_local;
                    break;
                case R.id.gallery_sel_local:
                    button_sel = gallery_sel_card;
                    break;
                case R.id.gallery_sel_card:
                    button_sel = gallery_sel_local;
                default:

                    break;
            }
            button_sel.setVisibility(View.VISIBLE);
            v.setVisibility(View.GONE);

        }

    };

    /**
     * The messages are return codes from callBackOpenLockParams. 20 hides the snap indicator after
     * a 1 s pause, 21 and 22 show and hide the record indicator, 23 shows the lock indicator (this
     * screen's layout has none of the three), and 3 quits when the "playflag" preference is true,
     * which is also its default.
     */
    private Handler viewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 20:
                    // a second later, without holding the UI thread
                    postDelayed(new Runnable() {
                        public void run() {
                            if (imgViewSnap != null)
                                imgViewSnap.setVisibility(View.GONE);
                        }
                    }, 1000);
                    break;
                case 21:
                    if (imgViewRecord != null)
                        imgViewRecord.setVisibility(View.VISIBLE);
                    break;
                case 22:
                    if (imgViewRecord != null)
                        imgViewRecord.setVisibility(View.GONE);
                    break;
                case 23:
                    if (imgViewOpenLock != null)
                        imgViewOpenLock.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    preference = getSharedPreferences("isFirst",
                            Context.MODE_PRIVATE);
                    boolean playflag = preference.getBoolean("playflag", true);
                    Log.v("ViewRecord", "callBackOpenLockParams    playflag == "
                            + playflag);
                    if (playflag) {
                        quit();
                    }
                    break;
            }

        }
    };

    /**
     * Created in findView and fed frames by mHandler; onDestroy releases its shaders.
     */
    private MyRender myRender = null;
    private GLSurfaceView myGlSurfaceView = null;

    /**
     * Runs on ThreadConnect and blocks with sleeps, so it must stay off the UI thread. It loops
     * until _connectRun is cleared, which happens when the screen is left. Each pass makes sure the
     * phone is on the device AP, then searches for the camera while not connected.
     */
    private void connectDevice() {
        _connectRun = true;
        // After a camera is found, 20 one-second idle passes give the connection time to come up
        // before the loop checks again.
        int idle_count = 0;
        while (_connectRun) {
            if (idle_count > 0) {
                idle_count--;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                continue;
            }

            // While the phone is not on the device AP, the loop retries every 2 s and does nothing
            // else.
            if (!searchDeviceWifi()) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            if (!_isConnected) {

                String ssid = _wifiUtils.getCurrentSSID();
                Log.i(LOG_TAG, String.format("WIFI ssid:%s %s", ssid, _dev_ssid));
                findCamera = false;
                // The camera is searched only while not connected, so a live connection is never
                // disturbed.
                _camInfo = CamUtils.SearchOneInfo(10);
                if (_camInfo != null) {
                    SharedPreferences sharedPreferences = getSharedPreferences(
                            "camera_info", Context.MODE_PRIVATE);
                    // The user name comes from preferences, falling back to "admin", and is set on
                    // PPCSCamera before the search starts.
                    String cameraUser = sharedPreferences.getString(
                            "camera_user", "admin");
                    String searchPort = getString(R.string.search_port);
                    int port = Integer.parseInt(searchPort);
                    PPCSCamera.CameraUser = cameraUser;

                    PPCSCamera.StartSearch(new ICameraSearchListener() {
                                               @Override
                                               public void OnSearch(CameraSearchInfo info) {
                                                   // Only this single fixed ID counts as found; other
                                                   // replies are ignored.
                                                   if (info.ID
                                                           .equals("PPCS-000000-MYGXJ")) {
                                                       findCamera = true;
                                                   }
                                               }
                                           },
                            port);

                    // Leaves the search 2 s to report before findCamera is read.
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (findCamera) {
                        // The camera object is created once and kept for later reconnects;
                        // CameraList is cleared so it holds only this camera.
                        if (_camera == null) {
                            strDID = "PPCS-000000-MYGXJ";
                            _camera = new PPCSCamera("IPCamera", strDID,
                                    "admin", "admin");
                            _camera.DevID = _camInfo.DevID;
                            _camera.reconnect = 10000;
                            CameraList.GetInstance().Clear();
                            CameraList.GetInstance().Add(_camera);
                        }

                        // The restart is posted because handler runs it on the UI thread while
                        // this loop sleeps.
                        handler.sendEmptyMessage(1);

                        idle_count = 20;
                    }
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the phone is on the device AP or has just joined it. With no AP known yet
     * it calls searchDeviceWifiAP and returns true whatever that finds. Otherwise it scans up to
     * 20 times a second apart for _dev_ssid, connects when seen and waits 2 s, returning false
     * after about 20 s of misses.
     */
    private boolean searchDeviceWifi() {

        if (_dev_ssid == null) {
            searchDeviceWifiAP();
            return true;
        }

        String ssid = _wifiUtils.getCurrentSSID();
        if (_dev_ssid.equals(ssid) == false) {
            for (int i = 0; i < 20; i++) {

                List<ScanResult> list = _wifiUtils.Scan();
                for (ScanResult item : list) {
                    if (_dev_ssid.equals(item.SSID)) {
                        Log.i(LOG_TAG,
                                String.format("Connect AP %s", _dev_ssid));
                        if (_wifiUtils.Connect(_dev_ssid)) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }

                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true at once if the phone is already on an AP with a known prefix, without setting
     * _dev_ssid; handler message 1 records it later. Otherwise up to 20 scans a second apart
     * choose the strongest matching AP above -60 dBm and connect to it.
     */
    private boolean searchDeviceWifiAP() {
        String ssid = _wifiUtils.getSSID();

        for (String prefix : wifi_ap_prefixs) {
            if (ssid.startsWith(prefix)) {
                Log.i(LOG_TAG, String.format("Have Connect AP %s", ssid));
                return true;
            }
        }

        for (int i = 0; i < 20; i++) {

            List<ScanResult> list = _wifiUtils.Scan();
            // Example: matches at -70 and -55 dBm pick the -55 one; matches only at -65 or exactly
            // -60 leave max_level at -60, and the scan repeats.
            int max_level = -60;
            for (ScanResult item : list) {
                for (String prefix : wifi_ap_prefixs) {
                    if (item.SSID.startsWith(prefix)) {
                        if (item.level > max_level) {
                            _dev_ssid = item.SSID;
                            max_level = item.level;
                            Log.i(LOG_TAG, String.format("Find AP %s %d",
                                    item.SSID, max_level));
                        }
                        // Stops checking prefixes for this scan result once one matches, so an AP
                        // is counted only once.
                        break;
                    }
                }
            }
            if (max_level > -60) {
                Log.i(LOG_TAG, String.format("Connect %s", _dev_ssid));
                _wifiUtils.Connect(_dev_ssid);
                return true;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Sets up the window, views and native layer, registers with BridgeService, and starts
     * ThreadConnect and StatusThread last, once everything they use exists.
     */
    @SuppressLint("ServiceCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restart = false;
        // Reset here because the field is static and would otherwise keep the camera from an
        // earlier screen.
        _camera = null;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.drone_view);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        findView();

        InitParams();
        helper = DataBaseHelper.getInstance(this);
        // From here on BridgeService delivers callbacks to this screen; onDestroy stops the
        // service.
        BridgeService.setIpcamClientInterface(this);
        BridgeService.setPlayInterface(this);
        BridgeService.setOpenLockInterface(this);

        // Paired with NativeCaller.Free in onDestroy.
        NativeCaller.Init();

        playHolder = playSurface.getHolder();
        playHolder.setFormat(PixelFormat.RGB_565);
        playHolder.addCallback(videoCallback);
        playSurface.setOnTouchListener(this);

        _wifiUtils = new WifiUtils(this);

        showAnim = AnimationUtils.loadAnimation(this, R.anim.in_from_right_1);
        dismissAnim = AnimationUtils.loadAnimation(this, R.anim.out_to_right_1);

        bGetCameraParamsThreadRunning = true;
        IntentFilter filter;
        filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Listens only for screen-off; onDestroy unregisters it.
        registerReceiver(mBatInfoReceiver, filter);

        _soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        // Loaded in this order; the snap button plays sound 1 and StatusThread plays sound 2 when
        // recording starts or stops.
        _soundPool.load(this, R.raw.paizao, 1);
        _soundPool.load(this, R.raw.ding, 1);

        wifi_ap_prefixs = this.getResources().getStringArray(
                R.array.WIFI_AP_PREFIX);
        new ThreadConnect().start();
        new StatusThread().start();
        // Controls hide about three passes after launch unless the user taps first.
        _control_idle_count = 3;

    }

    /**
     * Back from another screen, such as the gallery, which stopped video: restarts the stream only
     * if connected and the camera is still online.
     */
    @Override
    public void onRestart() {
        if (_isConnected) {
            Log.v("restart", "strDID  === " + strDID);
            if (_camera.isOnline()) {
                _camera.StartVideo();

            }
        }
        super.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Returns the camera shared with other screens; null until connectDevice finds one.
     */
    public static PPCSCamera getCamera() {
        return _camera;
    }

    /**
     * Leaves only once video has shown, that is when bProgress is false; while a video is being
     * taken it shows a toast instead. bManualExit is set either way.
     */
    public void quit() {
        Log.v("ViewRecord", "555555555555555555555555555555555555555555555");
        bManualExit = true;

        if (!bProgress) {
            if (isTakeVideo) {
                showToast(R.string.ptz_takevideo_show);
            } else {
                finish();
                overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    /**
     * Stops DoorBellMusicService when the screen turns off.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Intent service = new Intent(DronePlayActivity.this,
                        DoorBellMusicService.class);
                stopService(service);
            }
        }

    };

    /**
     * -1 until setup first opens with a camera and reads it from the camera's planeParams.
     */
    private int nDateCode = -1;

    /**
     * Copies the saved values into the pending nCur* fields and the sliders, then wires the setup
     * buttons. Rotate, date-code and slider changes reach the camera at once; leaving compares
     * pending with saved values and offers to keep or roll back. Listeners are set again each time
     * the panel opens.
     */
    private void show_setup_view() {
        setup_is_show = true;

        if (nDateCode == -1 && _camera != null) {
            nDateCode = _camera.planeParams.showDate;
        }
        nCurDateCode = nDateCode;
        nCurRotate = nRotate;
        nCurBrightness = nBrightness;
        nCurContrast = nContrast;
        brightseekBar.setProgress(nBrightness);
        contrastseekBar.setProgress(nContrast);

        drone_return.setOnClickListener(new OnClickListener() {
            // Reports unsaved changes; an empty name field counts as the current name, so clearing
            // it is not a change.
            private boolean isModify() {

                if (paramCanSave == false || _isConnected == false)
                    return false;

                if (nRotate != nCurRotate)
                    return true;

                if (nDateCode != nCurDateCode)
                    return true;

                if (nBrightness != nCurBrightness)
                    return true;

                if (nContrast != nCurContrast)
                    return true;

                String wifiname = edit_wifi_name.getText().toString();
                if (TextUtils.isEmpty(wifiname)) {
                    wifiname = WiFiName;
                }

                if (WiFiName.equals(wifiname) == false)
                    return true;

                return false;
            }

            @Override
            public void onClick(View v) {
                setup_is_show = false;

                if (!isModify()) {
                    control_layout.setVisibility(View.VISIBLE);

                    setup_show_layout.setVisibility(View.GONE);
                    if (!_isConnected) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                    _control_idle_count = 5;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            DronePlayActivity.this);
                    builder.setMessage(R.string.confirm_save);
                    builder.setPositiveButton(R.string.str_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Yes commits the pending values; only a changed name is sent,
                                    // with the DRONEVIEW- prefix added back, and _dev_ssid follows
                                    // so the reconnect loop looks for the renamed AP. Example:
                                    // typing abc sends wifiname=DRONEVIEW-abc.
                                    nRotate = nCurRotate;
                                    nDateCode = nCurDateCode;
                                    nBrightness = nCurBrightness;
                                    nContrast = nCurContrast;

                                    String wifiname = edit_wifi_name.getText()
                                            .toString();
                                    // an empty field keeps the name, as isModify reads it
                                    if (TextUtils.isEmpty(wifiname)) {
                                        wifiname = WiFiName;
                                    }
                                    if (WiFiName.equals(wifiname) == false) {
                                        wifiname = "DRONEVIEW-" + wifiname;
                                        WiFiName = wifiname;
                                        String cgi = String.format(
                                                "set_wifi_ap.cgi?wifiname=%s&",
                                                wifiname);
                                        NativeCaller.SendCommonCGI(strDID, cgi);
                                        _dev_ssid = wifiname;
                                    }

                                    control_layout.setVisibility(View.VISIBLE);

                                    setup_show_layout.setVisibility(View.GONE);
                                    if (!_isConnected) {
                                        progressView
                                                .setVisibility(View.VISIBLE);
                                    }
                                    _control_idle_count = 5;
                                }
                            });
                    builder.setNegativeButton(R.string.str_no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    setup_is_show = false;

                                    // Restore the saved values on the camera
                                    if (_camera != null) {
                                        // 5 and 605 are the same control codes the rotate and
                                        // date-code buttons send.
                                        NativeCaller.PPPPCameraControl(strDID,
                                                5, nRotate);
                                        NativeCaller.PPPPCameraControl(strDID,
                                                605, nDateCode);
                                        NativeCaller.PPPPCameraControl(strDID,
                                                BRIGHT,
                                                nBrightness);
                                        NativeCaller.PPPPCameraControl(strDID,
                                                CONTRAST, nContrast);
                                    }

                                    control_layout.setVisibility(View.VISIBLE);

                                    setup_show_layout.setVisibility(View.GONE);
                                    if (!_isConnected) {
                                        progressView
                                                .setVisibility(View.VISIBLE);
                                    }
                                    _control_idle_count = 5;
                                }
                            });
                    builder.show();
                }
            }
        });

        // Name editing is filled in only when connected with the camera's plane parameters loaded.
        if (_camera != null) {
            paramCanSave = false;
            if (_isConnected && _camera.planeParams_OK) {
                paramCanSave = true;
                if (WiFiName == null)
                    WiFiName = _camera.planeParams.WiFiName.toString();
                // Shown without the 10-character DRONEVIEW- prefix; saving adds it back.
                if (WiFiName.startsWith("DRONEVIEW-"))
                    WiFiName = WiFiName.substring(10);
                edit_wifi_name.setText(WiFiName);

            }

            // Each on/off pair shows one button for the current pending state.
            if (nRotate == 1) {
                drone_view_rotate_on.setVisibility(View.VISIBLE);
                drone_view_rotate_off.setVisibility(View.GONE);
            } else {
                drone_view_rotate_on.setVisibility(View.GONE);
                drone_view_rotate_off.setVisibility(View.VISIBLE);
            }
            if (nDateCode == 1) {
                drone_date_code_on.setVisibility(View.VISIBLE);
                drone_date_code_off.setVisibility(View.GONE);
            } else {
                drone_date_code_on.setVisibility(View.GONE);
                drone_date_code_off.setVisibility(View.VISIBLE);
            }

            brightseekBar.setOnSeekBarChangeListener(seekBarChangeListener);
            contrastseekBar.setOnSeekBarChangeListener(seekBarChangeListener);

            drone_view_rotate_on.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The on button shows while rotation is on, so tapping it turns rotation off
                    // and shows its partner.
                    nCurRotate = 0;
                    NativeCaller.PPPPCameraControl(strDID,
                            5, nCurRotate);
                    drone_view_rotate_on.setVisibility(View.GONE);
                    drone_view_rotate_off.setVisibility(View.VISIBLE);

                }

            });
            drone_view_rotate_off.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    nCurRotate = 1;
                    NativeCaller.PPPPCameraControl(strDID,
                            5, nCurRotate);
                    drone_view_rotate_on.setVisibility(View.VISIBLE);
                    drone_view_rotate_off.setVisibility(View.GONE);
                }

            });
            drone_date_code_on.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same pattern as rotate: tapping the visible on button turns the date code
                    // off.
                    nCurDateCode = 0;
                    NativeCaller.PPPPCameraControl(strDID, 605,
                            nCurDateCode);
                    drone_date_code_on.setVisibility(View.GONE);
                    drone_date_code_off.setVisibility(View.VISIBLE);

                }

            });
            drone_date_code_off.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    nCurDateCode = 1;
                    NativeCaller.PPPPCameraControl(strDID, 605,
                            nCurDateCode);
                    drone_date_code_on.setVisibility(View.VISIBLE);
                    drone_date_code_off.setVisibility(View.GONE);
                }

            });

            // Commits the pending values without closing setup, with the same name rule as the Yes
            // button.
            drone_save.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    nRotate = nCurRotate;
                    nDateCode = nCurDateCode;
                    nBrightness = nCurBrightness;
                    nContrast = nCurContrast;

                    String wifiname = edit_wifi_name.getText().toString();
                    if (TextUtils.isEmpty(wifiname)) {
                        wifiname = WiFiName;
                    }
                    if (WiFiName.equals(wifiname) == false) {
                        wifiname = "DRONEVIEW-" + wifiname;
                        WiFiName = wifiname;
                        String cgi = String.format(
                                "set_wifi_ap.cgi?wifiname=%s&", wifiname);
                        NativeCaller.SendCommonCGI(strDID, cgi);
                        // the reconnect loop looks for the new AP name
                        _dev_ssid = wifiname;
                    }
                }

            });

            // Resets pending values to rotation and date code off and brightness and contrast 50,
            // sets the name field to the camera's default name without its prefix, and sends the
            // four controls at once; nothing is saved until save or Yes. The local WiFiName hides
            // the field of the same name, so only the text box changes.
            drone_reset.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    nCurRotate = 0;
                    nCurDateCode = 0;
                    nCurBrightness = 50;
                    nCurContrast = 50;

                    brightseekBar.setProgress(nCurBrightness);
                    contrastseekBar.setProgress(nCurContrast);

                    drone_view_rotate_on.setVisibility(View.GONE);
                    drone_view_rotate_off.setVisibility(View.VISIBLE);
                    drone_date_code_on.setVisibility(View.GONE);
                    drone_date_code_off.setVisibility(View.VISIBLE);

                    String WiFiName = _camera.planeParams.DefaultName
                            .toString();
                    if (WiFiName.startsWith("DRONEVIEW-"))
                        WiFiName = WiFiName.substring(10);
                    edit_wifi_name.setText(WiFiName);
                    NativeCaller.PPPPCameraControl(strDID, 5,
                            nCurRotate);
                    NativeCaller.PPPPCameraControl(strDID, 605,
                            nCurDateCode);
                    NativeCaller.PPPPCameraControl(strDID,
                            BRIGHT, nCurBrightness);
                    NativeCaller.PPPPCameraControl(strDID, CONTRAST,
                            nCurContrast);
                }

            });
        }
    }

    /**
     * Blink phase of the record icon, flipped by updateRecState each pass.
     */
    private boolean is_record_show = false;

    /**
     * Tears down in order: stops both loops, closes the native recording and live stream, releases
     * the GL shaders, sets the activity preference false, unregisters the receiver, frees the
     * native layer and stops BridgeService. If restart is set, a fresh instance is started with
     * CLEAR_TOP.
     */
    @Override
    @SuppressLint("CommitPrefEdits")
    protected void onDestroy() {
        // ends the connect and status loops however the screen is left
        _connectRun = false;
        NativeCaller.CloseAvi();
        isTakeVideo = false;
        isstart = false;
        isT = false;
        if (!TextUtils.isEmpty(strDID))
            NativeCaller.StopPPPPLivestream(strDID);
        bGetCameraParamsThreadRunning = false;
        if (myRender != null) {
            myRender.destroyShaders();
        }
        preference = getSharedPreferences("isFirst", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("activity", false);
        editor.commit();
        if (mBatInfoReceiver != null) {
            // Kept in try because unregisterReceiver throws for a receiver that is not registered.
            try {
                unregisterReceiver(mBatInfoReceiver);
            } catch (Exception e) {
            }
        }
        _soundPool.release();
        Log.d("tag", "DronePlayActivity onDestroy");
        NativeCaller.Free();
        Intent intent = new Intent();
        intent.setClass(DronePlayActivity.this, BridgeService.class);
        stopService(intent);

        SystemValue.checkSDStatus = 0;
        if (restart) {
            Intent in = new Intent(this, DronePlayActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        }
        super.onDestroy();
    }

    /**
     * Stores brightness and contrast as the saved values and maps bit 0 of flip to nRotate.
     * Example: flip 3 gives nRotate 1 and flip 2 gives 0. While the camera's plane parameters are
     * not loaded it asks again through handler message 11.
     */
    @Override
    public void callBackCameraParamNotify(String did, int resolution,
                                          int brightness, int contrast, int hue, int saturation, int flip) {
        Log.d(LOG_TAG,
                "CameraParamNotify...did:" + did + " brightness: " + brightness
                        + " resolution: " + resolution + " contrast: "
                        + contrast + " hue: " + hue + " saturation: "
                        + saturation + " flip: " + flip);
        Log.d("tag", "contrast:" + contrast + " brightness:" + brightness);

        bInitCameraParam = true;
        nBrightness = brightness;
        nContrast = contrast;
        nRotate = 0;
        nFlip = flip;
        if ((flip & 1) == 1)
            nRotate = 1;

        if (_camera.planeParams_OK == false) {
            handler.sendEmptyMessage(11);
        }
    }

    /**
     * msgType 2 records the codec type and posts to msgStreamCodecHandler; msgType 0 for another
     * device returns early.
     */
    @Override
    public void callBackMessageNotify(String did, int msgType, int param) {
        Log.d("tag123", "MessageNotify did: " + did + " msgType: " + msgType
                + " param: " + param);
        if (bManualExit)
            return;

        if (msgType == 2) {
            nStreamCodecType = param;
            Message msgMessage = new Message();
            msgStreamCodecHandler.sendMessage(msgMessage);
        } else if (msgType == 0) {
            if (!did.equals(strDID))
                return;
        }
    }

    @Override
    public void callBackAudioData(byte[] pcm, int size) {

    }

    @Override
    public void callBackH264Data(byte[] h264, int type, int size) {
    }

    /**
     * Reads two little-endian ints from the first 8 bytes, ver then retcode, and forwards retcode
     * to viewHandler as the message code; data must hold at least 8 bytes or arraycopy throws.
     */
    @Override
    public void callBackOpenLockParams(String did, byte[] data, int len) {
        byte[] ret = new byte[4];
        System.arraycopy(data, 0, ret, 0, 4);
        int ver = LockBean.byteArrayToInt_Little(ret);
        System.arraycopy(data, 4, ret, 0, 4);
        int retcode = LockBean.byteArrayToInt_Little(ret);
        viewHandler.sendEmptyMessage(retcode);
    }

    /**
     * Keeps only frames that arrive while the UI is free: bDisplayFinished is cleared here and set
     * again by mHandler. H.264 frames (h264Data 1) bring their size and post message 1; other
     * frames post message 2.
     */
    @Override
    public void callBackVideoData(byte[] videobuf, int h264Data, int len,
                                  int width, int height) {

        if (bDisplayFinished) {
            bDisplayFinished = false;
            videodata = videobuf;
            Message msg = new Message();
            if (h264Data == 1) {
                nVideoWidth = width;
                nVideoHeight = height;

                isH264 = true;
                msg.what = 1;

            } else {
                msg.what = 2;
                if (isstart) {

                    h264JpegVideoData.add(videobuf);
                }

            }
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Type 0 carries connection status: 2 marks connected and starts video, 4 shows the progress
     * view, and 3, 6 and 7 schedule a stop 4 s later through handler message 12.
     */
    @Override
    public void BSMsgNotifyData(String did, int type, int param) {
        Log.i(LOG_TAG, String.format("Notify %s %d %d", did, type, param));
        if (type == 0) {
            if (param == 2) {
                _isConnected = true;
                handler.sendEmptyMessage(2);
            }
            if (param == 4) {
                handler.sendEmptyMessage(9);
            }

            if (param == 6 || param == 3 || param == 7) {
                handler.sendEmptyMessage(12);
            }
        }

    }

    @Override
    public void BSSnapshotNotify(String did, byte[] bImage, int len) {

    }

    @Override
    public void callBackUserParams(String did, String user1, String pwd1,
                                   String user2, String pwd2, String user3, String pwd3) {

    }

    long lastTimeStamp = System.currentTimeMillis();
    int VideoFPS = 0;
    int Video_fps = 0;
    int Video_bps = 0;

    /**
     * Handles ACTION_DOWN only and returns false in every case, so the touch is never consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (setup_is_show == true)
                    return false;
                // While recording, a tap does nothing unless the state is STOPPING; then it stops
                // recording once the 3 s window has passed and brings the controls back.
                if (is_record && record_state != RECORD_STATE_STOPPING) {
                    Log.i(LOG_TAG, String.format("onTouch is record"));
                    break;
                }
                if (is_record) {
                    long now = System.currentTimeMillis();
                    if (lastRecordTime > now)
                        lastRecordTime = now - 4000;

                    if (now - lastRecordTime > 3000) {
                        lastRecordTime = now;
                        _camera.stopRecord(null);
                        is_recording = false;

                        record_show_layout.setVisibility(View.GONE);
                        control_layout.setVisibility(View.VISIBLE);

                        _control_idle_count = 5;
                    }

                    break;
                }

                // Otherwise a tap toggles the controls: hiding clears the idle count, and showing
                // sets 5 so they hide again about five seconds later.
                if (control_show == true) {
                    control_layout.startAnimation(dismissAnim);
                    control_layout.setVisibility(View.GONE);
                    control_show = false;
                    _control_idle_count = 0;
                } else {
                    control_layout.startAnimation(showAnim);
                    control_layout.setVisibility(View.VISIBLE);
                    control_show = true;
                    _control_idle_count = 5;

                }
                break;
        }
        return false;
    }

    /**
     * Sizes the setup text so that ten lines plus the return button fit the screen height: size =
     * (height - button height) / 10 - 5 px, with integer division first. Example: a 1080 px screen
     * and a 120 px button give 91 px.
     */
    private void adjustFontSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        ViewGroup ll = (ViewGroup) findViewById(R.id.setup_show_text_layout);

        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        drone_return.measure(w, h);
        int height = drone_return.getMeasuredHeight();
        int width = drone_return.getMeasuredWidth();

        float size = (heightPixels - height) / 10 - 5;

        Log.i(LOG_TAG, String.format("adjustFontSize %f ", size));

        adjustFontSize(ll, size);

    }

    /**
     * Recurses into nested groups and sets the pixel size on every TextView, EditText and Button
     * included, as both extend TextView.
     */
    private void adjustFontSize(ViewGroup ll, float size) {

        for (int i = 0; i < ll.getChildCount(); i++) {
            View view = ll.getChildAt(i);
            if (view instanceof ViewGroup) {
                adjustFontSize((ViewGroup) view, size);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            } else if (view instanceof EditText) {
                ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            } else if (view instanceof Button) {
                ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            }
        }

    }

    /**
     * Runs once a second while _connectRun holds and a camera exists: polls storage, counts down
     * the no-storage warning and the control hide, and syncs the recording state to the UI thread.
     */
    class StatusThread extends Thread {

        /**
         * Counts passes between storage queries. While a record start or stop is pending it
         * queries every 4th pass, with storage every 40th and without every 10th. Example: with
         * storage the first query comes 20 passes after start, then every 40.
         */
        private int storageCount = 20;

        private void queryStorageState() {
            if (_isConnected == false)
                return;
            storageCount++;

            if (record_state == RECORD_STATE_STARTING
                    || record_state == RECORD_STATE_STOPPING) {
                if (storageCount > 3) {
                    _camera.querystorageState(null);
                    storageCount = 0;
                }
                return;
            }

            if (_camera.haveStorage() == true) {
                if (storageCount >= 40) {
                    _camera.querystorageState(null);
                    storageCount = 0;
                }

            } else {
                if (storageCount >= 10) {
                    _camera.querystorageState(null);
                    storageCount = 0;
                }
            }

        }

        /**
         * Counts no_sd_show_count down one per pass and hides the warning on the UI thread when it
         * reaches 0.
         */
        private void hideNoSDShow() {
            if (no_sd_show_count != 0) {
                no_sd_show_count--;
                if (no_sd_show_count == 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            no_sd_layout.setVisibility(View.GONE);
                        }
                    });
                }

            }
        }

        public void run() {
            // Set here as well so the loop runs whichever thread starts first.
            _connectRun = true;
            super.run();
            while (_connectRun) {
                if (_camera != null) {
                    queryStorageState();
                    hideNoSDShow();
                    if (_control_idle_count > 0) {
                        _control_idle_count--;
                        if (_control_idle_count == 0) {
                            handler.sendEmptyMessage(10);
                        }

                    }
                    // While the camera records, posts each pass to the UI thread: the first such
                    // pass plays sound 2 and moves record_state to START, and every pass blinks
                    // the icon through updateRecState.
                    if (_camera.isRecording()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (record_state != RECORD_STATE_STOPPING) {
                                    if (control_layout.getVisibility() == View.VISIBLE) {
                                        control_layout.setVisibility(View.GONE);
                                    }

                                    record_show_layout
                                            .setVisibility(View.VISIBLE);
                                }

                                if (is_record == false) {
                                    _soundPool
                                            .play(2, 0.1f, 0.1f, 0, 0, 1);
                                    is_record = true;
                                    record_state = RECORD_STATE_START;

                                }

                                updateRecState();
                            }
                        });
                    } else if (is_record) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                record_show_layout.setVisibility(View.GONE);

                                _soundPool
                                        .play(2, 0.1f, 0.1f, 0, 0, 1);
                                is_record = false;
                                record_state = RECORD_STATE_STOP;
                            }
                        });

                    }
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs connectDevice off the UI thread, as its sleeps and scans block; run returns only after
     * _connectRun is cleared.
     */
    class ThreadConnect extends Thread {
        public void run() {
            super.run();
            connectDevice();
        }
    }

}
