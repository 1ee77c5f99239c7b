/*
 * Reads and sets the camera's clock and time zone. onCreate asks the camera to fill dateBean in
 * place; the PARAMS reply converts the zone to minutes, picks an entry in the zone list and shows
 * the camera's time in that zone. The zone picker and the phone-time button change zoneIndex and
 * phoneTime, and OK writes the zone back in the camera's unit, sending either the phone's current
 * time or 0. When a save succeeds, the chosen zone's name is stored under the camera's id, so the
 * same entry is found again even where several zones share an offset.
 */
package object.p2pwificam.clientActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.BaseCamera;
import com.fendavex.basecamera.ICamera;
import com.fendavex.bean.DateBean;
import com.fendavex.camera.CameraList;
import com.fendavex.common.EVTimeZones;
import com.fendavex.ppcs.PPCSCamera;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The camera's clock and time zone; the clock can be set to the phone's time. */
public class SettingDateActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Handler codes: PARAMS means dateBean has been filled, SET carries the save result in arg1.
	 */
	private static final int PARAMS = 1;
	private static final int SET = 2;

	private BaseCamera camera;
	private DateBean dateBean = new DateBean();
	private EVTimeZones zones = new EVTimeZones();
	/**
	 * Index into zones for the zone that is shown, used when rendering the time and sent on OK.
	 */
	private int zoneIndex = 0;
	/**
	 * Whether OK sends the phone's clock: set by the button, and also forced when the camera
	 * reports no time.
	 */
	private boolean phoneTime = false;
	private TextView tvTime;
	private TextView tvZone;
	// the camera reports only the offset: the zone picked for it is kept by name
	private SharedPreferences prefs;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingdate);
		camera = CameraList.GetInstance().getCamera(getIntent().getStringExtra("cameraid"));
		prefs = getSharedPreferences("timezone", MODE_PRIVATE);
		tvTime = (TextView) findViewById(R.id.date_tv_device_time);
		tvZone = (TextView) findViewById(R.id.date_edit_timezone);
		tvZone.setOnClickListener(this);
		findViewById(R.id.date_img_timezone_down).setOnClickListener(this);
		findViewById(R.id.date_btn_checkout).setOnClickListener(this);
		findViewById(R.id.date_ok).setOnClickListener(this);
		findViewById(R.id.date_cancel).setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.date_get_params));
		progressDialog.show();
		camera.getTimeParam(dateBean, new ICamera.IRespondListener() {
			@Override
			public void OnRespondResult(ICamera c, int cmd, int result) {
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
				// Converts to minutes, the unit of getGMTDiff: a PPCS camera reporting 28800
				// seconds gives 480.
				int tz = dateBean.getTz() / unit();
				// getIndex gets the zone name saved for this camera id (empty when none) together
				// with the offset.
				zoneIndex = zones.getIndex(prefs.getString(camera.getID(), ""), tz);
				// zone not picked here: the first one with the camera's offset
				for (int i = 0; zones.getItem(zoneIndex).getGMTDiff() != tz && i < zones.Count(); i++)
					if (zones.getItem(i).getGMTDiff() == tz)
						zoneIndex = i;
				// If no entry has the offset, the loop never matches and zoneIndex stays as
				// getIndex returned it.
				tvZone.setText(zones.getNames().get(zoneIndex));
				showTime();
				// a camera that reports no time (older models) answers a zone only with a time: the phone's
				phoneTime = dateBean.getNow() == 0;
			} else if (msg.arg1 == 1) {
				// Saved only after the camera accepts, so a failed save keeps the earlier choice.
				prefs.edit().putString(camera.getID(), zones.getItem(zoneIndex).name).commit();
				showToast(R.string.date_setting_success);
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			} else {
				showToast(R.string.date_setting_failed);
			}
		}
	};

	/** The zone's unit in the camera's DateBean: PPCS cameras take seconds, TUTK cameras minutes. */
	private int unit() {
		// For example, 480 minutes becomes 28800 for a PPCSCamera and stays 480 otherwise;
		// multiplying and dividing by this converts both ways.
		return camera instanceof PPCSCamera ? 60 : 1;
	}

	/** The camera's time (UTC seconds) in its zone; none when it reports none. */
	private void showTime() {
		// Formats as UTC and adds the zone's offset by hand, so the text shows the camera's zone
		// whatever the phone's zone is; an offset of 480 adds 28800 seconds.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		long now = dateBean.getNow();
		// The 60L keeps the offset arithmetic in long before the millisecond multiply.
		tvTime.setText(now == 0 ? "" : f.format(new Date((now + zones.getItem(zoneIndex).getGMTDiff() * 60L) * 1000)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_cancel:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		case R.id.date_btn_checkout:
			phoneTime = true;
			// Updates only the display; OK reads the clock again at send time.
			dateBean.setNow((int) (System.currentTimeMillis() / 1000));
			showTime();
			break;
		case R.id.date_ok:
			// The zone goes back in the camera's unit, the inverse of the division in the PARAMS
			// reply.
			dateBean.setTz(zones.getItem(zoneIndex).getGMTDiff() * unit());
			// now 0 sends the zone alone, the camera keeps its clock
			dateBean.setNow(phoneTime ? (int) (System.currentTimeMillis() / 1000) : 0);
			progressDialog.setMessage(getString(R.string.wait));
			progressDialog.show();
			camera.setTimeParam(dateBean, new ICamera.IRespondListener() {
				@Override
				public void OnRespondResult(ICamera c, int cmd, int result) {
					handler.obtainMessage(SET, result, 0).sendToTarget();
				}
			});
			break;
		default:
			// The default case serves both the zone text and its drop-down arrow.
			new AlertDialog.Builder(this).setSingleChoiceItems(zones.getNames().toArray(new String[0]), zoneIndex,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes both getNames and getItem, so the two must be in the
							// same order.
							zoneIndex = which;
							tvZone.setText(zones.getNames().get(which));
							showTime();
							dialog.dismiss();
						}
					}).show();
			break;
		}
	}
}
