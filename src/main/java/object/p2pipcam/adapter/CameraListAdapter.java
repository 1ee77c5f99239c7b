/*
 * Shows the shared camera list on the main screen and keeps each row's state current. The rows
 * live in SystemValue.arrayList, so every adapter and screen reading that list sees the same
 * beans. The update methods find a row by UID and change its bean. getView turns status, picture
 * and name into the row and wires its buttons to the settings dialog, or through open to the event
 * and alarm screens. Nothing here calls notifyDataSetChanged, so the caller refreshes after an
 * update.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;

import java.util.ArrayList;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.DataBaseHelper;
import object.p2pwificam.clientActivity.AlarmTypeActivity;
import object.p2pwificam.clientActivity.EventDetailActivity;
import object.p2pwificam.clientActivity.IpcamClientActivity;

/** The camera list of the main screen: name, UID, status and picture per row. */
public class CameraListAdapter extends BaseAdapter {
	// status texts by PPPP status code: 0 connecting .. 8 wrong user or password
	private static final int[] STATUS_TEXT = {R.string.pppp_status_connecting,
			R.string.pppp_status_initialing, R.string.pppp_status_online,
			R.string.pppp_status_connect_failed, R.string.pppp_status_disconnect,
			R.string.pppp_status_invalid_id, R.string.device_not_on_line,
			R.string.pppp_status_connect_timeout, R.string.pppp_status_connect_log_errer};

	private final Context context;
	private final IpcamClientActivity activity;
	// Shared by every adapter the screen makes, and read by position in AlarmTypeActivity.
	private final ArrayList<CameraParamsBean> list = SystemValue.arrayList;

	public CameraListAdapter(Context context, IpcamClientActivity activity) {
		this.context = context;
		this.activity = activity;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.camera_list_item, null);
		final CameraParamsBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.camera_name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.camera_id)).setText(bean.getDid());
		// A status outside 0 to 8, negative ones included, shows the unknown text; for example, 5
		// shows the invalid-id text and 9 shows the unknown text.
		int status = bean.getStatus();
		((TextView) convertView.findViewById(R.id.tv_status)).setText(status >= 0 && status < STATUS_TEXT.length
				? STATUS_TEXT[status] : R.string.pppp_status_unknown);
		// green lamp online, red once connecting has ended otherwise, none while connecting
		((ImageView) convertView.findViewById(R.id.status)).setImageResource(status == 2 ? R.drawable.sel_hook
				: status > 2 ? R.drawable.red_32 : 0);
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		// The default picture is set whenever the bean has none, so a recycled row never keeps
		// another camera's image.
		if (bean.getBmp() != null)
			img.setImageBitmap(bean.getBmp());
		else
			img.setImageResource(R.drawable.picture_default);

		// Listeners are set again on every bind and capture this call's position and bean, so a
		// recycled view acts for the row it now shows.
		convertView.findViewById(R.id.imgBtnPPPPSetting).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showSetting(position);
			}
		});
		convertView.findViewById(R.id.tv_alarm_event).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				open(EventDetailActivity.class, bean, position);
			}
		});
		convertView.findViewById(R.id.main_tv_alarm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				open(AlarmTypeActivity.class, bean, position);
			}
		});
		return convertView;
	}

	/**
	 * The extras are cameraid, camera_name and positionID. positionID is an index into the shared
	 * list, which the target screen reads by position, so it is right only while the list order
	 * holds.
	 */
	private void open(Class<?> cls, CameraParamsBean bean, int position) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("cameraid", bean.getDid());
		intent.putExtra("camera_name", bean.getName());
		intent.putExtra("positionID", position);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private CameraParamsBean find(String did) {
		for (CameraParamsBean bean : list) {
			if (bean.getDid().equals(did))
				return bean;
		}
		return null;
	}

	/** Adds a row; false when the camera is listed already. */
	public boolean AddCamera(String name, String did, String user, String pwd) {
		// The UID is the key for every lookup here, so a UID already listed is refused rather than
		// added twice.
		if (find(did) != null)
			return false;
		CameraParamsBean bean = new CameraParamsBean();
		bean.setName(name);
		bean.setDid(did);
		bean.setUser(user);
		bean.setPwd(pwd);
		list.add(bean);
		return true;
	}

	public void delCamera(String did) {
		CameraParamsBean bean = find(did);
		if (bean != null)
			list.remove(bean);
	}

	public boolean UpdateCamera(String oldDid, String name, String did, String user, String pwd) {
		CameraParamsBean bean = find(oldDid);
		if (bean == null)
			return false;
		bean.setName(name);
		// The UID may be replaced here, and later lookups and broadcasts use the new one.
		bean.setDid(did);
		bean.setUser(user);
		bean.setPwd(pwd);
		return true;
	}

	/** true when the row's status changed. */
	public boolean UpdateCameraStatus(String did, int status) {
		CameraParamsBean bean = find(did);
		// An unchanged status returns false so the caller can skip a redraw; an unknown UID also
		// returns false.
		if (bean == null || bean.getStatus() == status)
			return false;
		bean.setStatus(status);
		return true;
	}

	public void UpdateCameraType(String did, int mode) {
		CameraParamsBean bean = find(did);
		if (bean != null)
			bean.setMode(mode);
	}

	public boolean UpdateCameraImage(String did, Bitmap bmp) {
		CameraParamsBean bean = find(did);
		// A null bitmap leaves the current picture in place, so a failed decode in getFirstPic
		// does not clear the row's image.
		if (bean == null || bmp == null)
			return false;
		bean.setBmp(bmp);
		return true;
	}

	/** The stored first picture of the camera, also shown in its row; null when there is none. */
	public Bitmap getFirstPic(String did) {
		Bitmap bmp = null;
		Cursor cursor = DataBaseHelper.getInstance(context).queryFirstpic(did);
		if (cursor != null) {
			if (cursor.moveToFirst())
				bmp = BitmapFactory.decodeFile(cursor.getString(2));
			cursor.close();
		}
		UpdateCameraImage(did, bmp);
		return bmp;
	}

	public CameraParamsBean getItemCamera(int position) {
		return list.get(position);
	}

	/** The row's camera, null past the end. */
	public CameraParamsBean getOnItem(int position) {
		// Only the upper end is checked, so a negative position still throws.
		return position < list.size() ? list.get(position) : null;
	}

	/** Tells the other screens each camera's status again. */
	public void sendCameraStatus() {
		// Sends one broadcast per camera, in list order, each with cameraid and pppp_status
		// extras.
		for (CameraParamsBean bean : list) {
			Intent intent = new Intent("camera_status_change");
			intent.putExtra("cameraid", bean.getDid());
			intent.putExtra("pppp_status", bean.getStatus());
			context.sendBroadcast(intent);
		}
	}

	/** Every user counts as administrator here (see IpcamClientActivity.showSetting), so nothing is kept. */
	public void updateUserAuthority(String did, String user, String pwd) {
	}
}
