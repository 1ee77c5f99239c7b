package object.p2pipcam.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import object.p2pipcam.bean.CameraParamsBean;

/** The camera list of the main screen: name, UID, status, p2p type and snapshot per row. */
// TODO(#7): rows, camera store and status updates
public class CameraListAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<CameraParamsBean> list = new ArrayList<CameraParamsBean>();

	public CameraListAdapter(Context context, Activity activity) {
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

	public boolean AddCamera(String name, String did, String user, String pwd) {
		return false;
	}

	public void delCamera(String did) {
	}

	public boolean UpdateCamera(String oldDid, String name, String did, String user, String pwd) {
		return false;
	}

	public boolean UpdataCameraStatus(String did, int status) {
		return false;
	}

	public void UpdataCameraType(String did, int mode) {
	}

	public boolean UpdateCameraImage(String did, Bitmap bmp) {
		return false;
	}

	public Bitmap getFirstPic(String did) {
		return null;
	}

	public CameraParamsBean getItemCamera(int position) {
		return null;
	}

	public CameraParamsBean getOnItem(int position) {
		return null;
	}

	public void sendCameraStatus() {
	}

	public void upadeUserAuthority(String did, String user, String pwd) {
	}
}
