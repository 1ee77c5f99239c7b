/*
 * Shows the picture files passed in the intent in a swipeable Gallery, one full-size image per
 * item, and keeps a time label in step with the selected picture. onCreate fills the shared list
 * before the adapter is set. The adapter and the selection listener both index that same list by
 * gallery position, so item n's image and its time always come from the same map.
 */
package object.p2pwificam.clientActivity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;

import java.util.ArrayList;
import java.util.Map;

import object.p2pwificam.clientActivity.other.PictSet;

/**
 * Shows the pictures of the "list" extra (maps with path, status, time), starting at "position".
 */
public class ShowLocalPictureActivity extends BaseActivity {
	private ArrayList<Map<String, Object>> list;
	private TextView tvTime;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showlocalpicture);
		// The extra must be present, because getCount reads its size as soon as the adapter is
		// attached.
		list = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("list");
		tvTime = (TextView) findViewById(R.id.takepic_time);
		Gallery gallery = (Gallery) findViewById(R.id.showlocalpic_gallery);
		gallery.setAdapter(new PictureAdapter());
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// String.valueOf accepts any type stored under "time"; an absent key shows as
				// "null".
				tvTime.setText(String.valueOf(list.get(position).get("time")));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Selecting the start position triggers onItemSelected, which first fills the time label;
		// without the extra the gallery starts at 0.
		gallery.setSelection(getIntent().getIntExtra("position", 0));
	}

	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused, so every call builds a new view and decodes the file
			// again.
			ImageView view = new ImageView(ShowLocalPictureActivity.this);
			view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The gallery's current width and height are passed as the target size for the decoded
			// bitmap.
			view.setImageBitmap(PictSet.readBitmapAutoSize((String) list.get(position).get("path"),
					parent.getWidth(), parent.getHeight()));
			return view;
		}
	}
}
