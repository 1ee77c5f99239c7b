/*
 * Captures and plays 8 kHz mono 16-bit PCM in 320-byte frames, in one of two modes. In the
 * StartTrack/StartRecord mode, AudioTrackThread plays frames from the caller's TrackData and adds
 * each one to _play_data. AudioRecordThread pairs those frames with each microphone frame it hands
 * to the IRecordData callback. In the Start/Stop mode, a single AudioTrackRecordThread plays
 * voiced frames, passes mic and playback frames through the Apm echo canceller, and sends the
 * result through a small queue and a vad gate to the callback. The flags isTrack, isRecord and
 * _isTrackAndRecord keep the modes apart, and every start and stop locks on this instance.
 */
package object.p2pipcam.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.quavito.audio.Apm;
import com.quavito.audio.vad;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class AudioUtil {

    private static final String LOG_TAG = "AudioUtil";
    private AudioRecord _record = null;
    private byte[] recordBuffer = null;
    private byte[] send_data = null;
    private Thread recordThread = null;
    private IRecordData recordData = null;
    private volatile boolean isRecord = false;
    /**
     * Capacity 10; the combined loop keeps about four or five frames in it.
     */
    private BlockingQueue<byte[]> _sendQueue = new ArrayBlockingQueue<byte[]>(10);
    private AudioTrack _track = null;
    private Thread trackThread = null;
    private TrackData _trackData = null;
    /**
     * Shared by AudioTrackThread, which adds each frame it plays, and AudioRecordThread, which
     * reads this buffer and then clears it.
     */
    private TrackData _play_data = new TrackData();
    private volatile boolean isTrack = false;
    private volatile boolean _isTrackAndRecord = false;
    private Thread _thread = null;

    public interface IRecordData {
        void OnAudioData(byte[] audioData, int nLen);
    }

    //音频数据处理句柄
    //回声消除
    private int apm_handle = 0;
    //静音检测
    private int vad_handle = 0;
    /**
     * Separate vad state for playback frames, kept apart from the mic state in vad_handle.
     */
    private int play_vad = 0;
    //采样频率
    private int frequency = 8000;

    //采样占用位宽
    int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    //单声道
    int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;

    public AudioUtil() {
        //创建回声消除句柄
        apm_handle = Apm.Create(frequency);
        //创建静音检测句柄
        vad_handle = vad.Init(3);
        play_vad = vad.Init(3);
    }

    /**
     * Always returns true; the track runs in streaming mode at the platform minimum buffer size
     * and is fed by write calls as frames arrive.
     */
    private boolean initTrack() {
        //播放
        int mMinBufSize = AudioTrack.getMinBufferSize(frequency, channelConfig, audioFormat);
        _track = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, channelConfig, audioFormat, mMinBufSize, AudioTrack.MODE_STREAM);
        _track.setStereoVolume(0.8f, 0.8f);
        return true;
    }

    private boolean initRecord() {
        //录音
        int recordBufferSize = AudioRecord.getMinBufferSize(frequency, channelConfig, audioFormat);
        _record = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, frequency, channelConfig, audioFormat, recordBufferSize);

        if (_record == null) return false;
        Log.i(LOG_TAG, String.format("initRecord:%d", recordBufferSize));
        // One frame is 160 samples of 16 bits, which is 20 ms at 8000 Hz; this matches the sample
        // count of 160 passed to Apm and vad.
        recordBuffer = new byte[320];
        send_data = new byte[320];

        return true;
    }

    //开启播放，开启录音
    public boolean StartTrack(TrackData buffer) {
        //播放数据
        _trackData = buffer;
        // _trackData is set before the lock and is also read by the combined thread, so a call
        // while either thread runs only swaps the source; the method returns true in that case
        // too.
        synchronized (this) {
            if (!_isTrackAndRecord && !isTrack) {
                if (!initTrack()) return false;
                //开启录音; a recorder StartRecord made is kept
                if (!isRecord) {
                    isRecord = true;
                    // This only creates the recorder; StartRecord starts the reading. Setting
                    // isRecord here lets StopTrack release the recorder through StopRecord.
                    initRecord();
                }

                isTrack = true;
                _track.play();

                //开启播放线程
                trackThread = new Thread(new AudioTrackThread());
                trackThread.start();
            }
        }
        return true;
    }

    //停止播放,停止录音
    public void StopTrack() {
        synchronized (this) {
            if (isTrack && trackThread != null) {
                isTrack = false;
                //停止录音线程, releasing the recorder
                StopRecord();
                try {
                    trackThread.join();
                } catch (Exception e) {
                }
                trackThread = null;
            }
        }

    }

    public void StartRecord(IRecordData imp) {
        //保存录音
        recordData = imp;
        // recordData is also read by the combined thread, so during Start mode this call only
        // swaps the callback and starts nothing.
        synchronized (this) {
            if (!_isTrackAndRecord) {
                Log.d(LOG_TAG, "startRecord");
                if (!isRecord) {
                    //开启
                    isRecord = true;
                    initRecord();
                }
                //开启录音线程
                if (recordThread == null) {
                    recordThread = new Thread(new AudioRecordThread());
                    recordThread.start();
                }
            }
        }
    }

    //停止录音
    public void StopRecord() {
        synchronized (this) {
            if (isRecord) {
                isRecord = false;
                try {
                    // Joining first lets AudioRecordThread leave read and call _record.stop()
                    // before the release below.
                    if (recordThread != null)
                        recordThread.join();
                    Log.d(LOG_TAG, "stopRecord()");
                } catch (Exception e) {
                }
                recordThread = null;
                _record.release();
                try {
                    AudioDataUtil.getInstance().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    //启动 录放音线程
    public boolean Start(TrackData trackData,IRecordData imp) {
        synchronized (this) {
            // Does nothing while StartTrack or StartRecord owns the track or the recorder.
            if (!_isTrackAndRecord && !isTrack && !isRecord) {
                if (!initTrack()) {
                    return false;
                }
                //录音
                if (!initRecord()) {
                    return false;
                }
                // Set before the thread starts, because the thread's loop runs only while this
                // flag is true.
                _isTrackAndRecord = true;
                //开启播放数据
                _trackData = trackData;
                //开启录音数据
                recordData = imp;
                //开启录放线程
                _thread = new Thread(new AudioTrackRecordThread());
                _thread.start();
            }
        }
        return true;
    }

    //停止录放线程
    public void Stop() {
        synchronized (this) {
            if (_isTrackAndRecord) {
                _isTrackAndRecord = false;
                try {
                    // The thread stops both devices itself; they are released here only after it
                    // has finished.
                    _thread.join();
                    Log.d(LOG_TAG, "stop");
                } catch (Exception e) {
                }
                _thread = null;
                _record.release();
                _record = null;
                _track.release();
                _track = null;
                try {
                    AudioDataUtil.getInstance().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads a little-endian sample: bytes 0x34, 0x12 give 0x1234 (4660), and bytes 0xFF, 0xFF give
     * -1.
     */
    public short byte2short(byte[] b, int s) {
        return (short) (((b[s + 1] & 0xff) << 8) | b[s + 0] & 0xff);
    }

    /**
     * Math.abs works on the int value, so a sample of -32768 counts as 32768.
     */
    private int get_peak_val(byte[] data) {
        int peak_val = 0;
        int len = data.length / 2;
        for (int i = 0; i < len; i++) {
            short val = byte2short(data, i * 2);
            int absVal = Math.abs(val);
            if (absVal > peak_val) {
                peak_val = absVal;
            }
        }
        return peak_val;
    }

    /**
     * Integer mean square divided by 10000. For example, 160 samples at 1000 give 6250 each,
     * 1000000 in total, then 100. Dividing each term by len keeps even a full-scale sum near
     * 1.07e9, under the int limit.
     */
    private int cal_power(byte[] data) {
        int power = 0;
        int len = data.length / 2;
        for (int i = 0; i < len; i++) {
            short val = byte2short(data, i * 2);
            power += val * val / len;
        }
        return power / 10000;
    }

    class AudioRecordThread implements Runnable {
        private boolean write_data = false;

        @Override
        public void run() {
            _record.startRecording();
            _play_data.clear();
            while (isRecord) {
                int nRet = _record.read(recordBuffer, 0, 320);
                // A zero-length read ends the thread at once, before the stop call at the end of
                // run.
                if (nRet == 0) return;
                if (recordData != null) {
                    recordData.OnAudioData(recordBuffer, nRet);
                    Log.i(LOG_TAG, String.format("record write:%d %d", nRet, _play_data.size()));
                    byte[] data = _play_data.get(0);
                    _play_data.clear();
                    if (data != null) {
                        int rec_pow = cal_power(recordBuffer);
                        int play_pow = cal_power(data);
                        // With a silent mic, a constant playback amplitude of 7072 gives 5001 and
                        // passes, while 7071 gives 4999. Once the check passes, write_data stays
                        // true for the life of the thread.
                        if (rec_pow + play_pow > 5000) {
                            Log.i(LOG_TAG, String.format("rec:%5d play:%5d", rec_pow, play_pow));
                            write_data = true;
                        }

                        if (write_data) {
                            AudioDataUtil.getInstance().WriteData(0, data);
                            AudioDataUtil.getInstance().WriteData(1, recordBuffer);
                            AudioDataUtil.getInstance().WriteData(2, send_data);
                        }
                    }
                }

            }
            _record.stop();
        }
    }

    class AudioTrackRecordThread implements Runnable {
        private int TALK_LIMIT = 9000;//峰值大于该值视为在讲话
        /**
         * Counted in loop passes, each paced by a 20 ms mic read, so this is about 2 s.
         */
        private int STOP_TALK_COUNT = 100;//100帧没讲话则视为停止讲话
        private boolean write_data = false;
        private boolean isRemoteTalk = false;
        private int track_peak_val = 0;
        private int remoteTalkCount = 0;
        private int remoteStopCount = 0;
        private int sendFrameCount = 0;
        /**
         * Argument to _trackData.get: 10 at start and after remote talk ends, then 1 once a voiced
         * playback frame has played.
         */
        private int playCacheCount = 10;

        /**
         * Runs only on frames that were played. A peak above 9000 starts remote talk and resets
         * remoteStopCount. A quieter frame ends remote talk once more than 100 passes have gone by
         * since the last loud frame.
         */
        private void judgeRemoteTalk(byte[] data) {
            track_peak_val = get_peak_val(data);
            if (track_peak_val > TALK_LIMIT) {
                Log.i(LOG_TAG, String.format("remote peak:%d", track_peak_val));
                if (!isRemoteTalk) {
                    Log.i(LOG_TAG, "remote start talk");
                    isRemoteTalk = true;
                    remoteTalkCount = 0;
                }
                remoteStopCount = 0;
            } else {
                if (isRemoteTalk && remoteStopCount > STOP_TALK_COUNT) {
                    Log.i(LOG_TAG, String.format("remote stop talk:%d", remoteTalkCount));
                    isRemoteTalk = false;
                    playCacheCount = 10;
                }
            }
        }

        /**
         * A peak up to 2000 gives a gain of 0.5; above that the gain is 1000/peak, so a peak of
         * 4000 gives 0.25.
         */
        private float get_scale(int peak_val) {
            float scale = 0.5f;
            if (peak_val > 2000) {
                scale = (float) 1000 / peak_val;
            }
            return scale;
        }

        private void reduce(byte[] data, float s) {
            int len = data.length / 2;
            for (int i = 0; i < len; i++) {
                short val = byte2short(data, i * 2);
                Pub.short2byte((short) (val * s), data, i);
            }
        }

        @Override
        public void run() {
            //开启录放音
            _record.startRecording();
            _track.play();

            while (_isTrackAndRecord) {
                //数据回放
                byte[] play_data = _trackData.get(playCacheCount);
                // Frames the playback vad rejects are not played, yet they still serve below as
                // the far-end input to Apm.
                if (play_data != null) {
                    if (vad.Process(play_vad, play_data, frequency, 160) == 1) {
                        playCacheCount = 1;
                        _track.write(play_data, 0, play_data.length);
                        judgeRemoteTalk(play_data);
                    }
                }

                //远端讲话计数累加
                remoteTalkCount++;
                remoteStopCount++;

                //录音
                byte[] send_data = new byte[320];
                // A new array is made each pass because the queue keeps a reference to it. With
                // playback, the mic is read into recordBuffer and send_data goes to Apm.Process;
                // without playback, the mic is read straight into send_data.
                if (play_data != null) {
                    _record.read(recordBuffer, 0, 320);
                } else {
                    _record.read(send_data, 0, 320);
                }

                // Without a callback the pass ends before anything is queued.
                if (recordData == null)
                    continue;

                //回声消除
                if (play_data != null) {
                    int peak = get_peak_val(play_data);
                    if (peak > TALK_LIMIT) {
                        write_data = true;
                    }
                    Apm.Process(apm_handle, recordBuffer, play_data, send_data, 160);
                    if (write_data) {
                        AudioDataUtil.getInstance().WriteData(0, play_data);
                        AudioDataUtil.getInstance().WriteData(1, recordBuffer);
                        AudioDataUtil.getInstance().WriteData(2, send_data);
                    }
                }

                //发送数据
                try {
                    _sendQueue.put(send_data);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //静音检测
                int is_vad = vad.Process(vad_handle, send_data, frequency, 160);
                int peak_val = get_peak_val(send_data);
                // A voiced mic frame opens the gate for the next 20 frames that leave the queue,
                // about 400 ms.
                if (is_vad == 1) {
                    Log.i(LOG_TAG, String.format("is vad:%d ", is_vad));
                    sendFrameCount = 20;
                }

                // Each frame leaves the queue four passes (about 80 ms) after entering it. Because
                // the gate follows the newest frame, the four frames just before speech starts are
                // sent as well.
                if (_sendQueue.size() >= 5) {
                    try {
                        send_data = _sendQueue.take();
                        if (sendFrameCount > 0) {
                            sendFrameCount--;
                            Log.i(LOG_TAG, String.format("record peak:%d %d", peak_val, sendFrameCount));
                            recordData.OnAudioData(send_data, 320);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.i(LOG_TAG, "track record stop");
            //停止录音
            _record.stop();
            //停止播放
            _track.stop();
        }
    }

    class AudioTrackThread implements Runnable {

        @Override
        public void run() {
            // Each frame is added to _play_data before it is written, so AudioRecordThread can
            // pair it with a mic frame; when get returns null, the thread sleeps 10 ms.
            while (isTrack) {
                byte[] data = _trackData.get();
                if (data != null) {
                    _play_data.add(data);
                    _track.write(data, 0, data.length);
                } else {
                    try {
                        // On interrupt the track is only stopped; the release below runs only on a
                        // normal loop exit.
                        Thread.sleep(10);
                    } catch (Exception e) {
                        _track.stop();
                        return;
                    }
                }
            }

            Log.d(LOG_TAG, "stop/release Audio");
            _track.stop();
            _track.release();
            _track = null;
        }
    }
}
