/*
 * Finds a doorbell device and hands its ID to the app by broadcast. StartSearch() shows a spinner
 * and runs SearchThread, which first runs a network search on the configured port for four
 * seconds. If nothing answers, it scans Wi-Fi up to 20 times for a network whose SSID starts with
 * a configured prefix, joins that network and searches again. The search callback writes _UID and
 * _deviceName, and the last step, on the UI thread, reads _UID to decide whether to broadcast.
 */
package object.p2pipcam.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.CameraSearchInfo;
import com.fendavex.basecamera.ICameraSearchListener;
import com.fendavex.common.WifiUtils;
import com.fendavex.ppcs.PPCSCamera;

import java.util.List;

public class SearchBellUtil 
{

	private enum _Step
	{
		CONNECT_DEV,
		SEARCH_WIFI_DEV,
		SEARCH_AP,
		SEARCH_AP_DEV,
	};

	private Activity _context;
	private WifiUtils _wifiUtils;
	private ProgressDialog progressdlg = null;
	private String _UID = "";
	private String _deviceName = "";
	private String _dev_ssid;
	private String[] wifi_ap_prefixs;
    private int _port;

	/**
	 * Reads the search port from a string resource, where parseInt throws on a non-numeric value,
	 * and sets the camera user on PPCSCamera before any search.
	 */
	public SearchBellUtil(Activity context)
	{
		this._context = context;
		progressdlg = new ProgressDialog(context);
		progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdlg.setMessage(context.getString(R.string.searching_tip));

		_wifiUtils = new WifiUtils(context);

        String cameraUser = Pub.getCameraUser(context);
        String searchPort = context.getString(R.string.search_port);
        this._port = Integer.parseInt(searchPort);

		PPCSCamera.CameraUser = cameraUser;

		wifi_ap_prefixs = context.getResources().getStringArray(R.array.WIFI_AP_PREFIX);
	}

	/**
	 * Returns whether any device replied within a fixed 4-second wait; each reply overwrites _UID
	 * and _deviceName, so the last one wins.
	 */
	private boolean search()
	{
    	PPCSCamera.StartSearch(new ICameraSearchListener()
		{

			@Override
			public void OnSearch(CameraSearchInfo info)
			{
				_UID = info.ID;
				_deviceName = info.deviceName;
			}
    		
    	}, _port);

		try{ Thread.sleep(4000); }catch(InterruptedException e){ e.printStackTrace(); }


    	return !TextUtils.isEmpty(_UID);
	}

	/**
	 * Up to 20 scan rounds, one second apart; in each round a network matching a prefix gets a
	 * connect and a search, and the method returns at the first success.
	 */
	private boolean searchDeviceWifiAP()
	{
		showMessage(_context.getString(R.string.search_device_ap));
		for(int i=0; i<20; i++)
		{
			List<ScanResult> lst = _wifiUtils.Scan();
			for(ScanResult sr : lst)
			{
				for(String prefix : wifi_ap_prefixs)
				{
					if(sr.SSID.startsWith(prefix))
					{
						showMessage(String.format(_context.getString(R.string.connect_device_ap), sr.SSID));
						if(_wifiUtils.Connect(sr.SSID) && search())
							return true;
						// break leaves only the prefix loop, so the next scanned network is still
						// tried.
						break;
					}
				}
			}
			try{ Thread.sleep(1000); }catch(InterruptedException e){ e.printStackTrace(); }
		}

		return false;
	}

	/**
	 * Posts the dialog update to the UI thread, since the search runs on a background thread.
	 */
	private void showMessage(final String msg)
	{
		_context.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				progressdlg.setMessage(msg);
			}
		});
	}

	/**
	 * Starts the search in a background thread; the found device is sent by broadcast to this app.
	 * @return the current UID, which is "" when the search has just started
	 */
	public String StartSearch()
	{
		progressdlg.show();

		_UID = "";

		Thread th = new Thread(new SearchThread());
		th.start();

		return _UID;
	}

	private class SearchThread implements Runnable
	{
		@Override
		public void run()
		{
			// When the network search fails, the search falls back to the device's own access
			// point; the outcome is read from _UID, not from the return value.
			if(!search())
			{
				searchDeviceWifiAP();
			}

			_context.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					progressdlg.dismiss();
					// Broadcasts only when some search set a UID; otherwise the dialog just
					// closes.
					if(!TextUtils.isEmpty(_UID))
					{
						Intent in = new Intent();
						in.setAction("object.ipcam.client.camerainforeceiver");
						// the bell's id and password go to this app's own list only
						in.setPackage(_context.getPackageName());
						in.putExtra("camera_option", 1);
						in.putExtra("camera_name", _context.getString(R.string.main_bell));
						in.putExtra("cameraid", _UID);
						in.putExtra("camera_user", _deviceName);
						in.putExtra("camera_pwd", "admin");
						_context.sendBroadcast(in);
					}
				}
			});
		}
	}

}
