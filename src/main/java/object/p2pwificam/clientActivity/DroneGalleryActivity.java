/*
 * Shows a camera's recorded events in a landscape grid, filling it as the camera answers an event
 * search. onCreate takes the camera from DronePlayActivity, starts the search with onGetEvents as
 * the listener and starts StatusThread. Each positive reply adds a bean to the adapter and rearms
 * the shared idle counter, which StatusThread counts down under the activity's lock. The search
 * ends when a reply reports 0 or when the counter runs out. Either way, handler message 1 hides
 * the progress view and, if any events arrived, connects the edit, delete, export and cancel
 * buttons to onEditClick.
 */
package object.p2pwificam.clientActivity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.ICamera;
import com.fendavex.ppcs.PPCSCamera;

import java.util.List;

import object.p2pipcam.adapter.DroneGalleryAdapter;
import object.p2pipcam.bean.EventDetailBean;
import object.p2pipcam.utils.DataBaseHelper;
import object.p2pipcam.utils.RecordDownTask;

public class DroneGalleryActivity extends BaseActivity {

	/**
	 * Null when DronePlayActivity has no camera; then no search runs, the progress view is hidden
	 * and the no-events view stays as laid out.
	 */
	private PPCSCamera _camera = null;
	
	private GridView _gridView = null;
	private DroneGalleryAdapter adapter;
	private DataBaseHelper helper = null;
	private ImageButton back = null;
	
	private View progressView = null;
	private View noView = null;
	
	private Button button_edit = null;
	private Button button_delete = null;
	private Button button_export = null;
	private Button button_cancel = null;
	
	/**
	 * True from the start of the search until handler message 1 ends it; the back button reads it
	 * to decide whether to send one more searchEvents call before leaving.
	 */
	private boolean _get_event = false;
    /**
     * Counts the 500 ms ticks left before the search is treated as finished. The reply listener
     * and StatusThread write it on different threads, so their accesses hold the activity's lock.
     * 10 ticks give about 5 s for the first reply, and 20 give about 10 s after each later one.
     */
    private int  _get_events_idle_count = 0;

