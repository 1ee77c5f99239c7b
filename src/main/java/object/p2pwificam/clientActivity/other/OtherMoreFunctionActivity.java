/*
 * Activity that only runs BaseActivity's creation and sets no layout of its own.
 */
package object.p2pwificam.clientActivity.other;

import android.os.Bundle;

import object.p2pwificam.clientActivity.BaseActivity;

public class OtherMoreFunctionActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}
	
}
