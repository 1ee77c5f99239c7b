/*
 * Shows a list of strings as rows. Each row inflates setting_list_item only when no recycled view
 * is given, then puts the string at the same position into its settingName text. The list is kept
 * by reference, so changes to it appear after notifyDataSetChanged.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;

import java.util.List;

/** The rows of the camera settings screen, one title each. */
public class SettingListAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> items;

	public SettingListAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only its text is replaced.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.setting_list_item, parent, false);
		((TextView) convertView.findViewById(R.id.settingName)).setText(items.get(position));
		return convertView;
	}
}
