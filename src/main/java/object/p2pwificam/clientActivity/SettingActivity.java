/*
 * Shows one camera's settings menu. initData builds two parallel lists: the labels and the
 * activity class each label opens, with entries depending on Pub.isBell and Pub.isSupportExt.
 * Clicking a position that has a class starts that activity with the camera ID and name. The share
 * label has no class and is added last, so clicking it opens the share dialog. A receiver for
 * "myback" broadcasts, registered in onStart and unregistered in onDestroy, closes the screen.
 */
package object.p2pwificam.clientActivity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;
import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.adapter.SettingListAdapter;
import object.p2pipcam.utils.Pub;
import object.p2pipcam.zxingtwodimensioncode.QRCodeEncoder;

public class SettingActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private final int WIFI = 0;
	private final int USER = 1;
	private final int ALERM = 2;
	private final int DATETIME = 3;
	private final int MAIL = 4;
	private final int OPEN_LOCK = 5;
	private final int SDCard = 6;
	private final int ShareVideo = 7;
	
	private ListView mListView = null;

	private ImageButton btnBack;
	private TextView tvCameraName;
	private String cameraName;
	private String strDID;

	private List<Class<?>> listClass;
	private List<String> listItems;

	/**
	 * Kept in a field so onStart registers it only once and onDestroy can unregister it.
	 */
	private MyBackBrod myBackBrod = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before the lists and the title are built, so strDID and cameraName are
		// set for the title and for later clicks.
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		initData();
		findView();

		SettingListAdapter adapter = new SettingListAdapter(this, listItems);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);

		tvCameraName.setText(cameraName + "  "
				+ getResources().getString(R.string.setting));
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		if(myBackBrod==null){
			myBackBrod = new MyBackBrod();
			IntentFilter filter = new IntentFilter();
			filter.addAction("myback");
			registerReceiver(myBackBrod, filter);
		}
	}


	private void getDataFromOther() {
		Intent it = getIntent();
		strDID = it.getStringExtra("cameraid");
		cameraName = it.getStringExtra("camera_name");
	}

	private void initData() {
		// Index i of listItems matches index i of listClass. Every entry with a class goes in
		// before the optional share label, which must stay last for the size check in onItemClick.
		// Example: a non-bell camera without extension support gets seven labels and six classes,
		// so position 6 is the share item.
		listItems = new ArrayList<String>();
		listClass = new ArrayList<Class<?>>();
		Resources res = getResources();
		listItems.add(res.getString(R.string.setting_wifi));
		listClass.add(SettingWifiActivity.class);
		listItems.add(res.getString(R.string.setting_user));
		listClass.add(SettingUserActivity.class);
		listItems.add(res.getString(R.string.setting_alerm));
		listClass.add(SettingAlarmActivity.class);
		listItems.add(res.getString(R.string.setting_time));
		listClass.add(SettingDateActivity.class);
		// Bell devices show the open-lock screen in place of mail and get no share entry, giving
		// six labels and six classes, or seven of each with the threshold entry.
		if(Pub.isBell(this)){
		listItems.add(res.getString(R.string.setting_open_lock));
		listClass.add(SettingOpenLockActivity.class);
		}else{
		listItems.add(res.getString(R.string.setting_mail));
		listClass.add(SettingMailActivity.class);
		}
		
		if (Pub.isSupportExt()) {    //添加阀值设置
			listItems.add(res.getString(R.string.setting_threshold));
			listClass.add(ThresholdActivity.class);
		}
		
		listItems.add(res.getString(R.string.setting_sdcard));
		listClass.add(SettingSDCardActivity.class);
		
		// 分享项没有对应的Activity，点击时由shareMemo处理
		if(!Pub.isBell(this))
			listItems.add(res.getString(R.string.setting_share));
	}

	private void findView() {
		mListView = (ListView) findViewById(R.id.settinglist);
		tvCameraName = (TextView) findViewById(R.id.tv_camera_setting);
		btnBack = (ImageButton) findViewById(R.id.back);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions below listClass.size() map to an activity; only the trailing share label falls
		// past it.
		if(position<listClass.size()){
		Intent newIntent = new Intent(this, listClass.get(position));
		newIntent.putExtra("cameraid", strDID);
		newIntent.putExtra("camera_name", cameraName);
		startActivity(newIntent);
		overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
		}else{
			SettingActivity.shareMemo(SettingActivity.this, strDID);
		}
	}

	/**
	 * Option 0 sends the ID as plain text through a chooser. Any other option encodes the ID as a
	 * QR code image, writes it out and sends its Uri as a PNG stream.
	 */
	public static void shareMemo(final Context context,final String uid) {
		
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.selectsharemode))
				.setItems(context.getResources().getStringArray(R.array.sharemode), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which==0) {
									Intent it = new Intent(android.content.Intent.ACTION_SEND);
									it.putExtra(Intent.EXTRA_TEXT,uid);
									it.setType("text/plain");
									context.startActivity(Intent.createChooser(it, context.getString(R.string.selectsharemode)));
								}else {
									Uri uri = null;
									QRCodeEncoder encoder = new QRCodeEncoder();
										try {
											uri = encoder.WriteBitmap(encoder.Create2DCode(uid));
										} catch (WriterException e) {
											e.printStackTrace();
										}
									Intent it = new Intent(android.content.Intent.ACTION_SEND);
									it.putExtra(Intent.EXTRA_STREAM,uri);
									it.setType("image/png");
									context.startActivity(Intent.createChooser(it, context.getString(R.string.selectsharemode)));
								}
							}
						}).show();
	}
	
	@Override
	public void onClick(View v) {
		// btnBack is the only view given this listener, so any click here means back: close with
		// the slide-out animation.
		finish();
		overridePendingTransition(R.anim.out_to_right,
				R.anim.in_from_left);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered only if onStart created it.
		listItems.clear();
		listItems=null;
		if(myBackBrod !=null){
			unregisterReceiver(myBackBrod);
		}
	}
	
	class MyBackBrod extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any broadcast with the action "myback" closes this screen with the same animation as
			// the back button.
			if("myback".equals(action)){
				SettingActivity.this.finish();
				SettingActivity.this
						.overridePendingTransition(
								R.anim.out_to_right,
								R.anim.in_from_left);
			}
		}
	}
}
