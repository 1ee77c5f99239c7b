/*
 * Starts playback and recording on one AudioUtil under Robolectric's audio shadows. It counts the
 * bytes written to the track and the bytes handed to the record callback, then checks that
 * StopTrack releases both the AudioRecord and the AudioTrack. The private fields are read by
 * reflection to check their state after the stop.
 */
package object.p2pipcam.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

/** AudioUtil's playback and recording started one by one (StartTrack, StartRecord) on the phone's audio. */
@RunWith(RobolectricTestRunner.class)
public class AudioUtilTest {
	@After
	public void tearDown() {
		// The microphone source is set statically on the shadow; clearing it keeps it out of other
		// tests.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void trackPlaysRecordHandsFramesOnAndStopReleasesBoth() throws Exception {
		// the microphone gives a 20 ms frame at a time
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Sleeping paces the reads like a real microphone, and returning size reports a
				// full buffer each time.
				SystemClock.sleep(20);
				return size;
			}
		});
		final AtomicInteger played = new AtomicInteger(), heard = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			@Override
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
				played.addAndGet(data.length);
			}
		});
		TrackData data = new TrackData();
		// One 320-byte buffer is queued, so the track must end up with exactly 320 bytes written.
		data.add(new byte[320]);
		AudioUtil audio = new AudioUtil();
		audio.StartTrack(data);
		audio.StartRecord(new AudioUtil.IRecordData() {
			@Override
			public void OnAudioData(byte[] audioData, int nLen) {
				heard.addAndGet(nLen);
			}
		});
		// The field names must match AudioUtil's private fields for this lookup to work.
		AudioRecord record = ReflectionHelpers.getField(audio, "_record");
		AudioTrack track = ReflectionHelpers.getField(audio, "_track");
		// Waits up to 100 * 20 ms = 2 s for both counters to move.
		for (int i = 0; i < 100 && (played.get() == 0 || heard.get() == 0); i++)
			Thread.sleep(20);
		assertEquals(320, played.get());
		assertTrue(heard.get() > 0);
		audio.StopTrack();
		assertEquals(AudioRecord.STATE_UNINITIALIZED, record.getState());
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
	}
}
