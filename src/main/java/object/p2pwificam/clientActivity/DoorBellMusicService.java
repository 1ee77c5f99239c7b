package object.p2pwificam.clientActivity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Plays the doorbell ring; CallVideoActivity passes the int extra "playMode". */
public class DoorBellMusicService extends Service {

    // TODO(#11): play the ring while a call waits
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
