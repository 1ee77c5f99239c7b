/*
 * Lists the stored events of one camera, named by the cameraid and camera_name extras, and lets
 * the user select, trim or delete them. Each load first removes the events that EventTable returns
 * for the reserve cutoff. It then fills the adapter from the table and resumes RecordDownTask;
 * back pauses the task and every menu choice clears it. The popup menu is built only when the
 * first load finds events, and the menu button is ignored while the menu is null. The title shows
 * camera name, event label and current count and is rewritten after each change to the list.
 */
package object.p2pwificam.clientActivity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.EvcamStart.R;
import com.fendavex.table.EventTable;
import com.fendavex.table.RecordTable;

import java.util.Date;
import java.util.List;

import object.p2pipcam.adapter.EventDetailAdapter;
import object.p2pipcam.bean.EventDetailBean;
import object.p2pipcam.utils.DataBaseHelper;
import object.p2pipcam.utils.Pub;
import object.p2pipcam.utils.RecordDownTask;

public class EventDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton btnBack, btnMenu;
	private Button btnSelectAll, btnSelectReverse, btnDelCamera;
	private ListView listView;
	private EventDetailAdapter adapter;
	private TextView tvNoLog;
	private DataBaseHelper helper = null;
	private TextView tvTitle = null;
	private PopupWindow menu = null;
	private View bottom_layout = null;
	/**
	 * Camera id from the intent; initData uses it for both table queries, so it must be set before
	 * initData runs.
	 */
	private String did;
	private String camName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.event_detail);
		findView();
		setListener();
		helper = DataBaseHelper.getInstance(this);
		// initialize the record table
		RecordTable.getInstance(helper.getDatabase());
		adapter = new EventDetailAdapter(this);
		listView.setAdapter(adapter);
		// Loads did, camName and the list; the count check and the title below depend on it.
		getDataFromOther();
		// The menu is built only here, so a screen opened with no events keeps menu null even if a
		// later intent brings some.
		if (adapter.getCount() > 0) {
			listView.setVisibility(View.VISIBLE);
			tvNoLog.setVisibility(View.GONE);
			initMenu();
		} else {
			listView.setVisibility(View.GONE);
			tvNoLog.setVisibility(View.VISIBLE);
		}
		tvTitle.setText(String.format("%s%s (%d)", camName,
				getText(R.string.main_event), adapter.getCount()));

	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		did = intent.getStringExtra("cameraid");
		camName = intent.getStringExtra("camera_name");

		initData();
	}

	private void initData() {
		adapter.clear();
		EventTable table = EventTable.getInstance(helper.getDatabase());
		int days = Pub.get_event_reserve_days(this);
		Date date = new Date();
		int time = (int) (date.getTime() / 1000);
		// Cutoff in Unix seconds: with 7 reserve days it is now minus 604,800, and 365 days
		// subtract 31,536,000, which still fits in an int.
		time -= (days * 24 * 60 * 60);
		List<EventDetailBean> list = table.allEvent(did, time);
		// Each event the cutoff query returns is removed one by one, and their number is shown in
		// a long toast.
		if (list.size() > 0) {
			for (EventDetailBean bean : list) {
				bean.remove();
			}
			String str = String.format(getResources().getString(
					R.string.event_auto_remove_tip), list.size());
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		}
		// Reloads from the table after the removals, so removed events no longer appear.
		adapter.setList(table.allEvent(did));
		adapter.notifyDataSetChanged();
		// Pairs with the Pause in the back handler of onClick.
		RecordDownTask.getInstance().Resume();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		btnSelectAll.setOnClickListener(this);
		btnSelectReverse.setOnClickListener(this);
		btnDelCamera.setOnClickListener(this);
	}

	private void findView() {
		btnBack = (ImageButton) findViewById(R.id.back);
		btnMenu = (ImageButton) findViewById(R.id.button_menu);
		listView = (ListView) findViewById(R.id.listView1);
		tvNoLog = (TextView) findViewById(R.id.no_log);
		btnSelectAll = (Button) findViewById(R.id.main_selectall);
		btnSelectReverse = (Button) findViewById(R.id.main_selectreverse);
		btnDelCamera = (Button) findViewById(R.id.main_delete_camera);
		bottom_layout = findViewById(R.id.bottom_layout);
		tvTitle = (TextView) findViewById(R.id.event_title);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads the list and the title for the camera named in the new intent.
		setIntent(intent);
		getDataFromOther();// 获取设备信息
		tvTitle.setText(String.format("%s%s (%d)", camName,getText(R.string.main_event),adapter.getCount()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter = null;
		// 取消notification中的消息
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Drops notification id 0 when the screen is destroyed.
		manager.cancel(0);
	}

	public void initMenu() {
		// Menu entries are matched by position: 0 selection mode, 1 remove last 10, 2 remove all,
		// 3 open settings. Reordering event_menu changes what each entry does.
		String[] stringArray = getResources().getStringArray(R.array.event_menu);
		// This local adapter shadows the field, which is why the click handler names
		// EventDetailActivity.this.adapter.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.menu_item, stringArray);

		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				if (index == 0) {
					bottom_layout.setVisibility(View.VISIBLE);
					EventDetailActivity.this.adapter.setCanSel(true);
				} else if (index == 1) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							EventDetailActivity.this);
					dialog.setMessage(R.string.confirm_del_last);
					dialog.setPositiveButton(R.string.str_ok,
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Removes 10 events; if none remain the screen closes,
									// otherwise only the title count is updated.
									EventDetailActivity.this.adapter.removeLast(10);
									EventDetailActivity.this.adapter.notifyDataSetChanged();
									int count = EventDetailActivity.this.adapter.getCount();
									if (count == 0){
										finish();
										overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
									}else {
										tvTitle.setText(String.format("%s%s (%d)", camName,getText(R.string.main_event),count));
									}
								}
							});
					dialog.setNegativeButton(R.string.str_cancel, null);
					dialog.show();
				} else if (index == 2) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(EventDetailActivity.this);
					dialog.setMessage(R.string.confirm_del_all);
					dialog.setPositiveButton(R.string.str_ok,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Closes the screen right after, as nothing is left to list.
									EventDetailActivity.this.adapter.removeAll();
									finish();
									overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
								}
							});
					dialog.setNegativeButton(R.string.str_cancel, null);
					dialog.show();
				}else if(index == 3){
					//打开事件设置页面。
					Intent intent = new Intent(EventDetailActivity.this,EventSettingActivity.class);
					startActivity(intent);
					
				}
				// Runs for every index, including those that only open a dialog.
				menu.dismiss();
				RecordDownTask.getInstance().Clear();
			}
		});
		// 240 is a width in pixels; the height wraps the list.
		menu = new PopupWindow(listView, 240, ViewGroup.LayoutParams.WRAP_CONTENT);
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		menu.setBackgroundDrawable(new ColorDrawable(0xff222222));
		menu.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

		menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				menu.dismiss();
			}
		});

		// A touch outside the popup dismisses it; returning false lets the window handle the touch
		// as usual.
		menu.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					menu.dismiss();
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			RecordDownTask.getInstance().Pause();
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		case R.id.main_selectall:
			adapter.selectAll();
			break;
		case R.id.main_selectreverse:
			adapter.reverseSelect();
			break;
		// Leaves selection mode, deletes what was selected and hides the bottom bar, then shows
		// the new count in the title.
		case R.id.main_delete_camera:
			adapter.setCanSel(false);
			adapter.delSelected();
			tvTitle.setText(String.format("%s%s (%d)", camName,getText(R.string.main_event),adapter.getCount()));
			bottom_layout.setVisibility(View.GONE);
			break;
		case R.id.button_menu:
			if (menu != null)
				menu.showAsDropDown(btnMenu);
			break;
		default:
			break;
		}
	}

}
