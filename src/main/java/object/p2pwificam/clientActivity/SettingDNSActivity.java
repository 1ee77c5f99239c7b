/*
 * Activity that does nothing beyond BaseActivity's onCreate and sets no layout or views.
 */
package object.p2pwificam.clientActivity;

import android.os.Bundle;

public class SettingDNSActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
