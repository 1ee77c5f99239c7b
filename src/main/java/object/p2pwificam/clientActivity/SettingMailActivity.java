/*
 * Shows and edits the mail the camera sends on alarm. onCreate asks the camera to fill mailBean in
 * place, and the PARAMS message copies its fields into the edit boxes and the encryption label. OK
 * reads every box back into the same bean and sends it; the SET reply's arg1 is the camera's
 * result, where 1 closes the screen and any other value shows a failure toast. The encryption
 * picker writes into mailBean directly, so its choice goes out with the next OK.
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
import android.widget.EditText;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.BaseCamera;
import com.fendavex.basecamera.ICamera;
import com.fendavex.bean.MailBean;
import com.fendavex.camera.CameraList;

/** The mail the camera sends on alarm: sender, SMTP server, port, encryption, password, receivers. */
public class SettingMailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Handler codes: PARAMS means mailBean has been filled, SET carries the save result in arg1.
	 */
	private static final int PARAMS = 1;
	private static final int SET = 2;

	private BaseCamera camera;
	/**
	 * The same object is read, edited and sent, so fields that are not on this screen go back
	 * unchanged.
	 */
	private MailBean mailBean = new MailBean();
	private EditText editSender;
	private EditText editServer;
	private EditText editPort;
	private EditText editPwd;
	/**
	 * Receivers 1 to 3 in order, matching getReceiver1 to getReceiver3 and the setters used on OK.
	 */
	private EditText[] editReceivers;
	private TextView tvSsl;
	/**
	 * Indexed by the camera's ssl value, in the order none, SSL, TLS.
	 */
	private String[] ssls;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingmail);
		camera = CameraList.GetInstance().getCamera(getIntent().getStringExtra("cameraid"));
		ssls = new String[] { getString(R.string.mail_ssl_none), getString(R.string.mail_ssl_ssl),
				getString(R.string.mail_ssl_tls) };
		editSender = (EditText) findViewById(R.id.mail_edit_sender);
		editServer = (EditText) findViewById(R.id.mail_edit_smtp_server);
		editPort = (EditText) findViewById(R.id.mail_edit_smtp_port);
		editPwd = (EditText) findViewById(R.id.mail_edit_smtp_pwd);
		editReceivers = new EditText[] { (EditText) findViewById(R.id.mail_edit_receiver1),
				(EditText) findViewById(R.id.mail_edit_receiver2), (EditText) findViewById(R.id.mail_edit_receiver3) };
		tvSsl = (TextView) findViewById(R.id.mail_edit_ssl);
		tvSsl.setOnClickListener(this);
		findViewById(R.id.mail_img_ssl_down).setOnClickListener(this);
		findViewById(R.id.mail_ok).setOnClickListener(this);
		findViewById(R.id.mail_cancel).setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.mail_getparams));
		progressDialog.show();
		camera.getMailParam(mailBean, new ICamera.IRespondListener() {
			@Override
			public void OnRespondResult(ICamera c, int cmd, int result) {
				// The result is not checked: the fields are filled from whatever mailBean holds at
				// that point.
				handler.sendEmptyMessage(PARAMS);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == PARAMS) {
				editSender.setText(mailBean.getSender());
				editServer.setText(mailBean.getSvr());
				// Shown as a decimal number, so a port of 0 appears as "0".
				editPort.setText(String.valueOf(mailBean.getPort()));
				editPwd.setText(mailBean.getPwd());
				editReceivers[0].setText(mailBean.getReceiver1());
				editReceivers[1].setText(mailBean.getReceiver2());
				editReceivers[2].setText(mailBean.getReceiver3());
				showSsl();
			} else if (msg.arg1 == 1) {
				showToast(R.string.mail_setting_success);
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			} else {
				showToast(R.string.mail_setting_failed);
			}
		}
	};

	private void showSsl() {
		int s = mailBean.getSsl();
		// An ssl value outside the three labels is shown as its number instead of indexing past
		// the array.
		tvSsl.setText(s >= 0 && s < ssls.length ? ssls[s] : String.valueOf(s));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mail_cancel:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		case R.id.mail_ok:
			String port = editPort.getText().toString();
			mailBean.setSender(editSender.getText().toString());
			mailBean.setSvr(editServer.getText().toString());
			// An empty field sends port 0; any other text goes to Integer.parseInt as it is.
			mailBean.setPort(port.length() == 0 ? 0 : Integer.parseInt(port));
			mailBean.setPwd(editPwd.getText().toString());
			mailBean.setReceiver1(editReceivers[0].getText().toString());
			mailBean.setReceiver2(editReceivers[1].getText().toString());
			mailBean.setReceiver3(editReceivers[2].getText().toString());
			progressDialog.setMessage(getString(R.string.wait));
			progressDialog.show();
			camera.setMailParam(mailBean, new ICamera.IRespondListener() {
				@Override
				public void OnRespondResult(ICamera c, int cmd, int result) {
					handler.obtainMessage(SET, result, 0).sendToTarget();
				}
			});
			break;
		default:
			// The default case serves both the encryption text and its arrow, with the current
			// value preselected.
			new AlertDialog.Builder(this).setSingleChoiceItems(ssls, mailBean.getSsl(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The row index is stored as the ssl code, matching the order of ssls.
							mailBean.setSsl(which);
							showSsl();
							dialog.dismiss();
						}
					}).show();
			break;
		}
	}
}
