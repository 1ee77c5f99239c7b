/*
 * Lets the user edit humidity, temperature and body-temperature alarm thresholds for one camera
 * using three range bars. On creation it shows a spinner and asks the camera for its stored
 * thresholds. The response posts message 1 to the handler, which fills the bars from values kept
 * in tenths and dismisses the spinner. OK writes the bars back only if one was moved. The screen
 * closes once the camera answers, which posts message 2. Cancel, or OK with nothing moved, closes
 * at once without contacting the camera.
 */
package object.p2pwificam.clientActivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.BaseCamera;
import com.fendavex.basecamera.ICamera;
import com.fendavex.camera.CameraList;
import com.fendavex.control.RangeSeekBar;
import com.fendavex.struct.EVCommandDefs;

/**
 * 设置阈值
 *
 */
public class ThresholdActivity extends BaseActivity implements OnClickListener
{
	
	private Button btnOK;
	private Button btnCancel;
	//湿度
	private RangeSeekBar<Double> seekBarHum;
	private TextView tvHumMin;
	private TextView tvHumMax;
	//温度
	private RangeSeekBar<Double> seekBarTemp;
	private TextView tvTempMin;
	private TextView tvTempMax;
	//体温
	private RangeSeekBar<Double> seekBarBodyTemp;
	private TextView tvBodyTempMin;
	private TextView tvBodyTempMax;
	
	/**
	 * Set true once the fetched thresholds have been shown.
	 */
	private boolean successFlag = false;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Only the three bar listeners set this, so OK with untouched bars skips the camera write.
	 */
	private  boolean  bThresholdModify=false;//阈值是否修改过

