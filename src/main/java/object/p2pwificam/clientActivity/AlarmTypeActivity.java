/*
 * Shows per-camera counts for four alarm kinds (motion, visitor, message, boot), read from the
 * database row whose id matches the "cameraid" intent extra. Tapping a kind clears its count on
 * screen and in the database, then alarm() opens the playback screen for the camera at positionID.
 * onCreate depends on an order: the helper must exist before getDataFromOther queries it, and the
 * counts must be defaulted to "0" before setView reads them.
 */
package object.p2pwificam.clientActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.DataBaseHelper;

/**
 * 告警类型界面
 */
public class AlarmTypeActivity extends BaseActivity implements OnClickListener {

	/**
	 * Tappable rows; each one clears one alarm count in onClick.
	 */
	private RelativeLayout bt_relativelayout, ms_relativelayout,
			vs_relativelayout, md_relativelayout;
	private TextView mdTextNum, VisitorTextNum, MessageTextNum, BootTextNum;
	private TextView txtMotion, txtVisitor, txtMessage, txtBoot;
	private Button btnBack;
	private SharedPreferences preference;
	/**
	 * Index into SystemValue.arrayList used by alarm(); it stays 0 when the intent has no
	 * "positionID" extra.
	 */
	private int positionID = 0;
	private String did;
	private String camName;

	private DataBaseHelper helper = null;

