package object.p2pwificam.clientActivity;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.fendavex.EvcamStart.R;

/** The main screen: the camera list and About as tabs, each an embedded activity. */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private LocalActivityManager manager;
    private TabHost tabHost;

    /** The camera list sends "back" on the back key: ask whether to exit. */
    private BroadcastReceiver backReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showSureDialog(MainActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(manager);
        tabHost.addTab(tabHost.newTabSpec("vidicon").setIndicator("vidicon")
                .setContent(new Intent(this, IpcamClientActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("about").setIndicator("about")
                .setContent(new Intent(this, AboutActivity.class)));
        findViewById(R.id.main_layout_vidicon).setOnClickListener(this);
        findViewById(R.id.main_layout_about).setOnClickListener(this);
        registerReceiver(backReceiver, new IntentFilter("back"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_layout_vidicon:
                tabHost.setCurrentTab(0);
                break;
            case R.id.main_layout_about:
                tabHost.setCurrentTab(1);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        manager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        manager.dispatchPause(isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        manager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(backReceiver);
        manager.dispatchDestroy(isFinishing());
    }
}