	/**
	 * Looked up by the "cameraid" intent extra before anything else uses it.
	 */
	private BaseCamera _camera;
	
	 
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before the threshold request at the end of this method, which calls into
		// _camera.
		getDataFromOther();
		setContentView(R.layout.setting_threshold);
		progressDialog = new ProgressDialog(ThresholdActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.thres_getparams));
		// Stays up until message 1 arrives and the handler cancels it.
		progressDialog.show();
		btnOK = (Button)findViewById(R.id.alerm_ok);
		btnCancel = (Button)findViewById(R.id.alerm_cancel);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The bars must exist before the camera responds, because showThres writes into all three.
		createSeekBar();
		createTempSeekBar();
		createBodyTempSeekBar();
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// The callback only posts message 1, so showThres and the dialog cancel run from the
		// handler's message queue rather than inside the camera callback.
		_camera.getExtThres(new ICamera.IRespondListener(){

			@Override
			public void OnRespondResult(ICamera _camera, int nCommand, int nResult) {
				handler.sendEmptyMessage(1);
			}});
	}
	
	private void getDataFromOther() {
		String strDID = getIntent().getStringExtra("cameraid");
		_camera = CameraList.GetInstance().getCamera(strDID);
	}
	
	private void createSeekBar(){
		// Humidity range is 0 to 100, shown with one decimal and an RH suffix, e.g. 45.0RH.
		seekBarHum = new RangeSeekBar<Double>(0.0, 100.0, this);
		tvHumMin = (TextView)findViewById(R.id.hum_minValue);
		tvHumMax = (TextView)findViewById(R.id.hum_maxValue);
		//为 SeekBar设置值改变监听
		seekBarHum.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>()
		{
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Double minValue, Double maxValue) 
			{
				Log.i("", "User selected new range values: MIN=" + minValue
						+ ", MAX=" + maxValue);
				// Any user move of this bar makes OK send the thresholds to the camera.
				bThresholdModify=true;
				tvHumMin.setText(String.format("%1$.1fRH", minValue));
				tvHumMax.setText(String.format("%1$.1fRH", maxValue));
				
			}
		});
		//添加到布局中
		ViewGroup layout = (ViewGroup)findViewById(R.id.humidity_layout);
		layout.addView(seekBarHum);
	}
	
	private void createTempSeekBar(){
		//设置控件最低值与最高值
		seekBarTemp = new RangeSeekBar<Double>(0.0, 50.0, this);
		tvTempMin = (TextView)findViewById(R.id.temp_minValue);
		tvTempMax = (TextView)findViewById(R.id.temp_maxValue);
		//为 SeekBar设置值改变监听
		seekBarTemp.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>()
		{
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Double minValue, Double maxValue) 
			{
				Log.i("", "User selected new range values: MIN=" + minValue
						+ ", MAX=" + maxValue);
				// Marks the thresholds as changed so OK will write them.
				bThresholdModify=true;
				tvTempMin.setText(String.format("%1$.1f℃",minValue));
				tvTempMax.setText(String.format("%1$.1f℃",maxValue));
			}
		});
		ViewGroup layout = (ViewGroup)findViewById(R.id.temp_layout);
		layout.addView(seekBarTemp);
	}
	
	private void createBodyTempSeekBar(){
		// Body temperature is limited to 34 to 45 degrees.
		seekBarBodyTemp = new RangeSeekBar<Double>(34.0, 45.0, this);
		tvBodyTempMin = (TextView)findViewById(R.id.bodytemp_minValue);
		tvBodyTempMax = (TextView)findViewById(R.id.bodytemp_maxValue);
		//为 SeekBar设置值改变监听
		seekBarBodyTemp.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>()
		{
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Double minValue, Double maxValue) 
			{
				Log.i("", "User selected new range values: MIN=" + minValue
						+ ", MAX=" + maxValue);
				// Marks the thresholds as changed so OK will write them.
				bThresholdModify=true;
				tvBodyTempMin.setText(String.format("%1$.1f℃", minValue));
				tvBodyTempMax.setText(String.format("%1$.1f℃", maxValue));

			}
		});
		ViewGroup layout = (ViewGroup)findViewById(R.id.bodytemp_layout);
		layout.addView(seekBarBodyTemp);
	}

	/**
	 * Copies each stored threshold entry onto its matching bar and labels. Entry types 1001, 1002
	 * and 1003 select humidity, temperature and body temperature. Entries of any other type match
	 * no case and are skipped.
	 */
	private void showThres() {
		EVCommandDefs.ExtThresholds thres = _camera.getExtThres();
		Double dMax, dMin;
		for(int i=0;i<thres.count;i++) {
			// Stored values are integers in tenths, so an alarm_upper of 655 shows as 65.5.
			dMax = (double)(thres.values[i].alarm_upper) / 10;
			dMin = (double)(thres.values[i].alarm_lower) / 10;
			switch(thres.values[i].item_type) {
			case 1001: // 湿度
				seekBarHum.setSelectedMaxValue(dMax);
				seekBarHum.setSelectedMinValue(dMin);
				tvHumMin.setText(String.format("%1$.1fRH", dMin));
				tvHumMax.setText(String.format("%1$.1fRH", dMax));
				// Moves on to the next entry; the switch has no fall-through into the next sensor.
				continue;
			case 1002: // 温度
				seekBarTemp.setSelectedMaxValue(dMax);
				seekBarTemp.setSelectedMinValue(dMin);
				tvTempMin.setText(String.format("%1$.1f℃", dMin));
				tvTempMax.setText(String.format("%1$.1f℃", dMax));
				continue;
			case 1003: // 体温
				seekBarBodyTemp.setSelectedMaxValue(dMax);
				seekBarBodyTemp.setSelectedMinValue(dMin);
				tvBodyTempMin.setText(String.format("%1$.1f℃", dMin));
				tvBodyTempMax.setText(String.format("%1$.1f℃", dMax));
				continue;
			}
		}
	}
	
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Message 1 means the camera returned its thresholds; message 2 means it answered the
		// write.
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what) {
			case 1: // 设置阈值参数
			{
				showThres();
				successFlag = true;
				progressDialog.cancel();
				break;
			}
			case 2: // 提交阈值参数
			{
				// Closes only after the camera's reply, so the write is not left pending behind an
				// open screen.
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * Writes the bar values back to the camera's thresholds in tenths. The cast truncates, so
	 * 65.58 becomes 655.
	 */
	private void saveThres() {
		int upper = 0;
		int lower = 0;
		EVCommandDefs.ExtThresholds thres = _camera.getExtThres();
		for(int i=0;i<thres.count;i++) {
			// Seeded with the current values so that entries of unknown type are written back
			// unchanged.
			upper = thres.values[i].alarm_upper;
			lower = thres.values[i].alarm_lower;
			switch(thres.values[i].item_type) {
			case 1001: // 湿度
				upper = (int)(seekBarHum.getSelectedMaxValue() * 10);
				lower = (int)(seekBarHum.getSelectedMinValue() * 10);
				break;
			case 1002: // 温度
				upper = (int)(seekBarTemp.getSelectedMaxValue() * 10);
				lower = (int)(seekBarTemp.getSelectedMinValue() * 10);
				break;
			case 1003: // 体温
				upper = (int)(seekBarBodyTemp.getSelectedMaxValue() * 10);
				lower = (int)(seekBarBodyTemp.getSelectedMinValue() * 10);
				break;
			}
			// Edits the thresholds object returned by getExtThres in place, entry by entry.
			thres.values[i].alarm_upper = upper;
			thres.values[i].alarm_lower = lower;
		}
		// Asks the camera to apply its thresholds. The screen closes only when the response posts
		// message 2.
		_camera.setExtThres(new ICamera.IRespondListener()
		{

			@Override
			public void OnRespondResult(ICamera _camera, int nCommand, int nResult)
			{
				handler.sendEmptyMessage(2);
				
			}});
		
	}
	
	@Override
	public void onClick (View v)
	{
		switch (v.getId()) 
		{
		// Leaves without saving; bar moves are discarded.
		case R.id.alerm_cancel:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		case R.id.alerm_ok:
			// With no bar moved, OK behaves like Cancel.
			if(bThresholdModify==true)
			{
				saveThres();
			}
			else
			{
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
			
			break;
		default:
			break;
		}
	}
}
