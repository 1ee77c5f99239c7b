/*
 * Shows and changes a door lock's open time (1 to 8) and six-digit password for the device whose
 * id arrives as the "cameraid" extra. onCreate registers for replies, shows a spinner and sends a
 * parameter request through getLockPara. The reply is decoded into openTime, and the matching
 * radio button is checked. The OK button packs the chosen time and passwords into a 48-byte
 * command. openTime is shared by the radio clicks, the OK handler, the reply callback and
 * mhandler.
 */
package object.p2pwificam.clientActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.BaseCamera;
import com.fendavex.camera.CameraList;

import object.p2pipcam.bean.LockBean;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.myRadioGroup;

/**
 * Device replies arrive through callBackOpenLockParams and are passed to mhandler, which updates
 * the views.
 */
public class SettingOpenLockActivity extends BaseActivity implements View.OnClickListener, BridgeService.OpenLockInterface {
	private Button btnBack;
	private Button btnOK;

	private EditText edtOldPWD;
	private EditText edtNewPWD;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private RadioButton radioButton4;
	private RadioButton radioButton5;
	private RadioButton radioButton6;
	private RadioButton radioButton7;
	private RadioButton radioButton8;
	private Button btnSettingButton;
	private RadioGroup radioGroup1;
	private LockBean lockbean;
	private String strDID;
	private String CameraName;
	private PopupWindow popupWindow;
	private View popv;
	private myRadioGroup myradiogroup;
	private ProgressDialog progressDialog = null;
	/**
	 * Milliseconds after which runnable hides the spinner when no reply has arrived.
	 */
	private int TIMEOUT = 3000;
	/**
	 * Message codes for mhandler; callBackOpenLockParams passes the device's retcode straight
	 * through as msg.what, so SUCCESS and FAIL must match the retcodes the device sends.
	 */
	private final int FAIL = 2;
	private final int SUCCESS = 0;
	private final int PARAMS = 3;
	private int openTime = 0;
	private BaseCamera _camera = null;
	private Button enable_pairing;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before getLockPara, which needs strDID to address the request.
		getDataFromOther();
		// Registered before the request is sent so that the reply is delivered to this activity.
		BridgeService.setOpenLockInterface(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_open_lock);
		progressDialog = new ProgressDialog(this);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		progressDialog.setMessage(getString(R.string.open_lock_getparams));
		progressDialog.show();
		mhandler.postDelayed(runnable, TIMEOUT);
		findView();
		lockbean = new LockBean();
		getLockPara();
	}

	// Sends a 48-byte request: command id, payload length (40), payload.
	private void getLockPara() {
		// Only the 8-byte header is filled in; payload bytes 8 to 47 are left as zeros.
		byte[] ret = new byte[48];
		byte[] data = LockBean.intToByteArray_Little(0x10000326);
		System.arraycopy(data, 0, ret, 0, 4);
		System.arraycopy(LockBean.intToByteArray_Little(40), 0, ret, 4, 4);
		NativeCaller.DoorBellCmd(strDID, ret, 48);
	}

	private void findView() {
		btnBack = (Button) findViewById(R.id.setting_lock_back);
		btnOK = (Button) findViewById(R.id.setting_lock_ok);
		enable_pairing = (Button)findViewById(R.id.enable_pairing);
		edtOldPWD = (EditText) findViewById(R.id.edt_old_pwd);
		edtNewPWD = (EditText) findViewById(R.id.edt_new_pwd);
		radioButton1 = (RadioButton) findViewById(R.id.setting_lock_time_one);
		radioButton2 = (RadioButton) findViewById(R.id.setting_lock_time_two);
		radioButton3 = (RadioButton) findViewById(R.id.setting_lock_time_three);
		radioButton4 = (RadioButton) findViewById(R.id.setting_lock_time_four);
		radioButton5 = (RadioButton) findViewById(R.id.setting_lock_time_five);
		radioButton6 = (RadioButton) findViewById(R.id.setting_lock_time_six);
		radioButton7 = (RadioButton) findViewById(R.id.setting_lock_time_seven);
		radioButton8 = (RadioButton) findViewById(R.id.setting_lock_time_eight);
		btnBack.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		edtOldPWD.setOnClickListener(this);
		edtNewPWD.setOnClickListener(this);
		enable_pairing.setOnClickListener(this);
		edtNewPWD.setFocusable(true);
		edtOldPWD.setFocusable(true);
		radioButton1.setOnClickListener(this);
		radioButton2.setOnClickListener(this);
		radioButton3.setOnClickListener(this);
		radioButton4.setOnClickListener(this);
		radioButton5.setOnClickListener(this);
		radioButton6.setOnClickListener(this);
		radioButton7.setOnClickListener(this);
		radioButton8.setOnClickListener(this);
	}

	private void getDataFromOther() {
		Intent intent = this.getIntent();
		strDID = intent.getStringExtra("cameraid");
		CameraName = intent.getStringExtra("camera_name");
		_camera = CameraList.GetInstance().getCamera(strDID);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_lock_back:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		case R.id.setting_lock_ok:
			// The radio buttons' checked state is read here and replaces any value left by earlier
			// clicks or by the reply.
			openTime = getOpenTime();
			String oldPwd = edtOldPWD.getText().toString();
			String newPwd = edtNewPWD.getText().toString();
			Log.v("settingOpenLock", "oldPwd length= " + oldPwd.length());
			Log.v("settingOpenLock", "newPwd length= " + newPwd.length());
			boolean bSetPwd = true;
			// When both fields are empty the length check is skipped, and the empty strings are
			// still sent with the new open time.
			if(oldPwd.length()== 0 && newPwd.length() == 0)
				bSetPwd =false;
			if(bSetPwd)
			{
				// Otherwise both passwords must be exactly 6 characters. For example, an empty old
				// password with "123456" as the new one shows the toast, and the break sends
				// nothing.
				if(oldPwd.length() !=6 || newPwd.length() !=6)
				{
					showToast(R.string.unlock_password_failed);
					break;
				}
			}
			Log.v("settingOpenLock", "oldPwd length= " + oldPwd.length());
			Log.v("settingOpenLock", "newPwd length= " + newPwd.length());
				
			lockbean.setOldLockPwd(oldPwd);
			lockbean.setNewLockPwd(newPwd);
			lockbean.setCmd(1);
			lockbean.setOpenLockTime(openTime);
			Log.v("ViewRecord", "lockbean.toString() 11111111111111= " + lockbean.toString());
			// Header is command 806 and length 40, then the 40-byte payload at offset 8. arraycopy
			// throws if array() returns fewer than 40 bytes.
			byte[] ret = new byte[48];
			byte[] data = LockBean.intToByteArray_Little(806);
			System.arraycopy(data, 0, ret, 0, 4);
			System.arraycopy(LockBean.intToByteArray_Little(40), 0, ret, 4, 4);
			System.arraycopy(lockbean.array(), 0, ret, 8, 40);
			NativeCaller.DoorBellCmd(strDID, ret, 48);
			break;
		case R.id.setting_lock_time_one:
			openTime = 1;
			break;
		case R.id.setting_lock_time_two:
			openTime = 2;
			break;
		case R.id.setting_lock_time_three:
			openTime = 3;
			break;
		case R.id.setting_lock_time_four:
			openTime = 4;
			break;
		case R.id.setting_lock_time_five:
			openTime = 5;
			break;
		case R.id.setting_lock_time_six:
			openTime = 6;
			break;
		case R.id.setting_lock_time_seven:
			openTime = 7;
			break;
		case R.id.setting_lock_time_eight:
			openTime = 8;
			break;
        case R.id.enable_pairing:
        	// Uses the camera object looked up by strDID in getDataFromOther.
        	_camera.enablePairing(null);
            break;
		default:
			break;
		}

	}

	Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				showToast(R.string.open_lock_success);
				finish();
				break;
			case FAIL:
				showToast(R.string.open_lock_failed);
				break;
			case PARAMS:
				// The dismiss happens here, so when runnable fires later it finds the dialog
				// already closed.
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				RadioButton RadioButtonArray[] = { radioButton1, radioButton2, radioButton3, radioButton4, radioButton5, radioButton6, radioButton7, radioButton8 };
				Log.v("ViewRecord", "openTime11111111111111= " + openTime);
				// Clamps the reported time before indexing: 0 becomes 1 and checks button 1, and
				// 12 becomes 8 and checks button 8 (index 7).
				if (openTime > 8)
					openTime = 8;
				if (openTime < 1)
					openTime = 1;
				RadioButtonArray[0].setChecked(false);
				RadioButtonArray[(openTime) - 1].setChecked(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @return the selected open time (1-8), or 1 if none is checked
	 */
	private int getOpenTime() {
		// If no button is checked, the default of 1 is returned; otherwise the first checked
		// button in order 1 to 8 wins.
		int i = 0;
		int time = 1;
		RadioButton RadioButtonArray[] = { radioButton1, radioButton2, radioButton3, radioButton4, radioButton5, radioButton6, radioButton7, radioButton8 };
		for (i = 0; i < 8; i++) {
			if (RadioButtonArray[i].isChecked()) {
				time = i + 1;
				break;
			}
		}
		return time;

	}

	@Override
	public void callBackOpenLockParams(String did, byte[] data, int len) {
		// Bytes 0 to 3 hold the command and bytes 4 to 7 the return code, both little-endian.
		int cmd, retcode;
		byte[] ret = new byte[4];
		System.arraycopy(data, 0, ret, 0, 4);
		cmd = LockBean.byteArrayToInt_Little(ret);
		Log.v("settingOpenLock", "cmd  === " + cmd);
		System.arraycopy(data, 4, ret, 0, 4);
		retcode = LockBean.byteArrayToInt_Little(ret);
		Log.v("settingOpenLock", "retcode  === " + retcode);
		// A 806 reply answers the OK button's set command, and its retcode becomes the message
		// code, so 0 shows success and finishes. Any other reply is treated as the parameter
		// answer: openTime comes from bytes 40 to 43, and PARAMS is sent.
		if (cmd != 806) {
			System.arraycopy(data, 40, ret, 0, 4);
			openTime = LockBean.byteArrayToInt_Little(ret);
			retcode = PARAMS;
			Log.v("settingOpenLock", "openTime111111  === " + openTime);
		}
		// View updates are left to mhandler, which runs on the looper of the thread that created
		// the activity.
		mhandler.sendEmptyMessage(retcode);
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Only hides the spinner; the screen stays open with whatever the radio buttons show.
			if (progressDialog.isShowing())
				progressDialog.dismiss();

		}
	};
}
