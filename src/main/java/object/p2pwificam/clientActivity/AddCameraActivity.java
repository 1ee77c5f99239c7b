package object.p2pwificam.clientActivity;

import android.os.Bundle;

public class AddCameraActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO(#7): add or edit a camera
    }
}
