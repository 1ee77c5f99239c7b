/*
 * Shows one camera's alarm log. onCreate takes the camera id and name from the starting intent,
 * copies every row that fetchAlarmLog returns into a list of maps, and binds that list to the
 * ListView. The no_log view appears only when no row came back.
 */
package object.p2pwificam.clientActivity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.p2pipcam.utils.DataBaseHelper;

/** The alarm log of the camera the alarm notification names, newest first. */
public class AlarmLogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alarmlog);
        Intent intent = getIntent();
        String did = intent.getStringExtra("cameraid");
        ((TextView) findViewById(R.id.alarm_log_cam_name)).setText(intent.getStringExtra("camera_name"));

        ArrayList<Map<String, String>> logs = new ArrayList<Map<String, String>>();
        Cursor cursor = DataBaseHelper.getInstance(this).fetchAlarmLog(did);
        // Column 1 becomes the message and column 2 the time. These indexes depend on the column
        // order of fetchAlarmLog's query, so a change there must be matched here.
        while (cursor.moveToNext()) {
            Map<String, String> log = new HashMap<String, String>();
            log.put("content", cursor.getString(1));
            log.put("date", cursor.getString(2));
            logs.add(log);
        }
        // The cursor can be closed here because the adapter works on the copied maps and never
        // touches it.
        cursor.close();
        ListView listView = (ListView) findViewById(R.id.listView1);
        // The from and to arrays pair by index, so "date" fills alarm_log_time and "content" fills
        // alarm_log_content.
        listView.setAdapter(new SimpleAdapter(this, logs, R.layout.alarmlog_listitem,
                new String[]{"date", "content"}, new int[]{R.id.alarm_log_time, R.id.alarm_log_content}));
        // An empty result shows the no_log view over an empty list.
        findViewById(R.id.no_log).setVisibility(logs.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
