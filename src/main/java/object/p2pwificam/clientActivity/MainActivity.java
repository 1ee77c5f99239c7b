/*
 * Hosts the camera list and the About screen as two child activities inside one window. embed
 * creates each child through Instrumentation, runs its onCreate and adds its decor view under
 * tabcontent. showTab then switches which decor view is visible. The system knows nothing of the
 * children, so every lifecycle callback of this activity is passed to both by hand, and activity
 * results are forwarded to the camera list.
 */
package object.p2pwificam.clientActivity;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fendavex.EvcamStart.R;

/**
 * The main screen: the camera list and About as tabs. Each tab is an activity embedded as a child
 * of this one (its window's view shown in the tab content), following this screen's lifecycle.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used only to create the children and to call their lifecycle methods.
     */
    private Instrumentation instrumentation = new Instrumentation();
    /**
     * Index 0 is the camera list and index 1 is About. onClick and onActivityResult rely on this
     * order.
     */
    private Activity[] tabs;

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
        // Both children are created here and live as long as this activity; switching tabs only
        // changes visibility.
        tabs = new Activity[] { embed(IpcamClientActivity.class), embed(AboutActivity.class) };
        showTab(0);
        findViewById(R.id.main_layout_vidicon).setOnClickListener(this);
        findViewById(R.id.main_layout_about).setOnClickListener(this);
        // Paired with unregisterReceiver at the start of onDestroy.
        registerReceiver(backReceiver, new IntentFilter("back"));
    }

    private Activity embed(Class<? extends Activity> cls) {
        Intent intent = new Intent(this, cls);
        try {
            // getActivityInfo throws if the class is not declared in the manifest. That failure,
            // like any other in embed, becomes a RuntimeException that ends onCreate.
            ActivityInfo info = getPackageManager().getActivityInfo(intent.getComponent(), 0);
            // The child gets this activity as its context and parent, no window token, an empty
            // title, no id and no retained instance.
            Activity child = instrumentation.newActivity(cls, this, null, getApplication(), intent, info, "", this, null, null);
            // The manifest theme is set before onCreate so that the child's views inflate with it.
            child.setTheme(info.getThemeResource());
            // Passing null means the children never restore saved state, even when this activity
            // is recreated.
            instrumentation.callActivityOnCreate(child, null);
            View view = child.getWindow().getDecorView();
            // Making the view focusable in touch mode lets requestFocus in showTab succeed, so key
            // events reach the visible child.
            view.setFocusableInTouchMode(true);
            ((ViewGroup) findViewById(android.R.id.tabcontent)).addView(view);
            return child;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void showTab(int index) {
        // Every decor view except the chosen one is set to GONE. An index outside 0..1 throws at
        // tabs[index].
        for (int i = 0; i < tabs.length; i++)
            tabs[i].getWindow().getDecorView().setVisibility(i == index ? View.VISIBLE : View.GONE);
        // Focus moves to the shown child so that it, not the hidden one, receives keys such as
        // back.
        tabs[index].getWindow().getDecorView().requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_layout_vidicon:
                showTab(0);
                break;
            case R.id.main_layout_about:
                showTab(1);
                break;
        }
    }

    /** Results of what the camera list started come back here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((IpcamClientActivity) tabs[0]).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Children start and resume after this activity, and pause, stop and are destroyed before
        // it, which mirrors normal parent-child ordering.
        for (Activity child : tabs)
            instrumentation.callActivityOnStart(child);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (Activity child : tabs)
            instrumentation.callActivityOnResume(child);
    }

    @Override
    protected void onPause() {
        for (Activity child : tabs)
            instrumentation.callActivityOnPause(child);
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (Activity child : tabs)
            instrumentation.callActivityOnStop(child);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so that no back broadcast can open a dialog while the children are
        // being torn down.
        unregisterReceiver(backReceiver);
        for (Activity child : tabs)
            instrumentation.callActivityOnDestroy(child);
        super.onDestroy();
    }
}
