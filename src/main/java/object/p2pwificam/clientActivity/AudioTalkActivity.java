/*
 * Runs a two-way audio session with the camera named by the "cameraid" extra. Microphone frames
 * from CustomAudioRecorder arrive in AudioRecordData and go to the camera through NativeCaller.
 * Camera PCM arrives through BridgeService in callBackAudioData and is queued in audioBuffer,
 * which AudioPlayer plays. onDestroy stops playback, stops talk and releases the recorder, and a
 * shared-preference flag marks whether the screen is open.
 */
package object.p2pwificam.clientActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.BaseCamera;
import com.fendavex.camera.CameraList;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.AudioPlayer;
import object.p2pipcam.utils.CustomAudioRecorder;
import object.p2pipcam.utils.CustomBuffer;
import object.p2pipcam.utils.CustomBufferData;
import object.p2pipcam.utils.CustomBufferHead;

/**
 * 双向语音类
 */
public class AudioTalkActivity extends BaseActivity implements
		CustomAudioRecorder.AudioRecordResult, BridgeService.PlayInterface {
	private final String LOG_TAG = "AudioTalkActivity";
	/**
	 * Read from the intent with defaults 3, 1 and 0 when the extras are missing.
	 */
	private int streamType = 3;
	private int nP2PMode = 1;
	private CustomBuffer audioBuffer = null;
	private AudioPlayer audioPlayer = null;
	/**
	 * Stamped into the head of every queued audio packet.
	 */
	private static final int AUDIO_BUFFER_START_CODE = 0xff00ff;
	/* 播放标志 */
	private boolean bAudioStart = false;
	private CustomAudioRecorder customAudioRecorder = null;
	/* 录音标志 */
	private boolean bAudioRecordStart = false;
	private String strName = null;
	private String strDID = null;
	private int playType = 0;

	private TextView textTitle = null;
	private ImageView imageCamera = null;

	private ImageButton stopAudio;
	private SharedPreferences preference;
	private BaseCamera _camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The previous "activity" value is only logged; it is then set to true here and set back
		// to false in onDestroy.
		preference = getSharedPreferences("isFirst", MODE_PRIVATE);
		boolean isfirst = preference.getBoolean("activity", true);
		Log.d(LOG_TAG, "audio    isfirst: " + isfirst);
		Editor editorFirst = preference.edit();
		editorFirst.putBoolean("activity", true);
		editorFirst.commit();
		getDataFromOther();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.audio_talk);
		findview();
		textTitle = (TextView) findViewById(R.id.talk_view_text);
		// _camera is used without a null check, so strDID must name a camera already held by
		// CameraList.
		textTitle.setText(_camera.getName());

		imageCamera = (ImageView) findViewById(R.id.talk_view_image);
		Bitmap bmp = _camera.getBitmap();
		if (bmp != null) {
			imageCamera.setImageBitmap(bmp);
		}
		// The buffer is created first because the player is built around it, and both must exist
		// before StartAudio and the audio callbacks.
		audioBuffer = new CustomBuffer();
		audioPlayer = new AudioPlayer(this, audioBuffer);
		customAudioRecorder = new CustomAudioRecorder(this, this);
		// Registers this activity as the target of BridgeService's play callbacks, including
		// incoming audio.
		BridgeService.setPlayInterface(this);
		getCameraParams();

		// Set before StartTalk so the first recorded frames already pass the check in
		// AudioRecordData.
		bAudioRecordStart = true;
		bAudioStart = true;
		StartTalk();
		StartAudio();
	}

	private void getDataFromOther() {
		Intent in = getIntent();
		// With no intent, strDID and _camera stay null.
		if (in != null) {
			streamType = in.getIntExtra("stream_type", 3);
			strName = in.getStringExtra("camera_name");
			strDID = in.getStringExtra("cameraid");
			nP2PMode = in.getIntExtra("camera_type", 1);
			playType = in.getIntExtra("play_type", 0);

			_camera = CameraList.GetInstance().getCamera(strDID);
			Log.d(LOG_TAG, "strDID: " + strDID);
			Log.v("strDIDtag", "strName:" + strName + "strDID:" + strDID
					+ "streamType:" + streamType + "nP2PMode:" + nP2PMode);
		}
	}

	private void getCameraParams() {
		Log.v("playactivitytest", "strDID  === " + strDID);
		NativeCaller.PPPPGetSystemParams(strDID, 2);
	}

	private void findview() {
		stopAudio = (ImageButton) findViewById(R.id.stop_audio);
	}

	private void StartAudio() {
		// Locking on this keeps a start and a stop from interleaving.
		synchronized (this) {
			// Drops any leftover packets before playback begins.
			audioBuffer.ClearAll();
			audioPlayer.AudioPlayStart();
			NativeCaller.PPPPStartAudio(strDID);
		}
	}

	private void StopAudio() {
		synchronized (this) {
			audioPlayer.AudioPlayStop();
			audioBuffer.ClearAll();
			NativeCaller.PPPPStopAudio(strDID);
		}
	}

	private void StartTalk() {
		if (customAudioRecorder != null) {
			customAudioRecorder.StartRecord();
			NativeCaller.PPPPStartTalk(strDID);
		}
	}

	private void releaseTalk() {
		customAudioRecorder.releaseRecord();

	}

	private void StopTalk() {
		if (customAudioRecorder != null) {
			customAudioRecorder.StopRecord();
			NativeCaller.PPPPStopTalk(strDID);
		}
	}

	@Override
	public void callBackCameraParamNotify(String did, int resolution,
			int brightness, int contrast, int hue, int saturation, int flip) {

	}

	@Override
	public void callBackVideoData(byte[] videobuf, int h264Data, int len,
			int width, int height) {

	}

	@Override
	public void callBackMessageNotify(String did, int msgType, int param) {
	}

	@Override
	public void callBackAudioData(byte[] pcm, int len) {
		// Packets that arrive while the player is stopped are dropped, so nothing builds up after
		// StopAudio.
		if (audioPlayer.isAudioPlaying()) {

			// Each packet gets a head carrying its length and start code; its data holds the pcm
			// array.
			CustomBufferHead head = new CustomBufferHead();
			CustomBufferData data = new CustomBufferData();

			head.length = len;
			head.startcode = AUDIO_BUFFER_START_CODE;

			data.head = head;
			data.data = pcm;

			audioBuffer.addData(data);
		}
	}

	@Override
	public void callBackH264Data(byte[] h264, int type, int size) {

	}

	@Override
	public void AudioRecordData(byte[] data, int len) {
		// Empty reads (len 0 or less) are not sent.
		if (bAudioRecordStart && len > 0) {
			NativeCaller.PPPPTalkAudioData(strDID, data, len);
		}
	}

	/**
	 * Finishing the activity leads to onDestroy, which does all the audio teardown.
	 */
	public void stopAudio(View v) {
		Log.v("audio_talk", "1111111111111111111111111111111111111");
		finish();
	}

	@Override
	protected void onDestroy() {
		// Playback stops first, then talk; the recorder is released only after StopRecord has run.
		StopAudio();
		StopTalk();
		releaseTalk();
		preference = getSharedPreferences("isFirst", MODE_PRIVATE);
		Editor editorFirst = preference.edit();
		editorFirst.putBoolean("activity", false);
		editorFirst.commit();
		super.onDestroy();
	}

}
