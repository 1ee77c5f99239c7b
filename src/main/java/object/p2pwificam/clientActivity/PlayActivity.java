package object.p2pwificam.clientActivity;

import android.os.Bundle;

public class PlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO(#8): live video
    }
}
