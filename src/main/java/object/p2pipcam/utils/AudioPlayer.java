/*
 * Starts and stops one AudioUtils track fed from the given CustomBuffer, and keeps a flag telling
 * whether it plays.
 */
package object.p2pipcam.utils;

import android.content.Context;

/** Plays the PCM chunks queued in a CustomBuffer (8 kHz mono 16-bit, through AudioUtils). */
public class AudioPlayer {
	private final CustomBuffer buffer;
	private final AudioUtils audio = new AudioUtils();
	private boolean playing = false;

	public AudioPlayer(Context context, CustomBuffer buffer) {
		this.buffer = buffer;
	}

	public boolean isAudioPlaying() {
		return playing;
	}

	public void AudioPlayStart() {
		synchronized (this) {
			if (!playing)
				playing = audio.StartTrack(buffer);
		}
	}

	public void AudioPlayStop() {
		synchronized (this) {
			playing = false;
			audio.StopTrack();
		}
	}
}
