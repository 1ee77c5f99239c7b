/*
 * Settings screen for two integer thresholds kept by Pub. findView fills both fields with the
 * stored values when the screen opens. OK parses the edited text and saves both values through Pub
 * before closing, and Cancel closes without saving. Each exit plays the same slide-out animation.
 */
package object.p2pwificam.clientActivity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.fendavex.EvcamStart.R;

import object.p2pipcam.utils.Pub;

public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "SystemSettingActivity";
	private Button btnOk = null;
	private Button btnCancel = null;
	private EditText editLimit;
	private EditText editOutLimit;
	
	private int _ao_start_thred;
	private int _ao_continue_thred;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  //隐藏当前窗口的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_setting);		

		findView();
	}
	
	private void findView() {
		btnOk = (Button) findViewById(R.id.alerm_ok);
		btnCancel = (Button) findViewById(R.id.alerm_cancel);
        editLimit = (EditText)findViewById(R.id.edit_volume_limit);
        editOutLimit = (EditText)findViewById(R.id.edit_output_limit);
        
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		// The fields hold the stored values until OK replaces them with the parsed text.
		_ao_start_thred = Pub.get_ao_start_thred(this);
        _ao_continue_thred = Pub.get_ao_continue_thred(this);
        editLimit.setText(String.format("%d",_ao_start_thred));
        editOutLimit.setText(String.format("%d", _ao_continue_thred));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.alerm_ok:{
		    // Both values are parsed before either is stored: empty or non-numeric text stores
		    // nothing and keeps the screen open.
		    try {
		        String str = editLimit.getText().toString();
		        _ao_start_thred = Integer.parseInt(str);
		        str = editOutLimit.getText().toString();
		        _ao_continue_thred = Integer.parseInt(str);
		    } catch (NumberFormatException e) {
		        break;
		    }
		    Pub.set_ao_start_thred(this, _ao_start_thred);
            Pub.set_ao_continue_thred(this, _ao_continue_thred);
		    finish();
			// Called right after finish, so the closing uses these slide animations instead of the
			// default.
			overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left);
			break;	
		}
		case R.id.alerm_cancel:{
		    finish();
            overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left);
			break;
		}
		default:
			break;
		}
		
	}
	
	@Override
	protected void onPause() {
		// Also applies the animation when the screen is left by other means, such as the back key.
		overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
