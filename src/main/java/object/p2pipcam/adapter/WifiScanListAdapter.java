/*
 * Collects Wi-Fi scan entries added one by one and shows each as a row with its SSID, a security
 * name and the dbm0 value followed by a percent sign. addWifiScan and clear change only the list,
 * so the caller calls notifyDataSetChanged to redraw.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;
import com.fendavex.bean.WifiScanBean;

import java.util.ArrayList;
import java.util.List;

/** The Wi-Fi networks a camera's scan found: name, security and signal. */
public class WifiScanListAdapter extends BaseAdapter {
	private final Context context;
	private final List<WifiScanBean> list = new ArrayList<WifiScanBean>();

	public WifiScanListAdapter(Context context) {
		this.context = context;
	}

	public void addWifiScan(WifiScanBean bean) {
		list.add(bean);
	}

	public void clear() {
		list.clear();
	}

	/** Name of an encryption type: 0 none, 1 WEP, 2 WPA-PSK, 3 WPA2-PSK. */
	public static String security(Context context, int enc) {
		// Any value outside 1..3, zero and negatives included, counts as no security.
		if (enc <= 0 || enc > 3)
			return context.getString(R.string.wifi_no_safe);
		// enc picks the array entry one below its value, e.g. enc 3 gives index 2, WPA2-PSK.
		return new String[] { "WEP", "WPA-PSK", "WPA2-PSK" }[enc - 1];
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public WifiScanBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.settingwifi_list_item, parent, false);
		WifiScanBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.ssid)).setText(bean.getSsid());
		((TextView) convertView.findViewById(R.id.wifi_scan_listitem_tv_safe)).setText(security(context, bean.getSecurity()));
		((TextView) convertView.findViewById(R.id.wifi_scan_listitem_tv_signal_strong)).setText(bean.getDbm0() + "%");
		return convertView;
	}
}
