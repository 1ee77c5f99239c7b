/*
 * Moves a camera from its own hotspot onto a home Wi-Fi network. The user scans for networks
 * (hotspots whose SSID contains "IPC-AP" are left out), picks one and enters its password. The
 * configure button then chains worker threads and Handlers: join the home network, join the camera
 * hotspot, find the camera by native search, send it the network settings over HTTP, rejoin the
 * home network, then broadcast the camera's details and close. Each stage posts an empty message
 * to the next stage's Handler. The stages share wifi_name, wifi_pwd, devDID, devCamName and the
 * one progress dialog, which every failure path dismisses.
 */
package object.p2pwificam.clientActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.EvcamStart.R;
import com.fendavex.common.EVIPCam;
import com.fendavex.common.EV_NetInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import object.p2pipcam.adapter.SearchListAdapter;
import object.p2pipcam.adapter.WifiScanListAdapter;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.MyWifiUtils;

public class SettingAPWifiActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener, BridgeService.AddCameraInterface
{
	private String LOG_TAG = "SettingWifiActivity";
	private PopupWindow popupWindow;
	private MyWifiUtils localWifiUtils;
	/**
	 * Raw results of the latest scan in getWifiInfo, turned into SSID strings for the list.
	 */
	private List<ScanResult> wifiResultList;
	private WifiScanListAdapter mAdapter;
	private boolean changeWifiFlag = false;

	private ImageView imgDropDown;
	private Button btnOk;
	private Button btnCancel;
	private CheckBox cbxShowPwd;
	private ListView mListView;

	private TextView tvName;
	private TextView tvPrompt;
	private TextView tvSafe;
	private TextView tvSignal;
	private EditText editPwd;
	private Button btnManager;
	private Button btnConfiguration;
	private View pwdView;
	private View signalView;
	private EditText editText_wifi_chanal;
    private Timer mTimerTimeOut;
	private boolean successFlag = false;
	private final int END = 1;
	private final int WIFIPARAMS = 1;
	private final int SCANPARAMS = 2;
	private final int OVER = 3;
	private final int TIMEOUT = 4;
	private int CAMERAPARAM = -1;
	private final int NO = 0;
	private final int WEP = 1;
	private final int WPA_PSK_AES = 2;
	private final int WPA_PSK_TKIP = 3; 
	private final int WPA2_PSK_AES = 4;
	private final int WPA2_PSK_TKIP = 5;
	/**
	 * Captured on the main thread when configuration starts and read later by every background
	 * stage, so editing the fields mid-run does not change them.
	 */
	String wifi_name, wifi_pwd;
	private ThreadConfig _thread;
	private boolean isTimerOver = false;
	/**
	 * Written by callBackSearchResultData and cleared by devhandler before each search; being
	 * static, they are shared across instances of this screen.
	 */
	static String devDID= null;
	static String devCamName= null;
	/**
	 * SSID of the camera's own hotspot, joined with an empty password in getDevInfo and shown in
	 * tvName until the user picks a network.
	 */
	private String devAPDID;
	private int result;
	/**
	 * 65535 means the caller sent no option; done() maps it to 1 before broadcasting.
	 */
	private int option = 65535;
	private String strOldDID = "";
	private ProgressDialog progressdlg = null;
	/**
	 * Backing list of the ArrayAdapter built in onClick; onItemClick indexes it by list position,
	 * so its order must match what the list shows.
	 */
	private List<String> wifiListString = new ArrayList<String>();
	private SearchListAdapter listAdapterSearch = null;
	private int CameraType = 1;
	private String cameraName;
	private static final int INITTIMEOUT = 10000;

	@Override
	protected void onPause()
	{
		this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before findView, which writes devAPDID into tvName.
		getDataFromOther();
		// Android accepts window features only before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.settingwifi);
		option = getIntent().getIntExtra("camera_option",65535);
		progressdlg = new ProgressDialog(this);
		progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		localWifiUtils = new MyWifiUtils(this);
		listAdapterSearch = new SearchListAdapter(this);
		// Views must be looked up before setListener attaches handlers to them.
		findView();
		setListener();

	}

