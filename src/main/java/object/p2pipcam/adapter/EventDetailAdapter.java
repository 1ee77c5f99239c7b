/*
 * Binds EventDetailBean items to event rows in list order, each showing time, type text and an
 * optional thumbnail. Recording rows, those with a non-negative record index, get a play button
 * that opens the local video or starts PlayBackActivity. Rows of event type 0x0201 without a local
 * video also get a download button that queues a RecordDownTask job, asking first when Wi-Fi is
 * off. Rows with a pending job attach their holder's listener so progress redraws the list.
 * Selection mode turns picture and check-mark taps into toggles, and the delete methods call each
 * bean's own removal methods before dropping it.
 */
package object.p2pipcam.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.EvcamStart.R;
import com.fendavex.common.WifiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.p2pipcam.bean.EventDetailBean;
import object.p2pipcam.utils.RecordDownTask;
import object.p2pwificam.clientActivity.MediaPlayerActivity;
import object.p2pwificam.clientActivity.PlayBackActivity;
import object.p2pwificam.clientActivity.ShowLocalPictureActivity;

public class EventDetailAdapter extends BaseAdapter {

	private Activity context;
	private List<EventDetailBean> arrayList = new ArrayList<EventDetailBean>();
	private LayoutInflater inflater;

	public EventDetailAdapter(Activity context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	/**
	 * Returns the position itself, not the bean; getItemId does the same.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setCanSel(boolean can){
		for (EventDetailBean bean : arrayList) {
			bean.setCanSel(can);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Marks every bean and redraws; the check marks show only while setCanSel(true) is in effect.
	 */
	public void selectAll(){
		for (EventDetailBean bean : arrayList) {
			bean.setSelected(true);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Flips each bean's flag, so with 2 of 5 selected the other 3 end up selected and the first 2
	 * do not.
	 */
	public void reverseSelect(){
		for (EventDetailBean bean : arrayList) {
			if (bean.isSelected()) {
				bean.setSelected(false);
			}
			else{
				bean.setSelected(true);
			}
			
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Collected before removing so the for-each loop does not hit ConcurrentModificationException;
	 * each removed bean first runs removePicture and remove, and the list is not redrawn here.
	 */
	public void delSelected() {
		List<EventDetailBean> beans = new ArrayList<EventDetailBean>();
		for (EventDetailBean bean : arrayList) {
			if (bean.isSelected()) {
				beans.add(bean);
			}
		}
		for (EventDetailBean bean : beans) {
			bean.removePicture();
			bean.remove();
			arrayList.remove(bean);
		}
	}
	
	/**
	 * Drops up to count beans from the tail, running removePicture and remove on each; with 3
	 * beans and count 5 it removes all 3, then stops at the empty check. A zero or negative count
	 * removes nothing.
	 */
	public void removeLast(int count){
		for (int i = 0; i < count; i++) {
			int index = arrayList.size();
			if (index == 0) {
				break;
			}
			index -= 1;
			EventDetailBean bean = arrayList.get(index);
			bean.removePicture();
			bean.remove();
			arrayList.remove(bean);	
		}
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later edits on either side, including
	 * clear() here, are shared; it does not redraw.
	 */
	public void setList(List<EventDetailBean> list) {
		this.arrayList = list;
	}

	/**
	 * Appends at the tail, which is where removeLast trims from.
	 */
	public void addAlarmLog(EventDetailBean alarmLogBean) {
		arrayList.add(alarmLogBean);
	}
	
	/**
	 * Drops the beans without calling their removal methods; removeAll does both.
	 */
	public void clear(){
		arrayList.clear();
	}
	
	public void removeAll(){
		for (EventDetailBean bean : arrayList) {
			bean.remove();
		}
		arrayList.clear();
	}

	/**
	 * Caches a row's views; bean is assigned at the end of getView and read by downListener to
	 * tell whether a finished download belongs to the row it shows now.
	 */
	private class ViewHolder{
		EventDetailBean bean;
		TextView eventTime;
		TextView eventType;
		View record_info;
		ImageView ivSelect;
		ImageView ivPicture;
		TextView record_period;
		ImageView ivPlay;
		ImageView ivDown;
		View down_info;
		TextView down_text;
		TextView down_percent;
		/**
		 * A download counts as finished once down_size reaches or passes total_size, and its
		 * progress is hidden. Only a positive total marks the bean as having a local video, and only
		 * while the holder still shows the downloaded one; a recycled row's bean is left alone (the
		 * downloaded one finds its copy in RecordTable).
		 */
		RecordDownTask.IRecordDownListener downListener = new RecordDownTask.IRecordDownListener() {
			
			@Override
			public void OnProgress(final RecordDownTask.TaskItem item) {
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (item.down_size >= item.total_size) {
							// The sender is the holder that last bound this item, so its progress
							// panel is the one hidden.
							ViewHolder holder = (ViewHolder)item.sender;
							holder.down_info.setVisibility(View.GONE);
							
							if (item.total_size > 0 && ViewHolder.this.bean.getDid().equals(item.strID)
									&& ViewHolder.this.bean.getRecordIndex() == item.recordIndex) {
								ViewHolder.this.bean.setHaveLocalVideo(1);
							}
						}
						// Redraws on each report so getView refreshes the percent and status text
						// from the item.
						notifyDataSetChanged();
					}
				});
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates the layout once and keeps its views in a tagged holder; a recycled
		// row reuses that holder.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.event_detail_listitem, null);
			holder = new ViewHolder();
			holder.eventTime = (TextView) convertView.findViewById(R.id.event_detail_time);
			holder.eventType = (TextView) convertView.findViewById(R.id.event_detail_type);
			holder.record_info = convertView.findViewById(R.id.record_info);
			holder.ivSelect = (ImageView) convertView.findViewById(R.id.select);
			holder.ivPicture = (ImageView) convertView.findViewById(R.id.event_detail_pic);
			holder.record_period = (TextView) convertView.findViewById(R.id.record_period);
			holder.ivPlay = (ImageView) convertView.findViewById(R.id.event_detail_play);
			holder.ivDown = (ImageView) convertView.findViewById(R.id.event_detail_down);
			holder.down_info= convertView.findViewById(R.id.down_info);
			holder.down_text= (TextView) convertView.findViewById(R.id.down_info_text);
			holder.down_percent= (TextView) convertView.findViewById(R.id.down_info_percent);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final EventDetailBean bean = arrayList.get(position);
		holder.eventTime.setText(bean.getTimeText());
		holder.eventType.setText(bean.getEventText());

		// Without a bitmap the picture is hidden, so it takes no taps.
		Bitmap bmp = bean.getBitmap(0.5f);
		if (bmp != null) {		
			holder.ivPicture.setVisibility(View.VISIBLE);
			holder.ivPicture.setImageBitmap(bmp);
			holder.ivPicture.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// In selection mode a tap toggles the bean and redraws; otherwise it opens a
					// one-entry picture list in ShowLocalPictureActivity at position 0.
					if (bean.isCanSel()) {
						if (bean.isSelected()) {
							bean.setSelected(false);
						}
						else{
							bean.setSelected(true);
						}
						notifyDataSetChanged();
					}
					else{
						ArrayList<Map<String, Object>> arrayList;
						arrayList = new ArrayList<Map<String, Object>>();
						Map<String, Object> map;
						map = new HashMap<String, Object>();
						String path = bean.getPicturePath();
						map.put("path", path);
						map.put("status", 0);
						map.put("time", bean.getTimeText());
						arrayList.add(map);
						Intent intent = new Intent(context, ShowLocalPictureActivity.class);
						intent.putExtra("did", bean.getDid());
						intent.putExtra("list", arrayList);
						intent.putExtra("date", "2015-05-15");
						intent.putExtra("position", 0);
						intent.putExtra("camera_name", " ");
						context.startActivity(intent);
					}
				}
			});
		}
		else{
			holder.ivPicture.setVisibility(View.GONE);
		}
		
		if (bean.getRecordIndex() >= 0) {
			holder.record_info.setVisibility(View.VISIBLE);
			holder.record_period.setText(bean.getPeriodText());
			
			holder.ivPlay.setVisibility(View.VISIBLE);
			holder.ivPlay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A local copy plays through ACTION_VIEW below JELLY_BEAN and through
					// MediaPlayerActivity from JELLY_BEAN up; without one, PlayBackActivity gets
					// the device id, the record index and the index-file text.
					if (bean.getHaveLocalVideo() == 1) {		
						String bpath = bean.getVideoPath();
						if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
							Intent it = new Intent(Intent.ACTION_VIEW);   
							Uri uri = Uri.parse(bpath);   
							it.setDataAndType(uri, "video/avi");   
							context.startActivity(it);
						}
						else{
							Intent intent = new Intent(context, MediaPlayerActivity.class);
							intent.putExtra("did", bean.getDid());
							intent.putExtra("filepath", bean.getVideoPath());
							context.startActivity(intent);
							context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}
					}
					else{
						Intent intent = new Intent(context, PlayBackActivity.class);
						intent.putExtra("did", bean.getDid());
						intent.putExtra("recordIndex", bean.getRecordIndex());		
						intent.putExtra("filepath", bean.getIndexFileText());
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				}
			});
			
			// Only event type 0x0201 offers a download; the check below hides the button again
			// once a local copy exists.
			if (bean.getEventType() == 0x0201) {
				holder.ivDown.setVisibility(View.VISIBLE);
			}
			else{
				holder.ivDown.setVisibility(View.GONE);
			}
			
			if (bean.getHaveLocalVideo() == 1) {
				holder.ivDown.setVisibility(View.GONE);
				holder.ivPlay.setImageResource(R.drawable.local_play_72);
				// Cleared so a recycled row cannot queue a download for a video that is already
				// stored.
				holder.ivDown.setOnClickListener(null);
			}
			else{
				holder.ivPlay.setImageResource(R.drawable.play_72);
				holder.ivDown.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Without Wi-Fi the user confirms before the job is queued; either way the
						// redraw lets the progress block below find the new task item.
						if (!WifiUtils.checkWifiConnection(context)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setMessage(R.string.no_wifi_download);
							builder.setPositiveButton(R.string.str_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											RecordDownTask.getInstance().Add(bean.getDid(), bean.getRecordIndex());
											notifyDataSetChanged();
										}
									});
							builder.setNegativeButton(R.string.str_cancel, null);
							builder.show();
						}
						else{
							RecordDownTask.getInstance().Add(bean.getDid(), bean.getRecordIndex());
							notifyDataSetChanged();
						}
					}
				});
			}
		}
		else{
			holder.record_info.setVisibility(View.GONE);
			holder.ivPlay.setVisibility(View.GONE);
			holder.ivDown.setVisibility(View.GONE);
		}
		holder.down_info.setVisibility(View.GONE);
		// Uses the same conditions as the download button, so progress shows only on rows that
		// could start a download; the panel is hidden just before this so a recycled row drops
		// another bean's progress.
		if (bean.getHaveLocalVideo() == 0 && bean.getEventType() == 0x0201) {
			RecordDownTask.TaskItem item = RecordDownTask.getInstance().getItem(bean.getDid(), bean.getRecordIndex());
            if (item != null) {
                holder.down_info.setVisibility(View.VISIBLE);
                // Rebinds the item to this holder, replacing any earlier row, so progress reaches
                // the row that shows the bean now.
                item.listener = holder.downListener;
                item.sender = holder;
                holder.down_percent.setText(item.getPercentText());
                holder.down_text.setText(item.getText());
            }
		}

		if (bean.isCanSel()) {
			holder.ivSelect.setVisibility(View.VISIBLE);
			if (bean.isSelected()) {
				holder.ivSelect.setImageResource(R.drawable.sel_hook);
			}
			else{
				holder.ivSelect.setImageResource(R.drawable.selno_hook);
			}
			
			// Changes only the bean and this icon, without a redraw.
			holder.ivSelect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImageView i = (ImageView)v;
					if (bean.isSelected()) {
						bean.setSelected(false);
						i.setImageResource(R.drawable.selno_hook);
					}
					else{
						bean.setSelected(true);
						i.setImageResource(R.drawable.sel_hook);
					}
				}
			});
		}
		else{
			holder.ivSelect.setVisibility(View.GONE);
		}
		
		// downListener compares this bean's device id and record index with a finished item, so
		// the field must name the row's current bean.
		holder.bean = bean;
		return convertView;
	}

	/**
	 * Shows a toast with the stored position; returning false leaves the long press unconsumed, so
	 * other handling still runs.
	 */
	private class MyOnLongListener implements View.OnLongClickListener {

		private int position = 0;

		public MyOnLongListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View arg0) {
			Toast.makeText(context, "position:" + position, Toast.LENGTH_SHORT).show();
			return false;
		}

	}
}
