/*
 * Wraps one AudioUtils recorder. StartRecord passes every chunk it delivers to the
 * AudioRecordResult given at construction, StopRecord halts it, and releaseRecord stops it and
 * then frees it.
 */
package object.p2pipcam.utils;

import android.content.Context;

/** Records the microphone (8 kHz mono 16-bit, through AudioUtils) and hands each chunk on. */
public class CustomAudioRecorder {
	public interface AudioRecordResult {
		void AudioRecordData(byte[] data, int len);
	}

	private final AudioRecordResult result;
	private final AudioUtils audio = new AudioUtils();

	public CustomAudioRecorder(Context context, AudioRecordResult result) {
		this.result = result;
	}

	public void StartRecord() {
		audio.StartRecord(new AudioUtils.IAudioRecordData() {
			@Override
			public void OnAudioData(byte[] audioData, int nLen) {
				result.AudioRecordData(audioData, nLen);
			}
		});
	}

	public void StopRecord() {
		audio.StopRecord();
	}

	public void releaseRecord() {
		// Stopping comes before release, so the recording ends before its resources are freed.
		audio.StopRecord();
		audio.release();
	}
}