    private int event_count = 0;
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 getWindow().setFlags(
	    			WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 getWindow().setFlags(
		            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must run before setContentView, as the framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.drone_gallery);
	    
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

	    _camera = DronePlayActivity.getCamera();
		
		helper = DataBaseHelper.getInstance(this);
		
		back = (ImageButton)findViewById(R.id.back);
		
		_gridView = (GridView)findViewById(R.id.gridview);
		progressView = findViewById(R.id.progressLayout);
		noView = findViewById(R.id.noavailableLayout);

		button_edit = (Button)findViewById(R.id.button_edit);
		button_delete = (Button)findViewById(R.id.button_delete);
		button_export = (Button)findViewById(R.id.button_export);
		button_cancel = (Button)findViewById(R.id.button_cancel);
		
		adapter = new DroneGalleryAdapter(this);

		_gridView.setAdapter(adapter);
		
		_gridView.setOnItemClickListener(new ItemClickListener());
			

		// Hides the no-events view up front; handler message 1 shows it again if the search yields
		// nothing.
		if(null != _camera) {
			
			noView.setVisibility(View.GONE);
			// Arms the countdown before StatusThread starts, so the search ends after about 5 s
			// even if the camera never answers.
			_get_events_idle_count = 10;
			event_count = 0;
			_camera.searchEvents(-100, onGetEvents);//get AlarmInfo
			_get_event = true;
					
		} else {
			progressView.setVisibility(View.GONE);
		}
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// While the search is still marked running, sends one more searchEvents call, with
				// no listener, before the screen closes.
				if(_get_event){
					_camera.searchEvents(-10000, null);
				}
				
				RecordDownTask.getInstance().Clear();
				adapter.Clear();
				finish();
				
			}
		});
		
		// Started after the counter is armed; the loop ends on its own once isFinishing() turns
		// true.
		new StatusThread().start();
		
	}
	
	/**
	 * Counts the idle counter down once every 500 ms until the screen finishes. When the counter
	 * reaches zero, it posts message 1 once. At zero it does nothing until a reply resets the
	 * counter; a reply's reset and the countdown hold the screen's lock.
	 */
	class StatusThread extends Thread{
		public void run(){
			super.run();
			while(!isFinishing()){
				synchronized(DroneGalleryActivity.this){
					if(_get_events_idle_count > 0){

						_get_events_idle_count --;
						if(_get_events_idle_count == 0){
							handler.sendEmptyMessage(1);
						}
					}
				}
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private ICamera.IRespondListener onGetEvents = new ICamera.IRespondListener()  {//接收alarm消息
		@Override
		public void OnRespondResult(final ICamera camera, int CmdId, int nResult) {
			
			// A result of 1 carries one event, read from the camera's shared event fields and
			// eventFilePath at the moment of the reply and copied into a new bean.
			if(nResult == 1){
				EventDetailBean bean = new EventDetailBean();
				bean.setDid(_camera.getID());
				bean.devID = _camera.DevID;
				bean.setEventType(_camera.event.event_type);
				bean.setEventTime(_camera.event.event_time);
				bean.setEndTime(_camera.event.value);
				bean.setRecordIndex(_camera.event.record_index);
				bean.setEventIndex(_camera.event.index);
				bean.setHavePicture(1);
				bean.setPicturePath(_camera.eventFilePath);	
				adapter.Add(bean);
				
				if((++event_count) >= 4){
					event_count = 0;
				}
				// Each event pushes the deadline back to 20 ticks, so the search ends about 10 s
				// after the last event arrives.
				synchronized(DroneGalleryActivity.this){
					_get_events_idle_count = 20;
				}
			}else if(nResult == 0){
				// A result of 0 ends the search at once; zeroing the counter keeps StatusThread
				// from posting message 1 a second time.
				synchronized(DroneGalleryActivity.this){
					_get_events_idle_count = 0;
				}
				handler.sendEmptyMessage(1);
			}
		}
	};
	private final String IMAGE_TYPE = "image/*";
	private final int IMAGE_CODE = 0;
	
	private View.OnClickListener onEditClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.button_edit:
				button_edit.setVisibility(View.GONE);
				button_delete.setVisibility(View.VISIBLE);
				button_export.setVisibility(View.VISIBLE);
				button_cancel.setVisibility(View.VISIBLE);
				adapter.setCanSel(true);
				break;
			case R.id.button_delete:
				{
					// Only a non-empty selection is sent to the camera, but local removal runs
					// either way and the screen returns to browse mode.
					byte[] list = adapter.getSelected();
					if(list.length > 0){
						
						_camera.delEvents(list, null);
					}
					adapter.delSelected();
					
					button_edit.setVisibility(View.VISIBLE);
					button_delete.setVisibility(View.GONE);
					button_export.setVisibility(View.GONE);
					button_cancel.setVisibility(View.GONE);
					adapter.setCanSel(false);
				}
				break;
			case R.id.button_export:
				{
					List<EventDetailBean> beans = adapter.getSelectedBeans();
					button_edit.setVisibility(View.VISIBLE);
					button_delete.setVisibility(View.GONE);
					button_export.setVisibility(View.GONE);
					button_cancel.setVisibility(View.GONE);
					adapter.setCanSel(false);
					int count = 0;
					for(EventDetailBean bean : beans){
						// Events with a record index of 0 or more and no local video are queued
						// for download; the others only have their picture passed to the media
						// scanner, and a null path is skipped.
						if(bean.getRecordIndex()>= 0 && bean.getHaveLocalVideo() == 0){
							RecordDownTask.getInstance().Add(bean.getDid(), bean.getRecordIndex());
							count ++;
						}else{
							String picturePath = bean.getPicturePath();
							if(picturePath != null)
								DroneGalleryActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + picturePath)));
							
						}
					}
					
					// While downloads are queued, the edit button is detached so selection can't
					// restart; the first progress report posts message 10, which reattaches it.
					if(count > 0){
						button_edit.setOnClickListener(null);
						RecordDownTask.getInstance().SetFinishListener(new RecordDownTask.IRecordDownListener() {
							
							@Override
							public void OnProgress(RecordDownTask.TaskItem item) {
								handler.sendEmptyMessage(10);
								
							}
							
						});
					}
				}
				break;
			case R.id.button_cancel:
				button_edit.setVisibility(View.VISIBLE);
				button_delete.setVisibility(View.GONE);
				button_export.setVisibility(View.GONE);
				button_cancel.setVisibility(View.GONE);
				adapter.setCanSel(false);
				break;
			default:
				break;
			}
		}
	}; 

	/**
	 * Created on the activity's main thread, so the reply listener and StatusThread post here
	 * instead of touching views themselves.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what)
			{
			case 1:
				_get_event = false;
				progressView.setVisibility(View.INVISIBLE);
				adapter.notifyDataSetChanged();
				// The buttons get onEditClick only when at least one event arrived; with none,
				// they keep no listeners and the no-events view shows.
				if(adapter.getCount()==0){
					noView.setVisibility(View.VISIBLE);
				}else{
					button_edit.setOnClickListener(onEditClick);
					button_delete.setOnClickListener(onEditClick);
					button_export.setOnClickListener(onEditClick);
					button_cancel.setOnClickListener(onEditClick);
				}
				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;
			case 10:
				button_edit.setOnClickListener(onEditClick);
				break;
			}
			
		}
	};
	
	class ItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}
		
	}

	

}