	/* 获取由其他Activity传来的数据 */
	private void getDataFromOther()
	{
		Intent intent = this.getIntent();
		devAPDID = intent.getStringExtra("cameraid");
		cameraName = intent.getStringExtra("camera_name");
	}

	private void setListener()
	{
		imgDropDown.setOnClickListener(this);
		btnManager.setOnClickListener(this);
		btnConfiguration.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		cbxShowPwd.setOnCheckedChangeListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void findView()
	{
		imgDropDown = (ImageView) findViewById(R.id.wifi_img_drop);
		btnOk = (Button) findViewById(R.id.wifi_ok);
		btnCancel = (Button) findViewById(R.id.wifi_cancel);
		cbxShowPwd = (CheckBox) findViewById(R.id.wifi_cbox_show_pwd);
		mListView = (ListView) findViewById(R.id.wifi_listview);

		tvName = (TextView) findViewById(R.id.wifi_tv_name);
		tvPrompt = (TextView) findViewById(R.id.wifi_tv_prompt);
		tvSafe = (TextView) findViewById(R.id.wifi_tv_safe);
		tvSignal = (TextView) findViewById(R.id.wifi_tv_sigal);
		editPwd = (EditText) findViewById(R.id.wifi_edit_pwd);
		btnManager = (Button) findViewById(R.id.wifi_btn_manger);
		btnConfiguration = (Button) findViewById(R.id.wifi_btn_configuration);
		btnConfiguration.setVisibility(View.VISIBLE);
		pwdView = findViewById(R.id.wifi_pwd_view);
		signalView = findViewById(R.id.wifi_sigalview);
		editText_wifi_chanal = (EditText) findViewById(R.id.wifi_chanal);
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.top);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.top_bg);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable.setDither(true);

		LinearLayout safeView = (LinearLayout) findViewById(R.id.wifi_safe_view);
		safeView.setVisibility(View.GONE);
		
