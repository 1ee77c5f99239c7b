package object.p2pipcam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** Devices found by a LAN search: mac, name, UID. */
// TODO(#7): rows of found devices
public class SearchListAdapter extends BaseAdapter {
	private final Context context;

	public SearchListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	/** Adds a found device; false when it is already listed. */
	public boolean AddCamera(String mac, String name, String did) {
		return false;
	}
}
