package object.p2pwificam.clientActivity;

import android.os.Bundle;

public class AlarmLogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO(#7): alarm log of a camera
    }
}