		// Until a network is chosen, tvName holds the hotspot id, and the configure button reads
		// wifi_name from tvName.
		tvName.setText(	devAPDID);
		tvPrompt.setText("设备热点");
	}

	/**
	 * Sums the measured height of every row plus the dividers between rows, then doubles it; e.g.
	 * 3 rows of 40 px with 2 px dividers give 2*2+120 = 124, set as 248. It only acts after an
	 * adapter is set.
	 */
	public void setListViewHeight()
	{
		ListAdapter adapter = mListView.getAdapter();

		if (null != adapter)
		{
			int totalHeight = 0;
			int len = adapter.getCount();
			for (int i = 0; i < len; i++)
			{
				View listItem = adapter.getView(i, null, mListView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = mListView.getLayoutParams();
			params.height = (mListView.getDividerHeight() * (adapter.getCount() - 1)) + totalHeight;
			params.height *= 2;
			mListView.setLayoutParams(params);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.wifi_cancel:
			this.finish();
			this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;

		case R.id.wifi_ok:
			// OK only asks whether to leave; it does not start configuration.
			showSureDialogPlay(this);
			break;

		case R.id.wifi_btn_manger:
			editPwd.setText("");
			pwdView.setVisibility(View.GONE);
			// The scan waits for Wi-Fi and its results, so it runs off the UI thread; the list is
			// hidden while its data changes.
			mListView.setVisibility(View.GONE);
			new Thread(new Runnable() {
				public void run() {
					getWifiInfo();
					runOnUiThread(new Runnable() {
						public void run() {
							// The adapter wraps wifiListString itself, so the rows follow that
							// list's current contents.
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(SettingAPWifiActivity.this,
									android.R.layout.simple_expandable_list_item_1, wifiListString);
							mListView.setAdapter(adapter);
							mListView.setVisibility(View.VISIBLE);
							mListView.setBackgroundColor(Color.GRAY);
							// Runs after setAdapter, because setListViewHeight does nothing while
							// the adapter is null.
							setListViewHeight();
						}
					});
				}
			}).start();
			break;

		case R.id.wifi_btn_configuration:
			// Replaces the dialog from onCreate; later stages dismiss whichever dialog this field
			// holds when they finish.
			progressdlg = new ProgressDialog(this);
			progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			progressdlg.setMessage("正在配置，请勿操作！");
			progressdlg.setCancelable(false);
			progressdlg.show();
			wifi_name = tvName.getText().toString();
			wifi_pwd = editPwd.getText().toString();
			Log.v("strDIDtag","wifi_pwd.length():" +wifi_pwd.length() );
			// Passwords shorter than 8 characters are rejected before the phone's network is
			// touched, matching the WPA passphrase minimum.
			if(wifi_pwd.length() >=8){
			    new Thread(new Runnable(){
				 @Override
				 public void run(){
				 Log.v("strDIDtag","wifi_name:----" + wifi_name);
				  // The first attempt gets 5 s to settle before the connection check.
				  MyWifiUtils.connectToWifiAP(wifi_name,wifi_pwd);	    
				  try {
					 Thread.sleep(5000);
				   } catch (InterruptedException e) {
					 e.printStackTrace();
			       }
				  // The loop reconnects at most twice: count becomes 1 and 2 with a reconnect and
				  // 3 s wait each, then 3 breaks.
				  int count = 0;
				  while(!getWifiType()){
				   Log.v("strDIDtag","getWifiType():----" + getWifiType() + count);
				   count ++;
				   if(count > 2) break;
				  MyWifiUtils.connectToWifiAP(wifi_name, wifi_pwd);
				  try {
					 Thread.sleep(3000);
				  } catch (InterruptedException e) {
                     e.printStackTrace();
				 }
			  }
			  try {
				 Thread.sleep(2000);
			  } catch (InterruptedException e) {
				  e.printStackTrace();
			  }
			  // Sent whatever the loop's outcome; wifihandler re-checks the connection on the main
			  // thread.
			  wifihandler.sendEmptyMessage(0);
			}}).start();
			} else {
				progressdlg.dismiss();
				showToast("密码不能小于8位");
			}
			break;
		}
	}

	public void showSureDialogPlay(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确定退出当前操作？");
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
				SettingAPWifiActivity.this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret;
		// Back is always consumed with a toast, so the confirm dialog and the cancel button are
		// the ways out.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.v("strDIDtag","KEYCODE_BACK");
			 showToast("正在进行一键配置！");
			 ret = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			Log.v("strDIDtag","MENU");

			ret = super.onKeyDown(keyCode, event);
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/* 搜索到设备后向第一个设备下发一次WiFi配置; the search ends with the screen */
	private void doConfig()
	{
		ArrayList<EV_NetInfo> list = null;
		while (!isFinishing())
		{
			try
			{
				Thread.sleep(2000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			list = EVIPCam.Search(1000);
			if (list != null && list.size() > 0)
			{
				// Only the first device found is configured; any others are ignored.
				config_wifi(list.get(0));
				break;
			}
		}
	}

	private void config_wifi(EV_NetInfo netinfo)
	{
		// Opening and closing the stream sends the GET; the response body is never read and
		// failures are only logged.
		Log.v("strDIDtag","wifi_name:"+wifi_name + "info.IP:" + netinfo.IP);
		String template = "http://%s/cgi-bin/setwifiattr.cgi?cmd=setwifiattr" + "&-wktype=%d&-wepid=0&-enable=1&-ssid=%s"
				+ "&-key=%s&";
		URL u = null;
		try
		{
			// Both values are percent-encoded; the security type parameter is always 3, whatever
			// the chosen network uses.
			String url = String.format(template, netinfo.IP, 3, encodeQueryValue(wifi_name), encodeQueryValue(wifi_pwd));
			u = new URL(url);
			u.openStream().close();
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Null becomes empty. URLEncoder turns a space into "+" and a literal plus into "%2B", so the
	 * replace only touches spaces: "My Net" becomes "My%20Net".
	 */
	private static String encodeQueryValue(String value) throws UnsupportedEncodingException
	{
		return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
	}

	/**
	 * True when any Wi-Fi network is connected; it does not tell which SSID, so hotspot and home
	 * network look the same here.
	 */
	public boolean getWifiType()
	{
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi.isConnected();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position indexes wifiListString, which the adapter wraps, so the row and the name
		// agree.
		tvName.setText(wifiListString.get(position));
		tvPrompt.setText(getResources().getString(R.string.wifi_not_connected));
		pwdView.setVisibility(View.VISIBLE);
		editPwd.setText("");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Checked shows the password as plain text; unchecked masks it.
		if (isChecked)
			editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		else
			editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	/**
	 * Runs on a worker thread: clears the list, turns Wi-Fi on, starts a scan, waits for the
	 * enabled state and then 3 s for results before filling wifiListString.
	 */
	public void getWifiInfo()
	{
		wifiListString.clear();
		localWifiUtils.WifiOpen();
		localWifiUtils.WifiStartScan();

		// Spins without sleeping, logging every read, until the adapter reports enabled.
		while (localWifiUtils.WifiCheckState() != WifiManager.WIFI_STATE_ENABLED)
		{
			Log.i("WifiState", String.valueOf(localWifiUtils.WifiCheckState()));
		}
		try
		{
			Thread.sleep(3000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		wifiResultList = localWifiUtils.getScanResults();
		localWifiUtils.getConfiguration();
		if (wifiListString != null)
		{
			Log.i("WIFIButtonListener", "dataChange");
			scanResultToString(wifiResultList, wifiListString);
		}
	}

	/**
	 * Appends in scan order, keeping duplicate SSIDs, so callers clear the target list first.
	 */
	public void scanResultToString(List<ScanResult> listScan, List<String> listStr)
	{
		for (int i = 0; i < listScan.size(); i++)
		{
			ScanResult scan;
			scan = listScan.get(i);
			String str = scan.SSID;
			if (!str.contains("IPC-AP"))
			{
				listStr.add(str);
			}
		}
	}

	/**
	 * Runs on the main thread; any Wi-Fi connection counts as joining the chosen network.
	 */
	Handler wifihandler = new Handler()
	{@Override
		public void handleMessage(Message msg)
		{
	
			if(getWifiType()){
				getDevInfo();
			}
			else {
				progressdlg.dismiss();
				// Clearing mThread ends the refresh loop in mRunnable.
				mThread = null;
				Toast.makeText(SettingAPWifiActivity.this, "wifi连接错误，请重新输入密码！", Toast.LENGTH_SHORT).show();
            }
		}};

	/**
	 * Switches the phone to the camera's hotspot as an open network and, on success, starts the
	 * device search through devhandler.
	 */
	public void getDevInfo()
    {
		new Thread(new Runnable(){
		public void run() {
		// Read before the switch, so the retry loop below runs only if the phone had no Wi-Fi
		// connection at that moment.
		boolean ISwifi  = getWifiType();
		int iscount = 0;
		MyWifiUtils.connectToWifi(devAPDID, "");
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
				// Up to 11 more attempts, 2 s apart, before giving up.
				while (ISwifi!=true) {
					iscount++;
					Log.v("strDIDtag","strDID:----" + devDID);
					MyWifiUtils.connectToWifi(devAPDID, "");
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ISwifi  = getWifiType();
					if(iscount > 10) break;
					Log.v("strDIDtag","getWifiType:====" + ISwifi);
				}
		
		Log.v("strDIDtag","devCamName1:----" + devCamName + "devDID:-----" + devDID);
		if (ISwifi == true)
		{
		    devhandler.sendEmptyMessage(0);
        }
		else {
			progressdlg.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(SettingAPWifiActivity.this, "wifi连接错误，请重新输入密码！", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}}).start();
	}
	private Thread mThread;
	/**
	 * Final stage: a worker waits 10 rounds of 3 s (the check at count 11 breaks before an 11th
	 * sleep), then closes the dialog, removes the hotspot entry and finishes through done().
	 */
	Handler donehandler = new Handler()
	{@Override
		public void handleMessage(Message msg)
		{
	    new Thread(new Runnable(){
		public void run() {
		int count = 0;
		while (true) 
		    {	
			Log.v("strDIDtag","getWifiType():----" + getWifiType() + count);
			count ++;
			if(count > 10){
				handler.sendEmptyMessage(0);
				// Passes the name and hotspot id this screen was opened with.
				IpcamClientActivity.delAP(cameraName,devAPDID);
				done();
					break;
				}
			try {
	            	Thread.sleep(3000);
	            } 
			catch (InterruptedException e) {
	            	e.printStackTrace();
	            }
		   }}}).start();
		}};
		
	/**
	 * Dismisses the dialog on the main thread for the worker in donehandler.
	 */
	Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				mThread = null;
				progressdlg.dismiss();
			}
		};
   
    /**
     * Runs once the phone is on the hotspot and looks for the camera by native search.
     */
    Handler devhandler = new Handler()
    {@Override
	public void handleMessage(Message msg)
	{
		    new Thread(new Runnable(){
			 public void run() {
				
			 boolean isdev = true;
			 // Cleared so that a result from an earlier run cannot end this search.
			 devCamName= null;
			 devDID= null;
                int iscount = 0;
                String searchPort = getString(R.string.search_port); 
                // The search port comes from a string resource; a non-numeric value would make
                // parseInt throw on this thread.
                int port = Integer.parseInt(searchPort);
        		String cameraUser = getSharedPreferences("camera_info", MODE_PRIVATE).getString("camera_user", "admin");
                // Each round searches for 2 s, then stops. The loop ends when the callback has set
                // devDID or after 12 rounds (iscount 0 to 11).
                while (isdev) {
                    NativeCaller.StartSearch(port,cameraUser);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.v("strDIDtag","devCamName:1" + devCamName +"devDID:" + devDID);
                    	NativeCaller.StopSearch();
                    	if(iscount > 10){
                    	isdev = false;
                    }
                    iscount ++;
                    if(devDID != null){
                    	isdev = false;
                    }
                }
                // A found device goes on to configuration; otherwise dishandler reports the
                // failure.
                if(devDID != null){
                    listhandler.sendEmptyMessage(0);
                }else{
                	dishandler.sendEmptyMessage(0);
                }  
            }}).start();   
  }};
    
   Handler dishandler = new Handler()
   {@Override
		public void handleMessage(Message msg)
		{
		// Only message 0, the one devhandler sends, shows the error.
		switch(msg.what)
	    {
	    case 0: 
	    progressdlg.dismiss();
	    Toast.makeText(SettingAPWifiActivity.this , "设备连接错误，请重新连接！", Toast.LENGTH_SHORT).show();  	   
		break; 
		default:
		break;
	   }
   }};
    
   /**
    * Starts the HTTP configuration while the phone is still on the hotspot, then moves the phone
    * back to the home network.
    */
   Handler listhandler = new Handler()
   {@Override
	public void handleMessage(Message msg)
	{   new Thread(new Runnable(){
		 public void run(){
		if ( devDID != null) {
			_thread=new ThreadConfig();  
			_thread.start();
			try {
	            	// doConfig sleeps 2 s and then searches for up to 1 s, so this 3 s wait
	            	// roughly covers it before the phone leaves the hotspot.
	            	Thread.sleep(3000);
	            } 
			catch (InterruptedException e) {
	            	e.printStackTrace();
	            }
			MyWifiUtils.connectToWifiAP(wifi_name, wifi_pwd);	 
		    // Read right after the connect call; because getWifiType only checks for a Wi-Fi
		    // connection, a phone still on the hotspot counts as connected.
		    boolean ISwifi  = getWifiType();
			int iscount = 0;
			while (ISwifi!=true) {
				iscount++;
				Log.v("strDIDtag","strDID:----" + wifi_name);
				MyWifiUtils.connectToWifiAP(wifi_name, wifi_pwd);
				try {
                     Thread.sleep(3000);	     
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				 ISwifi  = getWifiType();
		     Log.v("strDIDtag","getWifiType:====" + ISwifi);
		     // At most 6 reconnect attempts, 3 s apart.
		     if(iscount > 5){
		    	   break;
		       }
			}
	    		  if(ISwifi == true){
	  		    	donehandler.sendEmptyMessage(0);
	  		    	}
	  		      else {
	  			    progressdlg.dismiss();
	  				runOnUiThread(new Runnable() {
	  					public void run() {
	  						Toast.makeText(SettingAPWifiActivity.this, "wifi连接错误，请重新输入密码！", Toast.LENGTH_SHORT).show();
	  					}
	  				});
	  			 }
	     }else{
    	progressdlg.dismiss();
    	runOnUiThread(new Runnable() {
    		public void run() {
    			Toast.makeText(SettingAPWifiActivity.this , "设备连接错误！", Toast.LENGTH_SHORT).show();
    		}
    	});
    }
	 }}).start();
	 }
};
    
    /**
     * Runs doConfig off the main thread so the search and HTTP request do not block the UI.
     */
    class ThreadConfig extends Thread
    {
        @Override
        public void run()
        {
        	super.run();
        	doConfig();
        }
    }
    
    /**
     * Builds the broadcast that reports the configured camera, using the name and id captured by
     * the search callback, then closes the screen.
     */
    private void done(){
        Intent in = new Intent();
		String strDevName = devCamName;
		String strUser = "admin";
		String strPwd = "888888";
		String strDID = devDID;
		Log.v("strDIDtag","devCamName---:" + strDevName +"devDID----:" + strDID+"strUser:" + strUser);
		// An empty name or id only shows a toast; nothing is broadcast and the screen stays open.
		if (strDevName.length() == 0)
		{
			showToast(R.string.input_camera_name);
		}
		else if (strDID.length() == 0)
		{
			showToast(R.string.input_camera_id);
		}
		else if (strUser.length() == 0)
		{
			showToast(R.string.input_camera_user);
		}
		else
		{
			in.setAction("object.ipcam.client.camerainforeceiver");
			// After this mapping option is never 65535, so camera_old_id is always added.
			if(option==65535)
				option = 1;
			in.putExtra("camera_option", option);
			if(option != 65535){
				in.putExtra("camera_old_id",strOldDID);
				}
			in.putExtra("camera_name", strDevName);
			in.putExtra("cameraid", strDID);
			in.putExtra("camera_user", strUser);
			in.putExtra("camera_pwd", strPwd);
			in.putExtra("camera_type", CameraType);
			in.putExtra("cameraName", cameraName);
			in.putExtra("devAPDID", devAPDID);
			sendBroadcast(in);
			finish();
		}    	
    }
    
	/**
	 * Search callback used during devhandler's native search; each result overwrites the statics,
	 * so the last device reported wins, and devhandler polls devDID to see it.
	 */
	@Override
	public void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID,
			String strIpAddr, int port)
	{
	    devCamName= strName;
	    devDID= strDeviceID;
	    Log.v("strDIDtag","AP");
	    // The adapter's return value is ignored; the statics above are what the search stages
	    // read.
	    if(!listAdapterSearch.AddCamera(strMac, strName, strDeviceID))
		{
		}
	}
 
	 public Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

			// 17 is the refresh code posted by mRunnable.
			case 17:

				refresh();

				break;
			}
		}

	};

	/**
	 * Re-shows the dialog with a new message each time; calling show on a visible dialog keeps it
	 * up.
	 */
	private void refresh()
	{
		Log.v("strDIDtag","qq");
		progressdlg.setMessage("正在配置，请等待！");
		progressdlg.setCancelable(false);
		progressdlg.show();
	}
      
   public Runnable mRunnable = new Runnable(){
   public void run() {
	  
		// mThread 不为空时每秒通知界面刷新
		while (mThread != null) {
			try {
				// Each pass sleeps before posting, so at most one more refresh follows after
				// mThread becomes null.
				Thread.sleep(1000);
				mHandler.sendEmptyMessage(17);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
};
	
	
}
