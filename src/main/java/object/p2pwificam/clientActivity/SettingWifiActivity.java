/*
 * Shows the camera's Wi-Fi and moves it to another network. onCreate asks for the current settings
 * and starts a scan right away without waiting; the two replies reach the handler in whatever
 * order they come. PARAMS shows the current network, SCAN adds one network at a time to the list,
 * and SET closes the screen on result 1. Tapping a network copies it into wifiBean, and OK adds
 * the password and sends that bean.
 */
package object.p2pwificam.clientActivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.BaseCamera;
import com.fendavex.basecamera.ICamera;
import com.fendavex.bean.WifiBean;
import com.fendavex.bean.WifiScanBean;
import com.fendavex.camera.CameraList;

import object.p2pipcam.adapter.WifiScanListAdapter;

/** The camera's Wi-Fi: the network it uses, the networks it sees, and a new network with its password. */
public class SettingWifiActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Handler codes: only PARAMS and SET dismiss the progress dialog, because scan results keep
	 * arriving.
	 */
	private static final int PARAMS = 1;
	private static final int SCAN = 2;
	private static final int SET = 3;

	private BaseCamera camera;
	/**
	 * Filled in place by getWifiParam; a tapped network overwrites the ssid and auth type before
	 * OK sends it.
	 */
	private WifiBean wifiBean = new WifiBean();
	private WifiScanListAdapter adapter;
	private TextView tvName;
	private TextView tvPrompt;
	private TextView tvSafe;
	private EditText editPwd;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingwifi);
		camera = CameraList.GetInstance().getCamera(getIntent().getStringExtra("cameraid"));
		tvName = (TextView) findViewById(R.id.wifi_tv_name);
		tvPrompt = (TextView) findViewById(R.id.wifi_tv_prompt);
		tvSafe = (TextView) findViewById(R.id.wifi_tv_safe);
		editPwd = (EditText) findViewById(R.id.wifi_edit_pwd);
		findViewById(R.id.wifi_ok).setOnClickListener(this);
		findViewById(R.id.wifi_cancel).setOnClickListener(this);
		findViewById(R.id.wifi_btn_manger).setOnClickListener(this);
		((CheckBox) findViewById(R.id.wifi_cbox_show_pwd)).setOnCheckedChangeListener(this);
		adapter = new WifiScanListAdapter(this);
		ListView listView = (ListView) findViewById(R.id.wifi_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.wifi_getparams));
		progressDialog.show();
		camera.getWifiParam(wifiBean, new ICamera.IRespondListener() {
			@Override
			public void OnRespondResult(ICamera c, int cmd, int result) {
				handler.sendEmptyMessage(PARAMS);
			}
		});
		scan();
	}

	private void scan() {
		// Clears the old results before scanning so a rescan does not list networks twice.
		adapter.clear();
		adapter.notifyDataSetChanged();
		camera.wifiScan(new ICamera.IWifiScanListener() {
			@Override
			public void OnScanResult(ICamera c, WifiScanBean bean) {
				// May be called once for each network found, so each one is posted separately.
				handler.obtainMessage(SCAN, bean).sendToTarget();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PARAMS:
				progressDialog.dismiss();
				tvName.setText(wifiBean.getSsid());
				// security turns the auth type code into the text shown.
				tvSafe.setText(WifiScanListAdapter.security(SettingWifiActivity.this, wifiBean.getAuthtype()));
				break;
			case SCAN:
				// a null bean ends the list
				if (msg.obj != null)
					adapter.addWifiScan((WifiScanBean) msg.obj);
				// The list is refreshed even for the end marker.
				adapter.notifyDataSetChanged();
				break;
			case SET:
				progressDialog.dismiss();
				if (msg.arg1 == 1) {
					showToast(R.string.wifi_set_success);
					finish();
					overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
				} else {
					showToast(R.string.wifi_set_failed);
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Copies the network's name and security into wifiBean so that OK targets it; the password
		// box is emptied because the old text belonged to another network.
		WifiScanBean bean = adapter.getItem(position);
		wifiBean.setSsid(bean.getSsid());
		wifiBean.setAuthtype(bean.getSecurity());
		tvName.setText(bean.getSsid());
		tvSafe.setText(WifiScanListAdapter.security(this, bean.getSecurity()));
		tvPrompt.setText(R.string.wifi_not_connected);
		editPwd.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifi_cancel:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		case R.id.wifi_btn_manger:
			// The rescan button clears the list and scans again.
			scan();
			break;
		case R.id.wifi_ok:
			String pwd = editPwd.getText().toString();
			// an encrypted network needs its password
			if (wifiBean.getAuthtype() != 0 && pwd.length() == 0) {
				showToast(R.string.pwd_no_empty);
				return;
			}
			wifiBean.setWpa_psk(pwd);
			wifiBean.setMode(1);
			progressDialog.setMessage(getString(R.string.wait));
			progressDialog.show();
			camera.setWifiParam(wifiBean, new ICamera.IRespondListener() {
				@Override
				public void OnRespondResult(ICamera c, int cmd, int result) {
					handler.obtainMessage(SET, result, 0).sendToTarget();
				}
			});
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the password field is affected.
		editPwd.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
				: PasswordTransformationMethod.getInstance());
	}
}
