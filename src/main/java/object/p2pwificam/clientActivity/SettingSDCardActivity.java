/*
 * Shows the camera's SD card and record schedule, and formats the card. load asks the camera to
 * fill sdBean, and PARAMS shows its state, size, free space, timer flag and file length. OK sends
 * the bean back with the timer flag and length changed; the format button first asks for
 * confirmation, then calls formatTF. All three requests go through listener, so the handler gets
 * the request's code in what and the camera's result in arg1, and after a successful format it
 * calls load again to show the new state.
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.BaseCamera;
import com.fendavex.basecamera.ICamera;
import com.fendavex.bean.SdcardBean;
import com.fendavex.camera.CameraList;

/** The camera's SD card (state, size, free space), its record schedule, and formatting. */
public class SettingSDCardActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Handler codes that tell the three replies apart.
	 */
	private static final int PARAMS = 1;
	private static final int SET = 2;
	private static final int FORMAT = 3;
	// record file lengths offered, in minutes
	private static final int MAX_LENGTH = 15;

	private BaseCamera camera;
	/**
	 * Filled in place by getStoreParam; OK changes two fields and sends the rest back as read.
	 */
	private SdcardBean sdBean = new SdcardBean();
	private TextView tvState;
	private TextView tvTotal;
	private TextView tvRemain;
	private CheckBox cbxRecord;
	private Spinner spinnerLength;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingsdcard);
		camera = CameraList.GetInstance().getCamera(getIntent().getStringExtra("cameraid"));
		tvState = (TextView) findViewById(R.id.tv_state);
		tvTotal = (TextView) findViewById(R.id.tv_sd_total);
		tvRemain = (TextView) findViewById(R.id.tv_sd_remain);
		cbxRecord = (CheckBox) findViewById(R.id.cbx_record_time);
		spinnerLength = (Spinner) findViewById(R.id.spinner_record_length);
		String[] lengths = new String[MAX_LENGTH];
		// Labels "1" to "15", so spinner position p stands for p + 1 minutes.
		for (int i = 0; i < MAX_LENGTH; i++)
			lengths[i] = String.valueOf(i + 1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lengths);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLength.setAdapter(adapter);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btnFormatSDCard).setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		load();
	}

	private void load() {
		progressDialog.setMessage(getString(R.string.sdcard_getparams));
		progressDialog.show();
		camera.getStoreParam(sdBean, listener(PARAMS));
	}

	/**
	 * The request's code goes in what and the camera's result in arg1, so one handler can serve
	 * every request.
	 */
	private ICamera.IRespondListener listener(final int what) {
		return new ICamera.IRespondListener() {
			@Override
			public void OnRespondResult(ICamera c, int cmd, int result) {
				handler.obtainMessage(what, result, 0).sendToTarget();
			}
		};
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case PARAMS:
				// A status of 1 shows the card as inserted; any other value shows it as missing.
				tvState.setText(sdBean.getRecord_sd_status() == 1 ? R.string.sdcard_inserted : R.string.sdcard_no_inserted);
				// Total and free are put into the string resources exactly as the camera reports
				// them.
				tvTotal.setText(getString(R.string.sdcard_total, sdBean.getSdtotal()));
				tvRemain.setText(getString(R.string.sdcard_remain, sdBean.getSdfree()));
				cbxRecord.setChecked(sdBean.getRecord_time_enable() == 1);
				int length = sdBean.getRecord_timer();
				// A value outside 1 to 15, such as 0 or 20, leaves the spinner where it was, and
				// OK then sends that position's length.
				if (length >= 1 && length <= MAX_LENGTH)
					spinnerLength.setSelection(length - 1);
				break;
			case SET:
				if (msg.arg1 == 1) {
					showToast(R.string.sdcard_set_success);
					finish();
					overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
				} else {
					showToast(R.string.sdcard_set_failed);
				}
				break;
			case FORMAT:
				if (msg.arg1 == 1) {
					showToast(R.string.stringformat_sd_card_success);
					// Reloads so the state and free space show the card as it is now; load shows
					// the dialog again.
					load();
				} else {
					// the camera refuses a format only without a card
					showToast(R.string.sdcard_no_inserted);
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		case R.id.ok:
			sdBean.setRecord_time_enable(cbxRecord.isChecked() ? 1 : 0);
			// Position 0 becomes 1 minute and position 14 becomes 15.
			sdBean.setRecord_timer(spinnerLength.getSelectedItemPosition() + 1);
			progressDialog.setMessage(getString(R.string.wait));
			progressDialog.show();
			camera.setStoreParam(sdBean, listener(SET));
			break;
		case R.id.btnFormatSDCard:
			// The negative button has no listener, so it only closes the dialog.
			new AlertDialog.Builder(this).setMessage(R.string.stringformat_sd_card_alert)
					.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							progressDialog.setMessage(getString(R.string.stringformat_sd_card_tip));
							progressDialog.show();
							camera.formatTF(listener(FORMAT));
						}
					}).setNegativeButton(R.string.str_cancel, null).show();
			break;
		}
	}
}
