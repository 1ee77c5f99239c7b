/*
 * Records and plays 8 kHz mono 16-bit PCM on the voice-call stream with the platform acoustic echo
 * canceller. StartRecord creates the recorder and a thread that reads 320-byte frames and hands
 * each one to the IAudioRecordData callback. StartTrack creates a playback track and a thread that
 * drains the CustomBuffer into it. If the recorder already exists on API 16 or later, the track is
 * created on the recorder's audio session, and an AcousticEchoCanceler is attached to that session
 * when the device supports one. For this to happen, StartRecord must run before StartTrack. The
 * canceler outlives StopTrack and is freed only by release.
 */
package object.p2pipcam.utils;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.util.Log;

public class AudioUtils {

    private static final String LOG_TAG = "AudioUtil";
    /**
     * Only one canceler exists at a time: initAEC will not replace it until release clears it.
     */
    private AcousticEchoCanceler canceler = null;

    private AudioRecord audioRecord = null;
    private byte[] recordBuffer = null;
    private Thread recordThread = null;
    private IAudioRecordData recordData = null;
    private volatile boolean isRecord = false;


    public interface IAudioRecordData {
        void OnAudioData(byte[] audioData, int nLen);
    }

    //设备是否支持AEC
    @SuppressLint("NewApi")
    public static boolean isDeviceSupport() {
        return AcousticEchoCanceler.isAvailable();
    }

    //是否是新设备
    public static boolean chkNewDev() {
        // API 16 introduced AcousticEchoCanceler and AudioRecord.getAudioSessionId, and both are
        // used below only when this returns true.
        if (Build.VERSION.SDK_INT < 16)
            return false;
        else
            return true;
    }

    //回声消除
    @SuppressLint("NewApi")
    public boolean initAEC(int audioSession) {
        // Returns false and keeps the existing canceler if one was already made. Otherwise it
        // returns false when the platform cannot create one, or else whether enabling took effect.
        if (canceler != null)
            return false;

        canceler = AcousticEchoCanceler.create(audioSession);
        if (canceler == null)
            return false;
        canceler.setEnabled(true);
        return canceler.getEnabled();
    }

    //使能回声消除
    @SuppressLint("NewApi")
    public boolean setAECEnabled(boolean enable) {
        if (canceler == null)
            return false;
        canceler.setEnabled(enable);
        return canceler.getEnabled();
    }

    //释放回声消除
    @SuppressLint("NewApi")
    public boolean release() {
        if (canceler != null) {
            canceler.setEnabled(false);
            canceler.release();
            canceler = null;
            return true;
        }
        return false;
    }


    @SuppressLint("NewApi")
    private boolean initTrack() {
        //播放
        int mMinBufSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

        //回音消除需要依赖mic的音频会话
        if (chkNewDev() && audioRecord != null) {
            // This branch is taken only when StartRecord has already created audioRecord;
            // otherwise the track gets its own session and StartTrack attaches no canceler.
            audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    mMinBufSize, AudioTrack.MODE_STREAM, audioRecord.getAudioSessionId());
        } else {
            audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, mMinBufSize, AudioTrack.MODE_STREAM);
        }
        return true;
    }

    @SuppressLint("InlinedApi")
    private boolean initRecord() {
        //录音
        int recordBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (chkNewDev())
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
        else
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);

        if (audioRecord == null)
            return false;

        recordBuffer = new byte[recordBufferSize];
        return true;
    }

    @SuppressLint("NewApi")
    public boolean StartTrack(CustomBuffer buffer) {
        //播放数据
        trackBuffer = buffer;
        //播放 回音消除需要依赖MIC
        synchronized (this) {
            // A call while playing only swaps trackBuffer, which is set before the lock; true is
            // returned either way.
            if (!isTrack) {
                if (!initTrack()) return false;

                if (audioRecord != null) {
                    if (chkNewDev()) {
                        // Echo cancellation is attached only when a recorder exists, the API level
                        // is 16 or later, and the device supports it; the result of initAEC is
                        // ignored.
                        if (isDeviceSupport())
                            initAEC(audioRecord.getAudioSessionId());
                    }
                }

                isTrack = true;
                audioTrack.play();

                trackThread = new Thread(new AudioTrackThread());
                trackThread.start();
            }
        }
        return true;
    }

    //停止播放
    public void StopTrack() {
        synchronized (this) {
            if (isTrack && trackThread != null) {
                isTrack = false;
                try {
                    trackThread.join();
                } catch (Exception e) {
                }
                trackThread = null;
            }
        }

    }

    public void StartRecord(IAudioRecordData imp) {
        //保存录音
        recordData = imp;
        synchronized (this) {
            Log.d("tag", "startRecord");
            // Each start makes a new recorder and a new thread; a call while recording only swaps
            // the callback set above.
            if (!isRecord) {
                //开启
                isRecord = true;
                initRecord();

                //开启线程
                recordThread = new Thread(new AudioRecordThread());
                recordThread.start();
            }
        }
    }

    //停止录音
    public void StopRecord() {
        synchronized (this) {
            if (isRecord) {
                isRecord = false;
                try {
                    // Joining first lets the thread leave read and call stop before the recorder
                    // is released.
                    recordThread.join();
                    Log.d("tag", "stopRecord()");
                } catch (Exception e) {
                }
                recordThread = null;
                audioRecord.release();
            }
        }
    }

    class AudioRecordThread implements Runnable {

        @Override
        public void run() {
            audioRecord.startRecording();
            while (isRecord) {
                // Reads one 320-byte frame (160 samples, 20 ms) into the larger buffer. The
                // callback gets nRet as the valid length, and a zero-length read ends the thread
                // before the stop call.
                int nRet = audioRecord.read(recordBuffer, 0, 320);
                if (nRet == 0)
                    return;

                if (recordData != null) {
                    recordData.OnAudioData(recordBuffer, nRet);
                }

            }
            audioRecord.stop();
        }
    }

    //播放线程数据来源
    private CustomBuffer trackBuffer = null;
    //播放音频类的实例化
    private AudioTrack audioTrack = null;
    //播放线程
    private volatile boolean isTrack = false;
    private Thread trackThread = null;

    class AudioTrackThread implements Runnable {

        @Override
        public void run() {

            while (isTrack) {
                // When RemoveData returns null, the thread sleeps 10 ms; head.length is used as
                // the number of bytes written from data.
                CustomBufferData data = trackBuffer.RemoveData();
                if (data != null) {
                    Log.i(LOG_TAG, String.format("track write:%d", data.head.length));
                    audioTrack.write(data.data, 0, data.head.length);
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        // On interrupt the track is only stopped; the release below runs only on a
                        // normal loop exit, after StopTrack clears isTrack.
                        audioTrack.stop();
                        return;
                    }
                }
            }


            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }
}
