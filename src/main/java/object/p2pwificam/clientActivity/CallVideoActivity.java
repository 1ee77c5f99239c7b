/*
 * Shows live video from the camera named by the "cameraid" extra and lets the user answer, switch
 * to audio or hang up with a slider. BridgeService delivers frames, status notices and lock
 * results to the callback methods, which post Messages so that all view work runs on the UI
 * thread. Streaming starts when the play surface reports surfaceChanged, and a one-frame gate
 * (bDisplayFinished) drops incoming frames until the previous frame has been handed to the
 * renderer. With play_type 1, DoorBellMusicService is started and a 30-second runnable hangs up
 * automatically. The "activity" flag in the "isFirst" preferences is true while this screen is
 * open.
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
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.BaseCamera;
import com.fendavex.camera.CameraList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import object.p2pipcam.bean.LockBean;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.DataBaseHelper;

/**
 * 设备监控
 */
public class CallVideoActivity extends BaseActivity
        implements View.OnClickListener,
        GestureDetector.OnDoubleTapListener,
        BridgeService.PlayInterface,
        BridgeService.OpenLockInterface {
    private final static String LOG_TAG = "CallVideoActivity";
    private final static int AUDIO_BUFFER_START_CODE = 0x00ff00ff;    // 从设备接收到的音频数据标志
    private SurfaceView playSurface = null;
    private SurfaceHolder playHolder = null;// 播放视频显示holder

    /**
     * Holds the frame buffer most recently accepted by callBackVideoData. mHandler reads it on the
     * UI thread, and returnLastBmp2Home converts it as YUV420 when isH264 is set.
     */
    private byte[] videodata = null;
    private int nVideoWidth = 0, nVideoHeight = 0;
    private View progressView = null;    // 启动连接进度框
    /**
     * Stays true until the first frame is shown. While it is true, the back key and quit() do not
     * take their exit paths.
     */
    private boolean bProgress = true;
    private PopupWindow mPopupWindowProgress;// 进度条弹出窗口
    private boolean bInitCameraParam = false;

    private boolean bManualExit = false;
    private String strName = null;
    private String strDID = null;
    /**
     * Read from the intent with a default of 3, but surfaceChanged overwrites it with 10 before
     * the stream is started.
     */
    private int streamType = 3;
    /**
     * The frame gate. callBackVideoData clears it and mHandler sets it again, so at most one frame
     * waits in the message queue.
     */
    private boolean bDisplayFinished = true;
    private surfaceCallback videoCallback = new surfaceCallback();
    private int nPlayCount = 0;    // 记录视频成功显示帧数
    private int nP2PMode = 1;        // 判断播放p2p/转发
    private int playType = 0;
    private int playMode = 0;

    /**
     * Countdown state for timeoutHandle. The guard flag makes startTimeout begin only one tick
     * chain, and 180 ticks of one second each run before the activity finishes.
     */
    private boolean bTimeoutStarted = false;
    private int nTimeoutRemain = 180;

    private boolean isTakeVideo = false;

    private final int BRIGHT = 1;
    private final int CONTRAST = 2;

    private BaseCamera _camera;
    private boolean isExit = false;
    private boolean isH264 = false;
    private int isTypeI = 0;
    private boolean isT = false;
    private boolean isstart = false;
    private boolean isPictSave = false;

    private ImageView imgViewRecord = null;
    private ImageView imgViewSnap = null;
    private ImageView imgViewOpenLock = null;
    private ImageView videoView;

    private LinkedList<byte[]> h264JpegVideoData = null;
    private LinkedList<Integer> IorP = null;

    private ImageButton button_back = null;

    private TextView textViewTitle = null;
    private LinearLayout ptzPlatform;
    private boolean bGetCameraParamsThreadRunning = false;
    private SliderRelativeLayout sliderLayout = null;

    private PopupWindow resolutionPopWindow;
    private int nStreamCodecType;
    private SharedPreferences preference;

    /**
     * A self-rescheduling one-second tick. Each message decrements nTimeoutRemain and posts the
     * next message, and at zero it shows a toast (unless isExit is set) and finishes.
     */
    private Handler timeoutHandle = new Handler() {
        public void handleMessage(Message msg) {
            if (nTimeoutRemain > 0) {
                nTimeoutRemain--;
                Message msgMessage = new Message();
                timeoutHandle.sendMessageDelayed(msgMessage, 1000);
            } else {
                if (!isExit)
                    Toast.makeText(getApplicationContext(), R.string.p2p_view_time_out, Toast.LENGTH_SHORT).show();
                CallVideoActivity.this.finish();
            }
        }
    };

    /**
     * Any message re-queries the camera parameters. msg.what is not read.
     */
    private Handler mHandlerFramerate = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            getCameraParams();
        }

    };

    /**
     * Maps the level in msg.what to a bitrate and frame-rate pair. For example, what=1 gives 64
     * and 15, and an unmatched value keeps the defaults 512 and 10.
     */
    private Handler mHandlerVideo = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int nframerate = 10;
            int nbitrate = 512;
            switch (msg.what) {
                case 0:
                case 4:
                    nbitrate = 128;
                    nframerate = 10;
                    break;
                case 1:
                case 2:
                    nbitrate = 64;
                    nframerate = 15;
                    break;
                case 3:
                case 5:
                    nbitrate = 512;
                    nframerate = 5;
                    break;
                default:
                    break;
            }
            // The bitrate goes out first under control 13, then the frame rate under control 6,
            // both to the current device.
            NativeCaller.PPPPCameraControl(strDID, 13, nbitrate);
            NativeCaller.PPPPCameraControl(strDID, 6, nframerate);
        }
    };

    /**
     * Runs frame display on the UI thread. what=1 is a frame that came with its size
     * (h264Data==1), and what=2 is any other frame. Either one hides the progress view the first
     * time.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1 || msg.what == 2)
                setViewVisible();

            switch (msg.what) {
                case 1:
                    int width = getWindowManager().getDefaultDisplay().getWidth();
                    int height = getWindowManager().getDefaultDisplay().getHeight();

                    // s is the frame's height-to-width ratio. For example, a 640x480 frame gives
                    // 0.75, so on a 1080-pixel-wide portrait screen the GL view becomes 1080x810.
                    float s = (float) (nVideoHeight * 1.0 / nVideoWidth);

                    if (CallVideoActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, (int) (width * s));
                        lp.gravity = Gravity.CENTER;
                        myGlSurfaceView.setLayoutParams(lp);
                    } else if (CallVideoActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // In landscape the view fills the whole display, whatever the frame's
                        // aspect ratio.
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                        lp.gravity = Gravity.CENTER;
                        myGlSurfaceView.setLayoutParams(lp);
                    }

                    // Passes the same array that the callback stored. No newer frame can replace
                    // it, because the gate is only released after this step.
                    myRender.writeSample(videodata, nVideoWidth, nVideoHeight);

                    break;
                case 2:
                    break;
            }

            // Releases the frame gate set in callBackVideoData. nPlayCount wraps, so it stays
            // within 0..99.
            if (msg.what == 1 || msg.what == 2) {
                bDisplayFinished = true;
                nPlayCount++;
                if (nPlayCount >= 100)
                    nPlayCount = 0;
            }
        }
    };

    /**
     * Receives what=1 from callBackMessageNotify when the device reports status type 0. It shows
     * the disconnect toast and closes the screen.
     */
    private Handler msgHandler = new Handler() {// 消息接收
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Toast.makeText(getApplicationContext(), R.string.pppp_status_disconnect, Toast.LENGTH_SHORT).show();
                CallVideoActivity.this.finish();
            }
        }
    };
    private Handler msgStreamCodecHandler = new Handler() {
        public void handleMessage(Message msg) {

        }
    };
    /**
     * msg.what is the retCode parsed from a lock reply. Codes 20 to 23 toggle indicator views, and
     * code 3 may close the screen.
     */
    private Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 20 hides the snap indicator a second later, without holding the UI thread; the
                // call layout has none of the three indicators
                case 20:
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
                    // Code 3 closes the screen only when "playflag" is true, which is also the
                    // default when the key is absent. It then stops the music service and calls
                    // quit(), which leaves only after the first frame has been shown.
                    preference = getSharedPreferences("isFirst", MODE_PRIVATE);
                    boolean playflag = preference.getBoolean("playflag", true);
                    Log.v("ViewRecord", "callBackOpenLockParams    playflag == " + playflag);
                    if (playflag) {
                        stopMusicService();
                        quit();
                    }
                    break;
            }
        }
    };

    private MyRender myRender = null;
    private GLSurfaceView myGlSurfaceView = null;
    /**
     * Acts on the slider result: answer hands over to PlayActivity, audio hands over to
     * AudioTalkActivity, and off hangs up. Each path cancels the pending auto-hangup.
     */
    private Handler mSliderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("zdclock", "handleMessage :  #### 2222222222222222222222222");
            if (SliderRelativeLayout.MSG_CALL_ON == msg.what) {


                // Opens the full player for the same device with play_mode 1. strDID is put into
                // the intent here, before the field is cleared below.
                Intent in = new Intent(getBaseContext(), PlayActivity.class);
                in.putExtra("camera_type", 1);
                in.putExtra("stream_type", 3);
                in.putExtra("camera_name", "IPCAM");
                in.putExtra("cameraid", strDID);
                in.putExtra("camera_user", "admin");
                in.putExtra("camera_pwd", "admin");
                in.putExtra("camera_type", 1);
                in.putExtra("play_mode", 1);
                in.putExtra("play_type", 0);

                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                int quality = 10;
                // Sets the quality to 10 before handing over, then sends control 101 to the
                // device.
                _camera.setVideoQuality(quality);
                NativeCaller.PPPPCameraControl(strDID, 101, 0);
                // Clearing strDID makes onDestroy skip StopPPPPLivestream, so the live stream is
                // not stopped when this screen closes during the handover.
                strDID = "";

                // The private stopService() also calls finish(), so the activity is already
                // finishing when the following lines run.
                stopService();
                mHandler.removeCallbacks(runnableHangup);
                CallVideoActivity.this.finish();
                // The start goes through the application context, which is why
                // FLAG_ACTIVITY_NEW_TASK is added to the intent.
                getApplication().startActivity(in);

            } else if (SliderRelativeLayout.MSG_CALL_AUDIO == msg.what) {
                // The audio path leaves strDID set, so onDestroy stops this device's live stream
                // once the private stopService() finishes the activity.
                Intent in = new Intent(getBaseContext(), AudioTalkActivity.class);
                in.putExtra("camera_type", 1);
                in.putExtra("stream_type", 3);
                in.putExtra("camera_name", "IPCAM");
                in.putExtra("cameraid", strDID);
                in.putExtra("camera_user", "admin");
                in.putExtra("camera_pwd", "admin");
                in.putExtra("camera_type", 1);
                in.putExtra("play_type", 0);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplication().startActivity(in);

                stopService();
                mHandler.removeCallbacks(runnableHangup);
            } else if (SliderRelativeLayout.MSG_CALL_OFF == msg.what) {
                Hangup();
                mHandler.removeCallbacks(runnableHangup);
            }
        }

    };
    long lastTimeStamp = System.currentTimeMillis();
    int VideoFPS = 0;
    int Video_fps = 0;
    int Video_bps = 0;

    /**
     * On a background thread, builds a thumbnail from the last frame and stores it as the device's
     * picture. mBmp is only assigned in the H.264 branch, so no thumbnail is written if no frame
     * with a size has arrived.
     */
    private void returnLastBmp2Home() {
        new Thread() {
            public void run() {
                if (isH264) {
                    // RGB565 uses 2 bytes per pixel. For example, a 640x480 frame needs 614400
                    // bytes.
                    byte[] rgb = new byte[nVideoWidth * nVideoHeight * 2];
                    NativeCaller.YUV4202RGB565(videodata,
                            rgb, nVideoWidth, nVideoHeight);
                    ByteBuffer buffer = ByteBuffer.wrap(rgb);
                    mBmp = Bitmap.createBitmap(nVideoWidth, nVideoHeight,
                            Bitmap.Config.RGB_565);
                    mBmp.copyPixelsFromBuffer(buffer);
                }
                if (mBmp != null) {
                    int btmWidth = mBmp.getWidth();
                    int btmHeight = mBmp.getHeight();

                    // Scales each axis on its own to reach 70x50. For example, 640x480 gives
                    // factors of about 0.109 and 0.104, so the aspect ratio is not kept.
                    float scaleW = 70.f / btmWidth;
                    float scaleH = 50.f / btmHeight;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleW, scaleH);

                    Bitmap bmp = Bitmap.createBitmap(mBmp, 0, 0, btmWidth,
                            btmHeight, matrix, true);
                    saveBmpToSDcard(strDID, bmp);
                }
            }

            ;
        }.start();
    }

    /**
     * Writes <did>.jpg into IPcamer/picid on external storage at JPEG quality 80, replacing any
     * earlier file. The database row is added only when the device has no first picture yet, so
     * later saves replace the file but keep the stored path.
     */
    private void saveBmpToSDcard(String did, Bitmap bitmap) {
        File div = new File(Environment.getExternalStorageDirectory(),
                "IPcamer/picid");
        if (!div.exists()) {
            div.mkdirs();
        }

        try {
            File file = new File(div, did + ".jpg");
            FileOutputStream fos = new FileOutputStream(file);

            if (bitmap.compress(CompressFormat.JPEG, 80, fos)) {
                fos.flush();

                Cursor cursor = helper.queryFirstpic(did);
                if (cursor.getCount() <= 0) {
                    String path = file.getAbsolutePath();
                    helper.addFirstpic(did, path);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DataBaseHelper helper;

    /**
     * OK stops the music service and leaves with a slide animation. Cancel leaves everything as it
     * was.
     */
    public void showSureDialogPlay(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.exit_play_show);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                stopMusicService();
                finish();
                overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
            }
        });

        builder.setNegativeButton(R.string.str_cancel, null);
        builder.show();
    }

    // 捕捉返回事件按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press first dismisses the open popups, then the key is handled as usual.
        if (mPopupWindowProgress != null && mPopupWindowProgress.isShowing())
            mPopupWindowProgress.dismiss();

        if (resolutionPopWindow != null && resolutionPopWindow.isShowing())
            resolutionPopWindow.dismiss();

        // 按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // bManualExit makes later status notices be ignored. Before the first frame the key
            // falls through to default handling. While recording, a toast refuses the exit.
            // Otherwise the thumbnail is saved and a confirmation dialog is shown, and the key is
            // consumed.
            bManualExit = true;
            if (!bProgress) {
                if (isTakeVideo) {
                    showToast(R.string.ptz_takevideo_show);
                } else {
                    returnLastBmp2Home();
                    showSureDialogPlay(this);
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The guard keeps the countdown to one chain of tick messages, no matter how often this is
     * called.
     */
    private void startTimeout() {
        if (!bTimeoutStarted) {
            Message msgMessage = new Message();
            timeoutHandle.sendMessageDelayed(msgMessage, 1000);
            bTimeoutStarted = true;
        }
    }

    /**
     * Does its work only once, on the first displayed frame: it hides the progress view and asks
     * the device for its parameters again.
     */
    private void setViewVisible() {
        if (bProgress) {
            bProgress = false;
            progressView.setVisibility(View.INVISIBLE);

            getCameraParams();
        }
    }
    /**
     * isPictSave allows one save at a time. Calls made while a save is running are dropped, and
     * savePicToSDcard clears the flag in its finally block.
     */
    private void takePicture(final Bitmap bmp) {
        if (!isPictSave){
            isPictSave = true;
            new Thread() {
                @Override
                public void run() {
                    savePicToSDcard(bmp);
                }
            }.start();
        }
    }

    /**
     * Names the file <minute>_=<DID>!<serial>_.jpg. The serial is one more than the number of
     * pictures already recorded for this device under the same minute string, so two earlier
     * pictures give serial 3.
     */
    private synchronized void savePicToSDcard(Bitmap bmp) {
        String strDate = getStrDate();

        Cursor cursor = helper.queryVideoOrPictureByDate(strDID, strDate, "picture");

        int seri = cursor.getCount() + 1;
        cursor.close();

        FileOutputStream fos = null;

        try {
            // 创建内存卡目录
            File div = new File(Environment.getExternalStorageDirectory(), "IPcamer/pic");
            if (!div.exists()) {
                div.mkdirs();
            }
            final File file = new File(div, strDate + "_" + "=" + strDID
                    + "!" + seri + "_" + ".jpg");
            fos = new FileOutputStream(file);
            // The picture is saved at quality 100. It is recorded in the database and a success
            // toast is shown only when compression succeeds. Toasts are posted with runOnUiThread
            // because this method runs on a worker thread.
            if (bmp.compress(CompressFormat.JPEG, 100, fos)) {
                fos.flush();
                helper.createVideoOrPic(strDID, file.getAbsolutePath(),
                        "picture", strDate);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CallVideoActivity.this,
                                getResources().getString(R.string.ptz_takepic_ok),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CallVideoActivity.this,
                            getResources().getString(R.string.ptz_takepic_fail),
                            Toast.LENGTH_SHORT).show();
                }
            });
            Log.d("tag", "exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so a failed save never blocks later pictures.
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
     * Has minute resolution, so every picture taken in the same minute shares the string and
     * differs only by serial.
     */
    private String getStrDate() {
        Date d = new Date();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd_HH_mm");
        return f.format(d);
    }

    private Bitmap mBmp = null;

    // 获取设备当前参数
    private void getCameraParams() {
        Log.v("playactivitytest", "strDID  === " + strDID);
        NativeCaller.PPPPGetSystemParams(strDID, 2);

    }

    @SuppressLint("ServiceCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preference = getSharedPreferences("isFirst", MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // Marks the screen as open. onDestroy and Hangup set the flag back to false.
        editor.putBoolean("activity", true);
        editor.commit();
        getDataFromOther();
        // 设置全屏无状态栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 屏幕常亮
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 点亮屏幕并在锁屏上显示
        this.getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.call_video_view);
        findView();

        InitParams();

        helper = DataBaseHelper.getInstance(CallVideoActivity.this);

        BridgeService.setPlayInterface(this);
        BridgeService.setOpenLockInterface(this);
        playHolder = playSurface.getHolder();

        playHolder.setFormat(PixelFormat.RGB_565);

        playHolder.addCallback(videoCallback);
        getCameraParams();
        getSharedPreferences("ptzcontrol", MODE_PRIVATE);
        // Only a play_type 1 start plays DoorBellMusicService, passing playMode along, and
        // schedules an automatic hangup after 30000 ms on mHandler.
        if (playType == 1) {
            Intent serviceIntent = new Intent(this, DoorBellMusicService.class);
            serviceIntent.putExtra("playMode", playMode);
            startService(serviceIntent);
            mHandler.postDelayed(runnableHangup, 30000);
        }
        int quality = 5;
        // The call screen starts at quality 5. The answer path raises it to 10 when handing over.
        _camera.setVideoQuality(quality);
        bGetCameraParamsThreadRunning = true;
        sliderLayout.setMainHandler(mSliderHandler);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Registered here and unregistered in onDestroy. When the screen turns off, the music
        // stops but the call screen stays.
        registerReceiver(screenOffReceiver, intentFilter);
    }

    /**
     * Looks up the device in CameraList by its "cameraid" and stops that camera's audio and talk,
     * so this screen starts silent. camera_type is stored in nP2PMode.
     */
    private void getDataFromOther()
    {
        Intent in = getIntent();
        if(in != null)
        {
            streamType = in.getIntExtra("stream_type", 3);
            strDID = in.getStringExtra("cameraid");
            _camera = CameraList.GetInstance().getCamera(strDID);
            _camera.StopAudio();
            _camera.StopTalk();
            strName = _camera.getName();
            nP2PMode = in.getIntExtra("camera_type", 1);
            playType = in.getIntExtra("play_type", 0);
            playMode = in.getIntExtra("play_mode", 0);
            Log.d("CallVideoActivity","strDID: " +strDID);
            Log.v("strDIDtag", "strName:" + strName + "strDID:"
                    + strDID + "streamType:" + streamType + "nP2PMode:" + nP2PMode);
        }
    }

    @SuppressLint("ServiceCast")
    private void InitParams() {
        DisplayMetrics dm = new DisplayMetrics() ;
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        textViewTitle.setText(strName);
    }

    /**
     * Creates MyRender bound to the GL view and sets it as the renderer. This must be done before
     * mHandler calls writeSample.
     */
    private void findView()
    {
        textViewTitle = (TextView) findViewById(R.id.live_view_title_text);

        progressView = findViewById(R.id.progressLayout);
        playSurface = (SurfaceView) findViewById(R.id.playSurface);
        playSurface.setBackgroundColor(Color.BLACK);

        button_back = (ImageButton) findViewById(R.id.login_top_back);
        myGlSurfaceView = (GLSurfaceView) findViewById(R.id.myhsurfaceview);
        myRender = new MyRender(myGlSurfaceView);
        myGlSurfaceView.setRenderer(myRender);
        sliderLayout = (SliderRelativeLayout) findViewById(R.id.slider_layout);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT);
            lp.gravity = Gravity.LEFT;
            ptzPlatform.setLayoutParams(lp);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT);
            lp.gravity = Gravity.CENTER;
            ptzPlatform.setLayoutParams(lp);
        }
    }

    @Override
    public void onClick(View v) {
    }

    // 亮度,对比度调整弹出窗口
    private void dismissBrightAndContrastProgress() {
        if (mPopupWindowProgress != null && mPopupWindowProgress.isShowing()) {
            mPopupWindowProgress.dismiss();
            mPopupWindowProgress = null;

        }
    }

    // 设置分辨率弹出窗
    private void showResolutionPopWindow() {
        if (resolutionPopWindow != null && resolutionPopWindow.isShowing())
            return;
        else {

            if (nStreamCodecType == 1) {
                LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                        .inflate(R.layout.ptz_resolution_jpeg, null);
                TextView qvga = (TextView) layout
                        .findViewById(R.id.ptz_resolution_jpeg_qvga);
                TextView vga = (TextView) layout
                        .findViewById(R.id.ptz_resolution_jpeg_vga);
                qvga.setOnClickListener(this);
                vga.setOnClickListener(this);
                resolutionPopWindow = new PopupWindow(layout, 100,ViewGroup.LayoutParams.WRAP_CONTENT);
                resolutionPopWindow.showAtLocation(
                        (View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
            } else {
                LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                        .inflate(R.layout.ptz_resolution_h264, null);
                TextView qvga = (TextView) layout
                        .findViewById(R.id.ptz_resolution_h264_highest);
                TextView vga = (TextView) layout
                        .findViewById(R.id.ptz_resolution_h264_high);
                TextView p720 = (TextView) layout
                        .findViewById(R.id.ptz_resolution_h264_middle);
                TextView low = (TextView) layout
                        .findViewById(R.id.ptz_resolution_h264_low);
                TextView lowest = (TextView) layout
                        .findViewById(R.id.ptz_resolution_h264_lowest);
                qvga.setOnClickListener(this);
                vga.setOnClickListener(this);
                p720.setOnClickListener(this);
                low.setOnClickListener(this);
                lowest.setOnClickListener(this);
                resolutionPopWindow = new PopupWindow(layout, 150,ViewGroup.LayoutParams.WRAP_CONTENT);
                resolutionPopWindow.showAtLocation(
                        (View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
            }

        }
    }

    /**
     * Builds a record name of the form <DID>!LOD_<yyyyMMdd_HHmmss>, with resolution down to the
     * second.
     */
    private String getDateTime() {
        Date d = new Date();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String strDate = f.format(d);
        Log.d("tag", "record strDate:" + strDate);
        return strDID +"!"+"LOD_"+ strDate;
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

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onDestroy() {
        NativeCaller.CloseAvi();
        isTakeVideo = false;
        isstart = false;
        isT = false;
        if (!TextUtils.isEmpty(strDID))//不为空
            NativeCaller.StopPPPPLivestream(strDID);

        bGetCameraParamsThreadRunning = false;

        if (myRender != null){
            myRender.destroyShaders();
        }

        preference = getSharedPreferences("isFirst", MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("activity", false);
        editor.commit();
        if(screenOffReceiver != null){
            try{
                unregisterReceiver(screenOffReceiver);
            }catch (Exception e){}
        }
        Log.d("tag", "PlayTestActivity onDestroy");
        super.onDestroy();
    }

    /**
     * Only records that a parameter reply arrived. The values are logged and not kept.
     */
    @Override
    public void callBackCameraParamNotify(String did, int resolution,
                                          int brightness, int contrast, int hue, int saturation, int flip) {
        Log.d(LOG_TAG, "CameraParamNotify...did:" + did + " brightness: "
                + brightness + " resolution: " + resolution + " contrast: "
                + contrast + " hue: " + hue + " saturation: " + saturation
                + " flip: " + flip);


        Log.d("tag", "contrast:" + contrast + " brightness:" + brightness);

        bInitCameraParam = true;
    }

    /**
     * Follows the back-key path but leaves without asking. Before the first frame it only sets
     * bManualExit and stays on screen.
     */
    public void quit() {
        Log.v("ViewRecord", "555555555555555555555555555555555555555555555");
        bManualExit = true;
        if (!bProgress) {
            if (isTakeVideo) {
                showToast(R.string.ptz_takevideo_show);
            } else {
                returnLastBmp2Home();
                finish();
                overridePendingTransition(R.anim.out_to_right,
                        R.anim.in_from_left);
            }
        }
    }

    @Override
    public void callBackAudioData(byte[] pcm, int len) {
    }

    // 视频回调函数
    @Override
    public void callBackVideoData(byte[] videobuf, int h264Data, int len, int width, int height) {
        Log.d("CallVideoActivity", "Call VideoData...h264Data: " + h264Data
                + " len: " + len + " videobuf len: " + videobuf.length+"width:"+width+"height;"+height);
        if (!bDisplayFinished) {
            Log.d("CallVideoActivity", "return bDisplayFinished");
            return;
        }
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

    @Override
    public void callBackH264Data(byte[] h264, int type, int size) {

    }

    /**
     * After a manual exit every notice is ignored. Type 2 stores the codec type that
     * showResolutionPopWindow reads. Type 0 for this device, whatever its param, closes the screen
     * through msgHandler.
     */
    @Override
    public void callBackMessageNotify(String did, int msgType, int param) {
        Log.d("tag123", "MessageNotify did: " + did + " msgType: " + msgType
                + " param: " + param);

        if (bManualExit)
            return;

        if (msgType == 2) {// 设备码流编码类型
            nStreamCodecType = param;
            Message msgMessage = new Message();
            msgStreamCodecHandler.sendMessage(msgMessage);
        } else if (msgType == 0 && did.equals(strDID)) {
            Message msg = new Message();
            msg.what = 1;
            Log.v("finshh",
                    "MessageNotify did: " + did + " msgType: " + msgType
                            + " param: " + param);
            msgHandler.sendMessage(msg);
        }
    }

    /**
     * Stops the music service and finishes, so every caller of this helper ends the activity.
     */
    private void stopService() {
        Intent serviceIntent = new Intent(this, DoorBellMusicService.class);
        stopService(serviceIntent);
        finish();
    }

    /**
     * Acts only for play_type 1, the only case in which onCreate starts the music service.
     */
    public void stopMusicService(){
        if(playType == 1){
            Intent serviceIntent = new Intent(this, DoorBellMusicService.class);
            stopService(serviceIntent);
        }
    }

    // 超时自动挂断
    private Runnable runnableHangup = new Runnable() {
        @Override
        public void run() {
            Log.i(LOG_TAG, "auto hangup");
            Hangup();
        }
    };

    /**
     * Clears the "activity" flag. When BridgeService.lockFlag is set it re-enables the held
     * keyguard lock and nulls it, so a second hangup does not re-enable it again. Then it stops
     * the music and finishes.
     */
    private void Hangup() {

        preference = getSharedPreferences("isFirst", MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("activity", false);
        editor.commit();
        if (BridgeService.lockFlag) {
            if (BridgeService.mKeyguardLock != null) {
                BridgeService.mKeyguardLock.reenableKeyguard();
                BridgeService.mKeyguardLock = null;
            }
        }
        stopService();
        mHandler.removeCallbacks(runnableHangup);
    }

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Intent serviceIntent = new Intent(CallVideoActivity.this, DoorBellMusicService.class);
                stopService(serviceIntent);
            }
        }
    };

    // 播放控制监听对象
    private class surfaceCallback implements SurfaceHolder.Callback {
        public surfaceCallback() {
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            // Starts the live stream with type 10 on every surfaceChanged for the play holder, so
            // a size change requests the stream again.
            if (holder == playHolder) {
                streamType = 10;
                NativeCaller.StartPPPPLivestream(strDID, streamType);
            }


        }

        public void surfaceCreated(SurfaceHolder holder) {
        }

        public void surfaceDestroyed(SurfaceHolder arg0) {
        }
    }

    @Override
    public void callBackOpenLockParams(String did, byte[] lockParams, int lockParamSize) {
        byte[] buf = new byte[4];
        System.arraycopy(lockParams, 0, buf, 0, 4);
        int cmd = LockBean.byteArrayToInt_Little(buf);

        System.arraycopy(lockParams, 4, buf, 0, 4);
        int retCode = LockBean.byteArrayToInt_Little(buf);
        viewHandler.sendEmptyMessage(retCode);
    }

}
