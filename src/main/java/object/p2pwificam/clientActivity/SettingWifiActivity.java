package object.p2pwificam.clientActivity;

import android.os.Bundle;

public class SettingWifiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO(#9): Wi-Fi settings
    }
}
