package object.p2pwificam.clientActivity;

import android.os.Bundle;

public class ShowLocalPictureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO(#10): show local pictures
    }
}
