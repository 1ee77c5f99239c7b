/*
 * Backs an edit list of saved cameras with check boxes. The constructor loads rows from the
 * database once, and addCamera and modifyCamera then edit only the in-memory list. A separate
 * selected list, kept in step with the boxes by getView, drives delCamera, selectAll and
 * reverseSelect. None of these methods touch the database or call notifyDataSetChanged, so the
 * caller saves changes and refreshes the view.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;

import java.util.ArrayList;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.utils.DataBaseHelper;

/** The camera list in edit mode: the saved cameras, each row with a check box. */
public class CameraEditAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<CameraParamsBean> list = new ArrayList<CameraParamsBean>();
	private final ArrayList<CameraParamsBean> selected = new ArrayList<CameraParamsBean>();
	/** True while at least one row is checked. */
	public boolean hasSelect = false;

	public CameraEditAdapter(Context context) {
		this.context = context;
		Cursor cursor = DataBaseHelper.getInstance(context).fetchAllCameras();
		if (cursor != null) {
			while (cursor.moveToNext())
				addCamera(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
			cursor.close();
		}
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
			convertView = LayoutInflater.from(context).inflate(R.layout.camera_edit_listitem, null);
		final CameraParamsBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.camera_name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.camera_id)).setText(bean.getDid());
		CheckBox cbx = (CheckBox) convertView.findViewById(R.id.camera_edit_cbx);
		// Rows are recycled, so the box state and its listener are set on every bind; the new
		// listener holds this row's bean, not the bean the view showed before.
		cbx.setChecked(selected.contains(bean));
		cbx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked())
					selected.add(bean);
				else
					selected.remove(bean);
				hasSelect = !selected.isEmpty();
			}
		});
		return convertView;
	}

	private CameraParamsBean find(String did) {
		for (CameraParamsBean bean : list) {
			if (bean.getDid().equals(did))
				return bean;
		}
		return null;
	}

	public void addCamera(String name, String did, String user, String pwd) {
		// UIDs are unique in the list, so a second add with the same UID is ignored without any
		// sign to the caller.
		if (find(did) != null)
			return;
		CameraParamsBean bean = new CameraParamsBean();
		bean.setName(name);
		bean.setDid(did);
		bean.setUser(user);
		bean.setPwd(pwd);
		list.add(bean);
	}

	public boolean modifyCamera(String oldDid, String did, String name, String user, String pwd) {
		CameraParamsBean bean = find(oldDid);
		if (bean == null)
			return false;
		bean.setName(name);
		// The UID may change here, and later lookups match the new UID, not oldDid.
		bean.setDid(did);
		bean.setUser(user);
		bean.setPwd(pwd);
		return true;
	}

	/** Removes the checked rows; returns their UIDs. */
	public ArrayList<String> delCamera() {
		ArrayList<String> dids = new ArrayList<String>();
		for (CameraParamsBean bean : selected) {
			dids.add(bean.getDid());
			// Rows are removed from the list only; the caller can use the returned UIDs to delete
			// them elsewhere.
			list.remove(bean);
		}
		selected.clear();
		hasSelect = false;
		return dids;
	}

	public CameraParamsBean getItemCamera(int position) {
		return list.get(position);
	}

	public void selectAll(boolean select) {
		selected.clear();
		if (select)
			selected.addAll(list);
		hasSelect = !selected.isEmpty();
	}

	/** Checks the unchecked rows and unchecks the checked ones. */
	public void reverseSelect(boolean select) {
		// The old selection must be copied because selected is cleared before the loop. Example:
		// rows A, B and C with B checked end with A and C checked.
		ArrayList<CameraParamsBean> was = new ArrayList<CameraParamsBean>(selected);
		selected.clear();
		for (CameraParamsBean bean : list) {
			if (!was.contains(bean))
				selected.add(bean);
		}
		hasSelect = !selected.isEmpty();
	}
}
