/*
 * Settings screen that does nothing beyond the base activity's creation.
 */
package object.p2pwificam.clientActivity;

import android.os.Bundle;

public class SettingPtzActivity  extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
