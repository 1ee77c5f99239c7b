package object.p2pipcam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import object.p2pipcam.bean.CameraParamsBean;

/** The camera list in edit mode: rows with a check box. */
// TODO(#7): rows and selection
public class CameraEditAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<CameraParamsBean> list = new ArrayList<CameraParamsBean>();
	/** True while at least one row is checked. */
	public boolean hasSelect = false;

	public CameraEditAdapter(Context context) {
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
		return convertView;
	}

	public void addCamera(String name, String did, String user, String pwd) {
	}

	public boolean modifyCamera(String oldDid, String did, String name, String user, String pwd) {
		return false;
	}

	/** Removes the checked rows; returns their UIDs. */
	public ArrayList<String> delCamera() {
		return new ArrayList<String>();
	}

	public CameraParamsBean getItemCamera(int position) {
		return null;
	}

	public void selectAll(boolean select) {
	}

	public void reverseSelect(boolean select) {
	}
}
