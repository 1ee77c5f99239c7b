/*
 * Lets the user choose how many days events are kept, from 7, 30, 90 or 365, and stores the choice
 * with Pub.set_event_reserve_days, which EventDetailActivity reads for its cutoff. OK saves and
 * closes, while cancel closes without saving.
 */
package object.p2pwificam.clientActivity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.fendavex.EvcamStart.R;

import object.p2pipcam.utils.Pub;

public class EventSettingActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton btnOk = null;
	private ImageButton btnCancel = null;
	private Spinner spinDays = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.event_setting);

		findView();
	}

	@Override
	protected void onPause() {
		// Plays the slide-out transition whenever the screen pauses, including after finish.
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alerm_cancel:
			finish();
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		case R.id.alerm_ok:
			{
				int reserve_days;
				int position = spinDays.getSelectedItemPosition();
				// Spinner positions follow the items list in order; any position past 2 counts as
				// 365.
				if(position == 0){
					reserve_days = 7;
				}else if(position == 1){
					reserve_days = 30;
				}else if(position == 2){
					reserve_days = 90;
				}else{
					reserve_days = 365;
				}
				
				Pub.set_event_reserve_days(EventSettingActivity.this, reserve_days);
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
			break;
		default:
			break;
		}
	}

	private void findView() {
		btnOk = (ImageButton) findViewById(R.id.alerm_ok);
		btnCancel = (ImageButton) findViewById(R.id.alerm_cancel);
		spinDays = (Spinner) findViewById(R.id.spinner_reserve_days);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		String[] items = { "7","30", "90", "365" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinDays.setAdapter(adapter);
		
		// initialize data
		int days = Pub.get_event_reserve_days(this);
		// A stored value selects the smallest choice at or above it. For example, 14 days shows
		// 30, and saving then writes 30, not 14.
		if(days <= 7){
			spinDays.setSelection(0);
		}else if(days <= 30){
			spinDays.setSelection(1);
		}else if(days <= 90){
			spinDays.setSelection(2);
		}else {
			spinDays.setSelection(3);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
