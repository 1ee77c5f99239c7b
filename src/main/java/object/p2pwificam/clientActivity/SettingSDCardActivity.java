package object.p2pwificam.clientActivity;

import android.os.Bundle;

public class SettingSDCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO(#9): SD card settings
    }
}
