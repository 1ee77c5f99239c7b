/*
 * Lists the camera's recordings for one calendar day and opens playback for the one tapped.
 * onCreate puts today's date in the date field, binds an ArrayAdapter straight to the records list
 * and searches at once; the search button runs the same search again. search turns the field into
 * a span of epoch seconds, empties the list and asks the camera for it. The camera's reply is
 * posted to the handler, so the list is changed only on the handler's thread; the handler copies
 * the camera's event list into records and shows the empty notice when nothing came back.
 */
package object.p2pwificam.clientActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.BaseCamera;
import com.fendavex.basecamera.ICamera;
import com.fendavex.camera.CameraList;
import com.fendavex.tutk.EventStruct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The recordings on a camera's SD card for one day; a tap plays one in PlayBackActivity.
 */
public class PlayBackTFActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Parses and formats in the phone's default time zone, so a day begins at local midnight; only
	 * onCreate and search use it.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private String did;
	private BaseCamera camera;
	private EditText editDate;
	private View progress;
	private TextView tvNoVideo;
	/**
	 * Backs the adapter: changes reach the ListView only after notifyDataSetChanged, and a row's
	 * position is also the index sent to playback.
	 */
	private List<EventStruct> records = new ArrayList<EventStruct>();
	private ArrayAdapter<EventStruct> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playbacktf);
		did = getIntent().getStringExtra("cameraid");
		// Both search and the handler use this camera, so the id in the extra must name one that
		// CameraList knows.
		camera = CameraList.GetInstance().getCamera(did);
		((TextView) findViewById(R.id.textView1)).setText(getIntent().getStringExtra("camera_name")
				+ " " + getString(R.string.remote_video_title));
		editDate = (EditText) findViewById(R.id.edit_date_begin);
		editDate.setText(DAY.format(new Date()));
		progress = findViewById(R.id.progressVideo);
		tvNoVideo = (TextView) findViewById(R.id.no_video);
		findViewById(R.id.btnSearch).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.listView1);
		adapter = new ArrayAdapter<EventStruct>(this, R.layout.playbacktf_listitem, records);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PlayBackTFActivity.this, PlayBackActivity.class);
				intent.putExtra("did", did);
				// The position is the record's index in records as the handler last filled it.
				intent.putExtra("recordIndex", position);
				// the record's start in this phone's time, as recordPlay parses it
				intent.putExtra("filepath", records.get(position).toString());
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		search();
	}

	@Override
	public void onClick(View v) {
		search();
	}

	/** Asks the camera for the records of the day in the date field. */
	private void search() {
		long begin;
		try {
			// Local midnight of the typed day in whole seconds; text that does not parse ends the
			// search quietly, with the old list kept and no spinner shown.
			begin = DAY.parse(editDate.getText().toString()).getTime() / 1000;
		} catch (ParseException e) {
			return;
		}
		progress.setVisibility(View.VISIBLE);
		tvNoVideo.setVisibility(View.GONE);
		// Old results are dropped before the request so the new answer is not mixed with them.
		records.clear();
		adapter.notifyDataSetChanged();
		// The span ends 86399 seconds after begin, so it covers the day up to 23:59:59 inclusive.
		camera.searchRecordList(begin, begin + 24 * 60 * 60 - 1, new ICamera.IRespondListener() {
			@Override
			public void OnRespondResult(ICamera camera, int cmd, int result) {
				// Only the command code is passed on; the records themselves are read from the
				// camera in the handler.
				handler.sendEmptyMessage(cmd);
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 512: the record list is complete
			if (msg.what != 512)
				return;
			progress.setVisibility(View.GONE);
			// Appends rather than replaces and relies on search having cleared records first.
			records.addAll(camera._eventList.eventList);
			adapter.notifyDataSetChanged();
			tvNoVideo.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
		}
	};
}
