/*
 * Changes the camera's password. onCreate shows the camera's user name and connects the buttons
 * and the show-password box. OK checks the old, new and repeated passwords and then calls
 * setPassword with the new and old ones. The camera's result comes back to the handler in arg1; on
 * success the handler broadcasts the camera's details with the new password and closes the screen.
 */
package object.p2pwificam.clientActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.BaseCamera;
import com.fendavex.basecamera.ICamera;
import com.fendavex.camera.CameraList;

/** The camera's user: its name, and a new password given with the old one. */
public class SettingUserActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private BaseCamera camera;
	private EditText editPwd;
	private EditText editNewPwd;
	private EditText editNewPwd2;
	/**
	 * Kept from the click so the handler can still broadcast it once the camera replies.
	 */
	private String newPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settinguser);
		camera = CameraList.GetInstance().getCamera(getIntent().getStringExtra("cameraid"));
		((EditText) findViewById(R.id.edit_admin_name)).setText(camera.getUser());
		editPwd = (EditText) findViewById(R.id.edit_admin_pwd);
		editNewPwd = (EditText) findViewById(R.id.edit_admin_newpwd);
		editNewPwd2 = (EditText) findViewById(R.id.edit_admin_newpwd2);
		findViewById(R.id.user_ok).setOnClickListener(this);
		findViewById(R.id.user_cancel).setOnClickListener(this);
		((CheckBox) findViewById(R.id.cbox_show_admin_pwd)).setOnCheckedChangeListener(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 holds the camera's result; what is always 0, since there is only one request.
			if (msg.arg1 != 1) {
				showToast(R.string.user_set_failed);
				return;
			}
			showToast(R.string.user_set_success);
			// the list keeps the new password (database, camera) and connects again with it
			Intent in = new Intent("object.ipcam.client.camerainforeceiver");
			// The old id and the new id are the same because only the password changes.
			in.putExtra("camera_option", 2);
			in.putExtra("camera_old_id", camera.getID());
			in.putExtra("cameraid", camera.getID());
			in.putExtra("camera_name", camera.getName());
			in.putExtra("camera_user", camera.getUser());
			in.putExtra("camera_pwd", newPwd);
			sendBroadcast(in);
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.user_cancel) {
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			return;
		}
		String oldPwd = editPwd.getText().toString();
		newPwd = editNewPwd.getText().toString();
		// Rules are checked in order and only the first failure is shown; the old password is
		// checked only for being non-empty, and the camera decides whether it is right.
		if (oldPwd.length() == 0)
			showToast(R.string.old_pwd_no_empty);
		else if (newPwd.length() == 0)
			showToast(R.string.pwd_no_empty);
		else if (!newPwd.equals(editNewPwd2.getText().toString()))
			showToast(R.string.old_new_pwd_no_equal);
		else
			camera.setPassword(newPwd, oldPwd, new ICamera.IRespondListener() {
				@Override
				public void OnRespondResult(ICamera c, int cmd, int result) {
					handler.obtainMessage(0, result, 0).sendToTarget();
				}
			});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// One method is applied to all three fields, so the check box shows or hides them
		// together.
		TransformationMethod m = isChecked ? HideReturnsTransformationMethod.getInstance()
				: PasswordTransformationMethod.getInstance();
		editPwd.setTransformationMethod(m);
		editNewPwd.setTransformationMethod(m);
		editNewPwd2.setTransformationMethod(m);
	}
}
