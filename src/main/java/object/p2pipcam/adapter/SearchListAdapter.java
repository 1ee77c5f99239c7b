/*
 * Collects devices reported by a LAN search and shows each one as a row. AddCamera appends a {mac,
 * name, did} entry unless that UID is already listed. getView shows entries 1 and 2, and getDid
 * returns entry 2 for the tapped row.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;

import java.util.ArrayList;

/** Devices found by a LAN search: name and UID per row. */
public class SearchListAdapter extends BaseAdapter {
	private final Context context;
	// each entry: mac, name, did
	private final ArrayList<String[]> list = new ArrayList<String[]>();

	public SearchListAdapter(Context context) {
		this.context = context;
	}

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
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.search_list_item, null);
		((TextView) convertView.findViewById(R.id.searchDevName)).setText(list.get(position)[1]);
		((TextView) convertView.findViewById(R.id.searchDevID)).setText(list.get(position)[2]);
		return convertView;
	}

	/** UID of the row. */
	public String getDid(int position) {
		return list.get(position)[2];
	}

	/** Adds a found device; false when it is already listed. */
	public boolean AddCamera(String mac, String name, String did) {
		for (String[] item : list) {
			// This is a linear scan on the UID alone, so a device seen again with another name or
			// mac is still refused.
			if (item[2].equals(did))
				return false;
		}
		// Nothing here calls notifyDataSetChanged, so the caller refreshes the list after a true
		// result.
		list.add(new String[]{mac, name, did});
		return true;
	}
}
