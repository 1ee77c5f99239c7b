/*
 * About screen showing the app version, a looping image carousel and a logout button. onCreate()
 * fills the version label and builds one ImageView per help image for the ViewPager, hiding the
 * pager unless the app name matches a fixed value. Rapid taps on the version open a system
 * settings screen. Logout clears the stored openid and returns to the start screen.
 */
package object.p2pwificam.clientActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;
import com.tencent.connect.auth.QQAuth;

import java.util.Calendar;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	public static QQAuth mQQAuth;
	private static final String LOG_TAG = "AboutActivity";
	private Button outButton;
	private int click_count = 0;

	/**
	 * Time of the last version tap, used to measure the gap between taps.
	 */
	private long lastClickTime = Calendar.getInstance().getTimeInMillis();
	
	private ImageView tips[];
	private int imgIdArray [] = null;
	private ImageView mImageViews [] = null;
	private ViewPager _viewPager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "AboutActivity onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		
		String version = "";
		try {
			// If package info can't be found, the version label stays blank.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		
		TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
		txtVersion.setText(version);
		txtVersion.setOnClickListener(this);
		_viewPager = (ViewPager)findViewById(R.id.pager);
		
		
		String appName = this.getString(com.tutk.IOTC.R.string.app_name);

			imgIdArray = new int []
			{
					R.drawable.help1,
					R.drawable.help5,
					R.drawable.help4,
					R.drawable.help3,
					R.drawable.help2,
			};
			mImageViews = new ImageView[imgIdArray.length];
			for(int i=0; i<mImageViews.length; i++)
			{
				ImageView imageView = new ImageView(this);
				mImageViews[i] = imageView;
				imageView.setBackgroundResource(imgIdArray[i]);
			}
			_viewPager.setAdapter(new MyAdapter());
			// Starts at 5 * 100 = 500, and 500 % 5 = 0, so the first image shows first and there
			// is room to scroll left.
			_viewPager.setCurrentItem(mImageViews.length * 100);
				
			if(appName.compareTo("CamBox") != 0){
				_viewPager.setVisibility(View.GONE);
			}
		
		outButton = (Button)findViewById(R.id.outButton);
		outButton.setOnClickListener(this);
	}

	public class MyAdapter extends PagerAdapter{

		
		@Override
		public int getCount() {
			/**
			 * 使用count = Integer.MAX_VALUE; 的原因是为了能循环滚动轮播
			 */
			return Integer.MAX_VALUE;
		}

		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		
		/**
		 * Positions map onto the views by modulo; for example, position 503 uses image 3.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(mImageViews[position % mImageViews.length]);
		}

		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(mImageViews[position % mImageViews.length], 0);
	        return mImageViews[position % mImageViews.length];
		}
		
		
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.txtVersion:
				long now = Calendar.getInstance().getTimeInMillis();
				// Counts taps under 200 ms apart, and a slower tap resets the count; so the fifth
				// rapid tap brings the count to 4 and opens settings, as does each further rapid
				// tap.
				if(now - lastClickTime < 200){
					click_count++;
				}else{
					click_count = 0;
				}
				lastClickTime = now;
				if(click_count > 3){
				
					Intent in = new Intent(this, SystemSettingActivity.class);
					startActivity(in);
				}
			break;
			case R.id.outButton:
				// Logout writes an empty openid to the private user_info preferences, then opens
				// StartActivity and closes this screen.
				SharedPreferences sharedPreferences = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
    
				editor.putString("openid", "");
				editor.commit();
				
				
				Intent intent = new Intent(this,StartActivity.class);
				startActivity(intent);
				finish();
			break;
		}
	}
}