	/**
	 * Counts are kept as the strings read from database columns 2 to 5; "0" means none and hides
	 * that kind.
	 */
	private String motionAlarm = null;
	private String visitorAlarm = null;
	private String messageAlarm = null;
	private String bootAlarm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must run before getDataFromOther, which queries through this helper.
		helper = DataBaseHelper.getInstance(this);
		getDataFromOther();
		// Android requires requestWindowFeature before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_type);
		findView();
		setView();
	}

	private void setView() {
		// The three arrays are parallel, in the order motion, visitor, message, boot, so index i
		// ties a count to its label and value.
		TextView[] TextNum = {mdTextNum, VisitorTextNum, MessageTextNum,
				BootTextNum};
		TextView[] TextName = {txtMotion, txtVisitor, txtMessage, txtBoot};
		String[] alarm = {motionAlarm, visitorAlarm, messageAlarm, bootAlarm};
		for (int i = 0; i < 4; i++) {
			// For example, motionAlarm "3" shows both views with the number "3", while "0" hides
			// the number and its label.
			if (alarm[i].equals("0")) {
				TextNum[i].setVisibility(View.GONE);
				TextName[i].setVisibility(View.GONE);
			} else {
				TextNum[i].setVisibility(View.VISIBLE);
				TextNum[i].setText(alarm[i]);
				TextName[i].setVisibility(View.VISIBLE);

			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (helper != null) {
			helper = null;
		}
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		did = intent.getStringExtra("cameraid");
		camName = intent.getStringExtra("camera_name");
		positionID = intent.getIntExtra("positionID", positionID);

		// 从数据库获取
		boolean flag = false;
		Cursor cursor = helper.fetchAllAlarmCameras();
		if (cursor != null) {
			// flag ends the scan at the first matching row, so any later row with the same id is
			// ignored.
			while (cursor.moveToNext() && flag == false) {
				// Column 1 holds the camera id; columns 2 to 5 hold the counts, the same numbers
				// onClick passes to updateCameraAlarm.
				String id = cursor.getString(1);
				// only this camera's row gives the counts
				if (did.equals(id)) {
					motionAlarm = cursor.getString(2);
					visitorAlarm = cursor.getString(3);
					messageAlarm = cursor.getString(4);
					bootAlarm = cursor.getString(5);
					flag = true;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		Log.v("AlarmTypeActivity", "motionAlarm ==" + motionAlarm);
		Log.v("AlarmTypeActivity", "visitorAlarm ==" + visitorAlarm);
		Log.v("AlarmTypeActivity", "messageAlarm ==" + messageAlarm);
		Log.v("AlarmTypeActivity", "bootAlarm ==" + bootAlarm);

		// With a null cursor or no row for this camera, the counts stay null. "0" means nothing to
		// show, and setView relies on that.
		if (motionAlarm == null) {
			motionAlarm = "0";
		}
		if (visitorAlarm == null) {
			visitorAlarm = "0";
		}
		if (messageAlarm == null) {
			messageAlarm = "0";
		}
		if (bootAlarm == null) {
			bootAlarm = "0";
		}
	}

	private void findView() {
		mdTextNum = (TextView) findViewById(R.id.mdTextNum);
		txtMotion = (TextView) findViewById(R.id.MotionMsg);
		txtVisitor = (TextView) findViewById(R.id.txtVisitor);
		VisitorTextNum = (TextView) findViewById(R.id.VisitorTextNum);
		txtMessage = (TextView) findViewById(R.id.txtMessage);
		MessageTextNum = (TextView) findViewById(R.id.MessageTextNum);
		txtBoot = (TextView) findViewById(R.id.txtBoot);
		BootTextNum = (TextView) findViewById(R.id.BootTextNum);

		btnBack = (Button) findViewById(R.id.back);

		md_relativelayout = (RelativeLayout) findViewById(R.id.md_relativelayout);
		vs_relativelayout = (RelativeLayout) findViewById(R.id.vs_relativelayout);
		ms_relativelayout = (RelativeLayout) findViewById(R.id.ms_relativelayout);
		bt_relativelayout = (RelativeLayout) findViewById(R.id.bt_relativelayout);

		md_relativelayout.setOnClickListener(this);
		vs_relativelayout.setOnClickListener(this);
		ms_relativelayout.setOnClickListener(this);
		bt_relativelayout.setOnClickListener(this);

		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			// Called after finish() so the closing uses the slide-out animation.
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		// Each row case follows the same steps: hide the count and label, set the field to "0",
		// store it under that kind's column number, then try to open playback.
		case R.id.md_relativelayout:
			mdTextNum.setText("0");
			mdTextNum.setVisibility(View.GONE);
			txtMotion.setVisibility(View.GONE);
			motionAlarm = "0";
			helper.updateCameraAlarm(did, motionAlarm, 2);
			alarm();
			break;
		case R.id.vs_relativelayout:
			VisitorTextNum.setText("0");
			VisitorTextNum.setVisibility(View.GONE);
			txtVisitor.setVisibility(View.GONE);
			visitorAlarm = "0";
			helper.updateCameraAlarm(did, visitorAlarm, 3);
			alarm();
			break;
		case R.id.ms_relativelayout:
			MessageTextNum.setText("0");
			MessageTextNum.setVisibility(View.GONE);
			txtMessage.setVisibility(View.GONE);
			messageAlarm = "0";
			helper.updateCameraAlarm(did, messageAlarm, 4);
			alarm();
			break;
		case R.id.bt_relativelayout:
			BootTextNum.setText("0");
			BootTextNum.setVisibility(View.GONE);
			txtBoot.setVisibility(View.GONE);
			alarm();
			bootAlarm = "0";
			helper.updateCameraAlarm(did, bootAlarm, 5);
			break;
		default:
			break;
		}
	}

	/**
	 * Picks the camera by its list position, not by did, so positionID must point at the same
	 * camera. Only status 2 opens PlayBackTFActivity with the camera's name, id, password and
	 * user; any other status shows the offline toast.
	 */
	public void alarm() {
		Log.v("AlarmTypeActivity", "positionID ==" + positionID);
		CameraParamsBean bean = SystemValue.arrayList.get(positionID);
		String uid = bean.getDid();
		String name = bean.getName();
		String pwd = bean.getPwd();
		String user = bean.getUser();
		int status = bean.getStatus();
		Log.v("AlarmTypeActivity", "uid ==" + uid);
		Log.v("AlarmTypeActivity", "name ==" + name);
		Log.v("AlarmTypeActivity", "user ==" + user);
		Log.v("AlarmTypeActivity", "status ==" + status);
		if (status == 2) {
			Intent intentVid = new Intent(AlarmTypeActivity.this,
					PlayBackTFActivity.class);
			intentVid.putExtra("camera_name", name);
			intentVid.putExtra("cameraid", uid);
			intentVid.putExtra("camera_pwd", pwd);
			intentVid.putExtra("camera_user", user);
			intentVid.putExtra("positionID", positionID);
			startActivity(intentVid);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else {
			showToast(R.string.remote_video_offline);
		}
	}

}
