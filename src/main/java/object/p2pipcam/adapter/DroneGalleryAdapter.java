/*
 * Binds EventDetailBean items to gallery rows, newest first because Add inserts at the head. A row
 * with a non-negative record index shows its period and opens its local video when one exists; any
 * other row opens its picture in ShowLocalPictureActivity. In selection mode, a tap on the picture
 * or the check mark toggles the bean's selected flag, which getSelected, getSelectedBeans and
 * delSelected read later. A row whose bean has no local video attaches its holder's listener to a
 * matching RecordDownTask item, so download progress redraws the list.
 */
package object.p2pipcam.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.p2pipcam.bean.EventDetailBean;
import object.p2pipcam.utils.RecordDownTask;
import object.p2pwificam.clientActivity.ShowLocalPictureActivity;

public class DroneGalleryAdapter extends BaseAdapter{

	private Activity context ;
    private LayoutInflater inflater; 
	/**
	 * Backing list in display order; index 0 holds the most recently added bean.
	 */
	private List<EventDetailBean> arrayList = new ArrayList<EventDetailBean>();
	
	public DroneGalleryAdapter(Activity context){
		this.context = context;		
        this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Inserts at the head so the newest bean shows first; the list redraws only on a later
	 * notifyDataSetChanged.
	 */
	public void Add(final EventDetailBean bean){
		arrayList.add(0, bean);
	}
	
	/**
	 * Sets the flag on every bean so getView shows or hides the check mark, then redraws.
	 */
	public void setCanSel(boolean can){
		for (EventDetailBean bean : arrayList) {
			bean.setCanSel(can);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Collects the event index of each selected bean in display order, narrowed to a byte, so an
	 * index of 300 arrives as 44; with nothing selected the array is empty.
	 */
	public byte[] getSelected(){
		List<Byte> l = new ArrayList<Byte>();
		for (EventDetailBean bean : arrayList) {
			if (bean.isSelected()) {
				l.add((byte)bean.getEventIndex());
			}
		}
		byte[] result = new byte[l.size()];
		for (int i = 0; i < l.size(); i++) {
			result[i] = l.get(i);
		}		
		return result;
	}
	
	/**
	 * Returns a new list, so changing it does not touch the adapter's own list.
	 */
	public List<EventDetailBean> getSelectedBeans(){
		List<EventDetailBean> beans = new ArrayList<EventDetailBean>();
		for (EventDetailBean bean : arrayList) {
			if (bean.isSelected()) {
				beans.add(bean);
			}
		}
		return beans;
	}
	
	/**
	 * Gathers first and removes afterwards, because removing inside the for-each loop would throw
	 * ConcurrentModificationException; like Add, it does not redraw.
	 */
	public void delSelected() {
		List<EventDetailBean> beans = new ArrayList<EventDetailBean>();
		for (EventDetailBean bean : arrayList) {
			if (bean.isSelected()) {
				beans.add(bean);
			}
		}
		for (EventDetailBean bean : beans) {
			arrayList.remove(bean);
		}
	}
	
	public void Clear(){
		arrayList.clear();
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Caches a row's views and the bean it shows now; getView reassigns bean on every bind, and
	 * downListener reads it to decide whether a finished download belongs to this row.
	 */
	private class ViewHolder{
		ImageView ivPicture;
		View record_info;
		TextView record_period;
		ImageView ivSelect;
		EventDetailBean bean;
		View down_info;
		ImageView down_sign;
		TextView down_text;
		TextView down_percent;
		/**
		 * The views are touched only inside runOnUiThread. A download counts as done only when
		 * down_size equals total_size and the total is positive. That marks the holder's current
		 * bean as having a local video when it is the downloaded one; a recycled row's bean is left
		 * alone (the downloaded one finds its copy in RecordTable).
		 */
		RecordDownTask.IRecordDownListener downListener = new RecordDownTask.IRecordDownListener() {
			
			@Override
			public void OnProgress(final RecordDownTask.TaskItem item) {
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (item.total_size == item.down_size) {
							if (item.total_size > 0) {
								ViewHolder holder = (ViewHolder)item.sender;
								if (ViewHolder.this.bean.getDid().equals(item.strID)
										&& ViewHolder.this.bean.getRecordIndex() == item.recordIndex)
									ViewHolder.this.bean.setHaveLocalVideo(1);
								holder.down_info.setVisibility(View.GONE);
							}
						}
						// Redraws on every progress report, so getView refreshes the percent and
						// status text from the task item.
						notifyDataSetChanged();
					}
				});
			}
		};
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row reuses the holder stored in its tag instead of looking up its views
		// again.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.drone_gallery_item, null);
			holder = new ViewHolder();
			
			holder.ivPicture = (ImageView) convertView.findViewById(R.id.ItemImage);
			holder.record_info = convertView.findViewById(R.id.record_info);
			holder.record_period = (TextView) convertView.findViewById(R.id.record_period);
			holder.ivSelect = (ImageView) convertView.findViewById(R.id.select);
			holder.down_info= convertView.findViewById(R.id.down_info);
			holder.down_sign= (ImageView) convertView.findViewById(R.id.record_down_sign);
			holder.down_text= (TextView) convertView.findViewById(R.id.down_info_text);
			holder.down_percent= (TextView) convertView.findViewById(R.id.down_info_percent);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final EventDetailBean bean = arrayList.get(position);
		holder.bean = bean;
		// Tagged so the selection-mode click listener can reach this row's check mark from the
		// clicked view.
		holder.ivPicture.setTag(holder);
		
		Bitmap bmp = bean.getBitmap(0.2f);
		if (bmp != null) {		
			holder.ivPicture.setVisibility(View.VISIBLE);
			holder.ivPicture.setImageBitmap(bmp);			
		}		
		else {
			// clears the picture a recycled row still shows
			holder.ivPicture.setImageBitmap(null);
		}
		// A non-negative record index marks a recording; a negative one marks a picture-only
		// event.
		if (bean.getRecordIndex() >= 0) {
			holder.record_info.setVisibility(View.VISIBLE);
			holder.record_period.setText(bean.getPeriodText());			
			if (bean.getHaveLocalVideo() == 1) {
				holder.down_sign.setImageResource(R.drawable.record_local);
				holder.record_period.setTextColor(Color.WHITE);
				// Opens the local file through an ACTION_VIEW intent typed video/avi, so the
				// system picks the player.
				holder.ivPicture.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						String bpath = bean.getVideoPath();
						Intent it = new Intent(Intent.ACTION_VIEW);   
						Uri uri = Uri.parse(bpath);   
						it.setDataAndType(uri, "video/avi");   
						context.startActivity(it);
						
			        }
				});
			}
			else{
				holder.down_sign.setImageResource(R.drawable.record_log);
				holder.record_period.setTextColor(Color.GRAY);
				// no local copy to open: a recycled row drops its old tap
				holder.ivPicture.setOnClickListener(null);
				
			}

		}else{
			holder.record_info.setVisibility(View.GONE);
			// Builds a one-entry list of maps with path, status and time keys and opens the viewer
			// at position 0.
			holder.ivPicture.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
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
			});
		}
		
		// Toggles only the bean and this icon, without a redraw, so other rows keep their state.
		holder.ivSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageView selectView = (ImageView)v;
				if (bean.isSelected()) {
					bean.setSelected(false);
					selectView.setImageResource(R.drawable.selno_hook);
				}
				else{
					bean.setSelected(true);
					selectView.setImageResource(R.drawable.sel_hook);
				}
			}
		});
		
		// Placed after the listeners above so that, in selection mode, a picture tap toggles
		// selection instead of opening media.
		if (bean.isCanSel()) {
			holder.ivSelect.setVisibility(View.VISIBLE);
			if (bean.isSelected()) {
				holder.ivSelect.setImageResource(R.drawable.sel_hook);
			}
			else{
				holder.ivSelect.setImageResource(R.drawable.selno_hook);
			}
			
			holder.ivPicture.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					ViewHolder h = (ViewHolder) view.getTag();
					if (bean.isSelected()) {
						bean.setSelected(false);
						h.ivSelect.setImageResource(R.drawable.selno_hook);
					}
					else{
						bean.setSelected(true);
						h.ivSelect.setImageResource(R.drawable.sel_hook);
					}
		        }
			});
			
		}
		else{
			holder.ivSelect.setVisibility(View.GONE);
		}
		
		// Hidden first so a recycled row never keeps another bean's progress; shown again only
		// when RecordDownTask holds an item for this bean's device id and record index.
		holder.down_info.setVisibility(View.GONE);
		if (bean.getHaveLocalVideo() == 0) {
			RecordDownTask.TaskItem item = RecordDownTask.getInstance().getItem(bean.getDid(), bean.getRecordIndex());
            if (item != null) {
                holder.down_info.setVisibility(View.VISIBLE);
                // Points the item at this holder, replacing any earlier one, so only the row bound
                // last to the download receives its progress.
                item.listener = holder.downListener;
                item.sender = holder;
                holder.down_percent.setText(item.getPercentText());
                holder.down_text.setText(item.getText());
            }
		}
		return convertView;
	}
}
