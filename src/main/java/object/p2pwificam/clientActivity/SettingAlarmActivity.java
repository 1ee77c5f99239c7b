/*
 * Shows and edits the camera's motion alarm. onCreate shows a progress dialog and asks for the
 * alarm parameters; the bean in the reply is posted to the handler as PARAMS, replaces alermBean,
 * and fills the check boxes and the sensitivity text. OK copies the check boxes into that same
 * bean, so fields this screen does not show go back as the camera reported them, and then sends
 * it. The SET reply carries the camera's result in arg1: 1 closes the screen with a toast, any
 * other value only shows a toast. The sensitivity picker writes into alermBean directly, so its
 * choice goes out with the next OK.
 */
package object.p2pwificam.clientActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.BaseCamera;
import com.fendavex.basecamera.ICamera;
import com.fendavex.bean.AlermBean;
import com.fendavex.camera.CameraList;

/** The camera's motion alarm: armed, sensitivity, mail and record on alarm. */
public class SettingAlarmActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Handler codes: PARAMS carries the bean read from the camera, SET carries the save result in
	 * arg1.
	 */
	private static final int PARAMS = 1;
	private static final int SET = 2;

	private BaseCamera camera;
	/**
	 * Starts empty so the picker and OK work before the camera answers; the bean in the PARAMS
	 * reply replaces it whole.
	 */
	private AlermBean alermBean = new AlermBean();
	private CheckBox cbxMotion;
	private CheckBox cbxMail;
	private CheckBox cbxRecord;
	private TextView tvSensitivity;
	private View moveView;
	/**
	 * Indexed by the camera's sensitivity value, so the order of the entries must match the
	 * camera's numbering.
	 */
	private String[] sensitivities;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingalarm);
		camera = CameraList.GetInstance().getCamera(getIntent().getStringExtra("cameraid"));
		// sensitivity 0 is the highest
		sensitivities = new String[] { getString(R.string.alerm_sensitive_optimal),
				getString(R.string.alerm_sensitive_excellent), getString(R.string.alerm_sensitive_good),
				getString(R.string.alerm_sensitive_general) };
		cbxMotion = (CheckBox) findViewById(R.id.alerm_cbx_move_layout);
		cbxMail = (CheckBox) findViewById(R.id.alerm_cbx_mail);
		cbxRecord = (CheckBox) findViewById(R.id.alerm_cbx_isrecord);
		tvSensitivity = (TextView) findViewById(R.id.alerm_tv_sensitivity);
		moveView = findViewById(R.id.alerm_moveview);
		cbxMotion.setOnCheckedChangeListener(this);
		tvSensitivity.setOnClickListener(this);
		findViewById(R.id.alerm_img_sensitive_drop).setOnClickListener(this);
		findViewById(R.id.alerm_ok).setOnClickListener(this);
		findViewById(R.id.alerm_cancel).setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.alerm_getparams));
		progressDialog.show();
		camera.getAlarmParam(new ICamera.IAlarmParamListener() {
			@Override
			public void OnAlarmParam(ICamera c, AlermBean bean) {
				handler.obtainMessage(PARAMS, bean).sendToTarget();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply ends the wait, whichever request it answers.
			progressDialog.dismiss();
			if (msg.what == PARAMS) {
				alermBean = (AlermBean) msg.obj;
				cbxMotion.setChecked(alermBean.getMotion_armed() == 1);
				// Set here as well because onCheckedChanged fires only when the state really
				// changes, so an unarmed reply on an unchecked box would leave the view as the
				// layout made it.
				moveView.setVisibility(cbxMotion.isChecked() ? View.VISIBLE : View.GONE);
				cbxMail.setChecked(alermBean.getMail() == 1);
				cbxRecord.setChecked(alermBean.getRecord() == 1);
				showSensitivity();
			} else if (msg.arg1 == 1) {
				showToast(R.string.setting_aler_sucess);
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			} else {
				showToast(R.string.alerm_set_failed);
			}
		}
	};

	private void showSensitivity() {
		int s = alermBean.getMotion_sensitivity();
		// A value outside the table, for example 7 with four labels, is shown as the number "7"
		// rather than indexing past the array.
		tvSensitivity.setText(s >= 0 && s < sensitivities.length ? sensitivities[s] : String.valueOf(s));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		moveView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alerm_cancel:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		case R.id.alerm_ok:
			// Only these three flags and the sensitivity are set here; every other field keeps the
			// value it had when read.
			alermBean.setMotion_armed(cbxMotion.isChecked() ? 1 : 0);
			alermBean.setMail(cbxMail.isChecked() ? 1 : 0);
			alermBean.setRecord(cbxRecord.isChecked() ? 1 : 0);
			progressDialog.setMessage(getString(R.string.wait));
			progressDialog.show();
			camera.setAlarmParam(alermBean, new ICamera.IRespondListener() {
				@Override
				public void OnRespondResult(ICamera c, int cmd, int result) {
					handler.obtainMessage(SET, result, 0).sendToTarget();
				}
			});
			break;
		default:
			// The default case serves both the sensitivity text and its drop-down arrow, and the
			// current value is preselected.
			new AlertDialog.Builder(this).setSingleChoiceItems(sensitivities, alermBean.getMotion_sensitivity(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The row index is stored as the sensitivity value, matching the order
							// of the table.
							alermBean.setMotion_sensitivity(which);
							showSensitivity();
							dialog.dismiss();
						}
					}).show();
			break;
		}
	}
}
