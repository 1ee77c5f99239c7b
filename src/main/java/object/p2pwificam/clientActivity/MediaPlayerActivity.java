/*
 * Plays one local video file and shows its name. Finishing playback closes the screen, and
 * onDestroy stops the player.
 */
package object.p2pwificam.clientActivity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.VideoView;

import com.fendavex.EvcamStart.R;

import java.io.File;

/**
 * Plays a downloaded recording (extra "filepath") and closes when it ends.
 */
public class MediaPlayerActivity extends BaseActivity {
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.media_play);
		// A missing extra gives null, and new File(null) throws NullPointerException, so every
		// caller must pass "filepath".
		String path = getIntent().getStringExtra("filepath");
		((TextView) findViewById(R.id.FileName)).setText(new File(path).getName());
		videoView = (VideoView) findViewById(R.id.playvideo);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		// VideoView prepares the file asynchronously. A start() issued before it is ready is
		// remembered, and playback begins once preparation finishes.
		videoView.setVideoPath(path);
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stopPlayback releases the player, so the sound does not continue after the screen is
		// gone.
		videoView.stopPlayback();
	}
}
