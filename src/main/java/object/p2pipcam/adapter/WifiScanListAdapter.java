package object.p2pipcam.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** Wi-Fi networks found by a scan (SettingAPWifiActivity keeps a field of this type, unused). */
public class WifiScanListAdapter extends BaseAdapter {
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
}
