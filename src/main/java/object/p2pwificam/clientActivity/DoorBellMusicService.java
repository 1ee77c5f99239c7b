/*
 * Loops one sound for as long as the service stays started. The first start command chooses and
 * starts the player, later starts leave it alone, and onDestroy stops and frees it.
 */
package object.p2pwificam.clientActivity;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.fendavex.EvcamStart.R;

/**
 * Plays the doorbell ring over and over while it runs; CallVideoActivity passes the int extra
 * "playMode" (0 the ring, 1 a beep) and stops the service to end it.
 */
public class DoorBellMusicService extends Service {
    private MediaPlayer player = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start creates a player. While it exists, repeated starts are ignored, so
        // a different playMode needs the service stopped first.
        if (player == null) {
            // A null intent falls back to mode 0, the ring.
            int playMode = intent == null ? 0 : intent.getIntExtra("playMode", 0);
            player = MediaPlayer.create(this, playMode == 1 ? R.raw.beep : R.raw.alarm1);
            // create returns null if the sound cannot be prepared. In that case nothing plays and
            // the next start command tries again, since player stays null.
            if (player != null) {
                player.setLooping(true);
                player.start();
            }
        }
        // If the process is killed, the service is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where create failed and nothing was ever played.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
