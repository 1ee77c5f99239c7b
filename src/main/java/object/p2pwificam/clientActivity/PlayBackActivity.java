/*
 * Plays back a recorded file from the camera named by the "did" extra, drawing frames through an
 * OpenGL renderer or as scaled bitmaps in an ImageView. Frames come in through the camera data
 * listener and the bridge playback callback. Each one stores the latest frame in shared fields and
 * posts a message, and the UI-thread handler then draws from those fields. A background watchdog
 * thread counts frames and closes the screen when playback stalls. onDestroy undoes what onCreate
 * sets up.
 */
package object.p2pwificam.clientActivity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.BaseCamera;
import com.fendavex.basecamera.ICamera;
import com.fendavex.basecamera.ICameraDataListener;
import com.fendavex.camera.CameraList;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PlayBackActivity extends BaseActivity implements
		BridgeService.PlayBackInterface {
	private static final int AUDIO_BUFFER_START_CODE = 0x00FF00FF;
	private ImageView playImg;
	private LinearLayout layoutConnPrompt;
	private SeekBar playSeekBar;
	private String strDID;
	private String strFilePath;
	private int _recordIndex;
	private GLSurfaceView myGlSurfaceView; // 对应的surfaceview
	private BaseCamera _camera;
	private MyRender myRender;
	private byte[] videodata = null;
	private int videoDataLen = 0 ;
	private int nVideoWidth = 0;
	private int nVideoHeight = 0;
	private long nTimestamp = 0;
	private TextView m_textTimestampTextView = null;

	private boolean isPlaySeekBar = false;
	/**
	 * Volatile because it is incremented on the thread that delivers frames and read by the
	 * watchdog thread; it is a running total that only grows, not a count per interval.
	 */
	private volatile int frameCount = 0;
	private int lastFrameCount = 0;
	/**
	 * Cleared by onDestroy or by the watchdog itself; the loop checks it once per pass, so the
	 * thread ends only after its current sleep.
	 */
	volatile boolean running=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before recordPlay and StartVideo below, because it sets _camera and attaches
		// dataListener to it.
		getDataFromOther();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.playback);

		// 固定为横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Comes before setListener, which needs playSeekBar, and before playback starts, so the
		// renderer exists when the first frame is written.
		findView();
		setListener();
		BridgeService.setPlayBackInterface(this);
		_camera.recordPlay(strFilePath);
		_camera.StartVideo();
		// Started last, so its first wait of 15 seconds also covers the time playback takes to
		// begin.
		MyThread myThread = new MyThread();
		myThread.start();
	}

	private void setListener() {
		playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each finger lift flips the seek bar between visible and gone, with isPlaySeekBar
		// recording which state it is in.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (isPlaySeekBar) {
				isPlaySeekBar = false;
				playSeekBar.setVisibility(View.GONE);
			} else {
				isPlaySeekBar = true;
				playSeekBar.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private void getDataFromOther() {
		Intent it = getIntent();
		strDID = it.getStringExtra("did");
		_recordIndex = it.getIntExtra("recordIndex", 0);
		strFilePath = it.getStringExtra("filepath");
		// The camera is looked up in the shared CameraList by the did extra, and dataListener is
		// attached so its frames reach callBackPlaybackVideoData.
		_camera = CameraList.GetInstance().getCamera(strDID);
		_camera.AddDataListener(dataListener);
	}

	private void findView() {
		playImg = (ImageView) findViewById(R.id.playback_img);
		layoutConnPrompt = (LinearLayout) findViewById(R.id.layout_connect_prompt);
		playSeekBar = (SeekBar) findViewById(R.id.playback_seekbar);

		myGlSurfaceView = (GLSurfaceView) findViewById(R.id.myhsurfaceview);
		myRender = new MyRender(myGlSurfaceView);
		myGlSurfaceView.setRenderer(myRender);
		m_textTimestampTextView = (TextView)findViewById(R.id.playbackTimestamp);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The stop steps reverse onCreate and getDataFromOther: stop playback and video, detach
		// the listener and clear the bridge interface.
		running=false;
		_camera.recordStop();
		_camera.StopVideo();
		_camera.RemoveDataListener(dataListener);
		BridgeService.setPlayBackInterface(null);
		Log.d("tag", "PlayBackActivity  onDestroy()");
	}

	// 音频数据
	@Override
	public void callBackAudioData(byte[] pcm, int len) {
		Log.d("PlayBack", "AudioData: len :" + len);
	}

	@Override
	public void callBackPlaybackVideoData(byte[] videobuf, int h264Data,
										  int len, int width, int height, int timestamp) {
		// Only the buffer reference is stored, so the handler draws whichever frame was stored
		// last when it runs; frames arriving between handler runs are overwritten.
		frameCount++;
		videodata = videobuf;
		videoDataLen = len;
		nVideoWidth =width;
		nVideoHeight = height;
		nTimestamp = timestamp;

		// A flag of 1 selects the OpenGL path (message 1); any other value is treated as an
		// encoded image to decode into a Bitmap (message 2).
		if (h264Data==1) {
			// H264
			mHandler.sendEmptyMessage(1);
		} else {
			// Bitmap
			mHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public void callBackMessageNotify(String contactId, int msgType,
			int param) {

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			layoutConnPrompt.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				// The renderer gets the raw frame and its size, the surface is stretched to the
				// full display, and the ImageView is hidden so only the GL view shows.
				myRender.writeSample(videodata,nVideoWidth,nVideoHeight);
				playImg.setVisibility(View.GONE);
				int width2 = getWindowManager().getDefaultDisplay().getWidth();
				int height2 = getWindowManager().getDefaultDisplay().getHeight();
				FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(width2, height2);
				lp2.gravity = Gravity.CENTER;
				myGlSurfaceView.setLayoutParams(lp2);
				break;
			case 2:
				Bitmap bmp = BitmapFactory.decodeByteArray(videodata, 0, videoDataLen);
				// a frame that does not decode is skipped
				if (bmp == null)
					break;
				Bitmap bitmap = null;

				int width = getWindowManager().getDefaultDisplay().getWidth();
				int height = getWindowManager().getDefaultDisplay()
						.getHeight();
				// The ImageView gets a 4:3 box based on display width, e.g. width 1280 gives 1280
				// x 960; in landscape the bitmap is scaled to the full display instead, and in any
				// other orientation bitmap stays null.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width * 3 / 4);
				lp.gravity = Gravity.CENTER;
				playImg.setLayoutParams(lp);
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					bitmap = Bitmap.createScaledBitmap(bmp, width,
							width * 3 / 4, true);
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					bitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
				}
				playImg.setVisibility(View.VISIBLE);
				playImg.setImageBitmap(bitmap);

				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Log.d("iven", "nTimeStamp: "+nTimestamp);
				// nTimestamp holds seconds and Date takes milliseconds, hence the factor of 1000.
				String date2 = sDateFormat.format(new Date(nTimestamp*1000));
				m_textTimestampTextView.setText(date2);
				break;
			case 10:
				finish();
				break;
			default:
				break;
			}
		};
	};
	/*
	 * 处理音视频数据
	 */
	ICameraDataListener dataListener = new ICameraDataListener() {

		@Override
		public void OnVideoData(ICamera camera, byte[] data, int length, int width,
								int height) {
			// Frames from the camera listener always take the OpenGL path, with a timestamp of 0.
			callBackPlaybackVideoData(data, 1, length, width, height, 0);
		}

		@Override
		public void OnH264Data(ICamera camera, byte[] videobuf, int len, int type) {

		}

	};

	/**
	 * Each pass takes a snapshot of frameCount, then sleeps 15 s if no frame has ever arrived or 5
	 * s after that. If the count has not changed on waking, it finishes the activity on the UI
	 * thread. Example: frames stop at 120; the next pass stores 120, sleeps 5000 ms, still sees
	 * 120 and closes the screen.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			while (running) {
				Log.d("tagx", "i2="+lastFrameCount+"i1="+frameCount);
				lastFrameCount=frameCount;

				int times=15000;
				if(lastFrameCount>0){
					times=5000;
				}
				try {
					Thread.sleep(times);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(lastFrameCount==frameCount){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Clearing running here ends the watchdog loop at its next check.
							running=false;
							PlayBackActivity.this.finish();
							Log.d("tagx", "PlayBackActivity.this.finish();");
							PlayBackActivity.this
									.overridePendingTransition(
											R.anim.out_to_right,
											R.anim.in_from_left);
						}
					});
				}
			}

			super.run();
		}
	}

}
