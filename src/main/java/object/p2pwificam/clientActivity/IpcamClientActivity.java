/*
 * Drives the main camera-list screen: it loads saved cameras from the database into a list adapter
 * and the shared CameraList, starts their connections on worker threads, and shows status, type
 * and snapshot callbacks in the list. Native and camera callbacks arrive off the main thread and
 * are packed into Messages for PPPPMsgHandler or ParamHandler, so adapter changes land on the main
 * thread. A broadcast receiver registered in onStart applies add, modify and parameter-update
 * requests sent as intents, and keeps the database, both adapters and the running camera objects
 * in step, rebroadcasting each change. Tapping a row restarts an offline camera or opens playback
 * for one whose status is 2. Rows named APMODEIPCAM instead join the camera's own Wi-Fi, run a LAN
 * search and open playback with what was found. Alarm callbacks become system notifications and
 * alarm-log rows, but only for ids found in the database.
 */
package object.p2pwificam.clientActivity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;
import com.fendavex.basecamera.BaseCamera;
import com.fendavex.basecamera.ICamera;
import com.fendavex.basecamera.ICameraParamListener;
import com.fendavex.camera.CameraList;
import com.fendavex.ppcs.PPCSCamera;
import com.fendavex.tutk.TUTKCamera;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import object.p2pipcam.adapter.CameraEditAdapter;
import object.p2pipcam.adapter.CameraListAdapter;
import object.p2pipcam.adapter.SearchListAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.DataBaseHelper;
import object.p2pipcam.utils.MyWifiUtils;
import object.p2pipcam.utils.Pub;
import object.p2pipcam.utils.SearchBellUtil;
import object.p2pwificam.clientActivity.BridgeService.AddCameraInterface;
import object.p2pwificam.clientActivity.BridgeService.IpcamClientInterface;

/**
 * Implements the click, item-click and two BridgeService callback interfaces itself; onCreate
 * registers this instance with BridgeService, so search and status callbacks come back into the
 * methods below.
 */
public class IpcamClientActivity extends BaseActivity implements OnClickListener,
        IpcamClientInterface, OnItemClickListener, AddCameraInterface {
    private static final String TAG = "IpcamClientActivity";
    /**
     * Static so that static delAP and the worker threads can reach it. The handlers and callbacks
     * use it without a null check, so they rely on onCreate having assigned it before any message
     * arrives.
     */
    private static CameraListAdapter listAdapter = null;
    private static int cameraStatus;
    private CameraList listCamera;

    /**
     * Used as a Message.what value in PPPPMsgHandler, kept apart from the 0 and 1 that
     * BSMsgNotifyData forwards as status and type messages.
     */
    private final int SNAPSHOT = 200;
    /**
     * Bundle keys shared by every producer of handler messages (BSMsgNotifyData, ParamListener,
     * the local listener in initCameraList) and by both handlers that read them back.
     */
    private static final String STR_DID = "did";
    private static final String STR_MSG_PARAM = "msgparam";
    private CameraInfoReceiver receiver = null;
    private DataBaseHelper helper = null;
    /**
     * Chooses which adapter sits on the ListView and how onItemClick reads a tap: true means rows
     * are editAdapter items that open the modify screen.
     */
    private boolean isEdited = false;
    private ListView cameraListView = null;
    private ListView wifiListView = null;
    private Button btnEdit;
    private ImageButton imageButtonRefresh;
    private ImageView imgConfig;
    private Button btnSelectAll;
    private Button btnSelectReverse;
    private Button btnDelCamera;
    private LinearLayout delBottomLayout;
    private CameraEditAdapter editAdapter;
    private MyWifiUtils localWifiUtils;
    private List<ScanResult> wifiResultList;
    private ProgressBar progressBar;
    private View addCameraListHeader;
    private int timeTag = 0;
    private int timeOne = 0, timeTwo = 0;
    private NotificationManager ntfManager;
    private SharedPreferences preference;
    private NotificationManager mCustomMgr;
    private Notification mNotify2;
    /**
     * Restart budget for bell builds: the header click sets it to 3, and each status 5 or 8 for a
     * bell spends one restart, so one search allows at most three automatic restarts (3, 2, 1,
     * then further failures are ignored).
     */
    private int _add_bell_reconnect = 0;

    private List<String> wifiListString = new ArrayList<String>();
    private SearchListAdapter listAdapterSearch = null;
    /**
     * Fixed credentials that getDevInfo uses for the AP-mode connection and passes on to
     * PlayActivity; they are never read from the bean or the database.
     */
    private String strcamUser = "admin";
    private String strPwd = "888888";
    /**
     * Filled by callBackSearchResultData during getDevInfo's two-second search window and read
     * right after StopSearch. A null DID at that point means no device answered. Both are cleared
     * once playback is launched, so a stale result does not carry over into the next AP-mode tap.
     */
    static String strDID = null;
    static String strCamName = null;
    /**
     * Created in onCreate and shown by onItemClick for AP-mode rows. It is closed either by
     * getDevInfo itself on success or by handler messages 0 and 1 on failure, so every path out of
     * getDevInfo has to end in one of those.
     */
    private ProgressDialog progressdlg = null;
    /**
     * Created while the activity is being constructed on the main thread, so its messages run
     * there. It receives status (what 0), p2p type (what 1) and SNAPSHOT refresh messages.
     */
    private Handler PPPPMsgHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            Bundle bd = msg.getData();
            // Messages sent with sendEmptyMessage(SNAPSHOT) carry an empty bundle, so msgParam
            // reads 0 and did reads null. That is harmless because the SNAPSHOT case only
            // refreshes the list.
            final int msgParam = bd.getInt(STR_MSG_PARAM);
            final int msgType = msg.what;
            final String did = bd.getString(STR_DID);

            switch (msgType) {
                case 0: {
                    // Every status report is rebroadcast before any filtering, so other screens
                    // hear it even when the adapter already held that status.
                    Intent intent = new Intent("camera_status_change");
                    intent.putExtra("cameraid", did);
                    intent.putExtra("pppp_status", msgParam);
                    sendBroadcast(intent);
                    //更新指示灯
                    if (listAdapter.UpdateCameraStatus(did, msgParam)) {
                        //更新listview
                        listAdapter.notifyDataSetChanged();
                        //在线
                        if (msgParam == 2) {
                            // The lookup can return null when the did is not in CameraList, which
                            // is why the follow-up requests below are guarded.
                            BaseCamera camera = CameraList.GetInstance().getCamera(did);
                            if (camera != null) {
                                // When Pub.getWifi reports 1 for this id, the camera is asked for
                                // its Wi-Fi result. A reply of 3 posts message 10, which shows the
                                // Wi-Fi password toast on the main thread.
                                if (Pub.getWifi(did) == 1) {
                                    camera.queryWifiResult(new ICamera.IRespondListener() {

                                        @Override
                                        public void OnRespondResult(ICamera camera, int cmd, int result) {
                                            if (result == 3) {
                                                handler.sendEmptyMessage(10);
                                            }
                                        }
                                    });
                                }
                                // Each time a camera reaches status 2 it is re-sent a caps query,
                                // a language setting and an event search. The language follows the
                                // device locale: a language of "zh" sends 1, anything else sends
                                // 0.
                                camera.getCaps(null);
                                if (getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                                    camera.setLanguage(1, null);
                                } else {
                                    camera.setLanguage(0, null);
                                }
                                camera.searchEvents(-1, null);
                            }
                        }
                        // For statuses 3, 6 and 7, non-bell builds stop the native session for
                        // that id.
                        if (msgParam == 3 || msgParam == 6 || msgParam == 7) {
                            if (Pub.isBell(IpcamClientActivity.this)) {
                                listCamera.getCamera(did);
                            } else {
                                NativeCaller.StopPPPP(did);
                            }
                        }

                        // For statuses 5 and 8, bell builds restart the camera while the budget in
                        // _add_bell_reconnect lasts and re-attach ParamListener after Start.
                        // Non-bell builds stop the native session instead.
                        if (msgParam == 5 || msgParam == 8) {
                            if (Pub.isBell(IpcamClientActivity.this)) {
                                if (_add_bell_reconnect > 0) {
                                    BaseCamera camera = listCamera.getCamera(did);
                                    camera.Stop();
                                    camera.Start();
                                    camera.AddParamListener(ParamListener);
                                    _add_bell_reconnect--;
                                }
                            } else {
                                NativeCaller.StopPPPP(did);
                            }
                        }
                    }
                }
                break;
                // Type reports only change the adapter's stored type for that id and do not call
                // notifyDataSetChanged here; the icon shows on the next list refresh.
                case 1:
                    //更新设备p2p类型图标
                    listAdapter.UpdateCameraType(did, msgParam);
                    break;
                // Sent by showPlayLastBmp and BSSnapshotNotify after they changed an adapter image
                // off the main thread; the redraw itself happens here.
                case SNAPSHOT:
                    listAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Handles messages from ParamListener, where what and msgParam both carry the parameter type.
     * It acts only when UpdateCameraStatus reports a change. For type 3 it asks the camera whether
     * to reconnect, and on true it stops the camera, re-attaches the listener and starts it again.
     */
    private Handler ParamHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            Bundle bd = msg.getData();
            final int msgParam = bd.getInt(STR_MSG_PARAM);
            final int msgType = msg.what;
            final String did = bd.getString(STR_DID);
            if (listAdapter.UpdateCameraStatus(did, msgParam)) {
                //更新listview
                listAdapter.notifyDataSetChanged();
                if (msgParam == 3) {
                    BaseCamera camera = listCamera.getCamera(did);
                    if (camera.Reconnect()) {
                        camera.Stop();
                        camera.AddParamListener(ParamListener);
                        camera.Start();
                    }
                }
            }
        }
    };

    /**
     * Called from camera threads. It forwards the parameter type and camera ID to ParamHandler, so
     * the status update and any reconnect run on the main thread. Every restart path in this class
     * attaches it again after Start.
     */
    ICameraParamListener ParamListener = new ICameraParamListener() {
        @Override
        public void OnParam(ICamera camera, int type) {
            Log.d("IpcamClientActivity", "OnParam:" + type);
            Bundle bd = new Bundle();
            Message msg = ParamHandler.obtainMessage();
            msg.what = type;
            bd.putInt(STR_MSG_PARAM, type);
            bd.putString(STR_DID, camera.getID());
            msg.setData(bd);
            ParamHandler.sendMessage(msg);
        }

    };

    /**
     * Alarm type 1 raises the motion-alarm text and type 2 the GPIO-alarm text; every other type
     * is ignored. getNotification drops the alarm when the camera ID is not in the database.
     */
    ICamera.IAlarmListener AlarmListener = new ICamera.IAlarmListener() {
        @Override
        public void OnAlarm(ICamera camera, int alarmType) {
            switch (alarmType) {
                case 1: {
                    String strMotionAlarm = IpcamClientActivity.this.getResources().getString(R.string.alerm_motion_alarm);
                    getNotification(strMotionAlarm, camera.getID(), true);
                    break;
                }
                case 2: {
                    String strGpioAlarm = IpcamClientActivity.this.getResources().getString(R.string.alerm_gpio_alarm);
                    getNotification(strGpioAlarm, camera.getID(), true);
                    break;
                }
                default:
                    break;
            }

        }

    };
    boolean isConnect = false;
    /**
     * Message 0 (no device found) and 1 (Wi-Fi not joined) come from getDevInfo's worker thread;
     * they close the progress dialog and show a toast. Message 10 comes from the Wi-Fi result
     * query and only shows a toast.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    IpcamClientActivity.this.progressdlg.dismiss();
                    showToast("设备连接错误，请重新点播！");
                    break;
                case 1:
                    IpcamClientActivity.this.progressdlg.dismiss();
                    showToast("wifi连接错误，请重新点播！");
                    break;

                case 10:
                    showToast("wifi密码错误，请重新配置！");
                    break;

                default:
                    break;
            }


        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ipcamclient);


        findView();
        setControlListener();

        listAdapter = new CameraListAdapter(this, this);
        editAdapter = new CameraEditAdapter(this);
        cameraListView.setAdapter(listAdapter);

        // initCameraList below reads cameras through this helper, so the helper has to be assigned
        // first.
        helper = DataBaseHelper.getInstance(this);
        listAdapterSearch = new SearchListAdapter(this);
        localWifiUtils = new MyWifiUtils(this);


        initCameraList();
        progressdlg = new ProgressDialog(this);
        progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressdlg.setMessage(getString(R.string.searching_tip));
        //注册搜索设备的接口查找设备
        BridgeService.setAddCameraInterface(IpcamClientActivity.this);
        //获取IpcamClientActivity的接口
        BridgeService.setIpcamClientInterface(this);
        // The native layer and the second camera library are initialised before StartPPPPThread
        // starts any camera.
        NativeCaller.Init();
        TUTKCamera.init();
        // Connection start runs on its own thread, so onCreate returns without waiting for the
        // per-camera delays in StartCameraPPPP.
        new Thread(new StartPPPPThread()).start();
    }

    /**
     * Waits 100 ms, then starts every camera. Any exception, including an interrupt, is swallowed,
     * and in that case nothing is started.
     */
    class StartPPPPThread implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(100);
                StartCameraPPPP();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Runs on a worker thread. It starts the whole CameraList at once, then launches one
     * CameraStatusThread per adapter row, spaced 100 ms apart. With 4 cameras the watchdogs start
     * over about 400 ms.
     */
    private void StartCameraPPPP() {
        //单个设备开启服务器连接。    
        listCamera.Start();
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final CameraParamsBean bean = listAdapter.getOnItem(i);
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }

                new CameraStatusThread(bean).start();

        }
    }

    /**
     * Watchdog for one row: it sleeps 30 s and then checks the status held by the bean it
     * captured. A status still at 0 is set to 7 on the UI thread. A camera that reported any
     * status in the meantime is left alone.
     */
    class CameraStatusThread extends Thread {
        String id;
        CameraParamsBean bean1;

        public CameraStatusThread(CameraParamsBean bean) {
            id = bean.getDid();
            bean1 = bean;
        }

        public void run() {
            super.run();
            try {
                Thread.sleep(30000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (bean1.getStatus() == 0) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (listAdapter.UpdateCameraStatus(id, 7)) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                });
            }
        }
    }

    /**
     * The header is added before any setAdapter call, which older Android releases require for
     * ListView headers. The header also shifts every row position by one, which is why onItemClick
     * subtracts 1.
     */
    private void findView() {

        wifiListView = (ListView) findViewById(R.id.listviewWifi);
        cameraListView = (ListView) findViewById(R.id.listviewCamera);
        addCameraListHeader = LayoutInflater.from(this).inflate(R.layout.addvidicon_listitem, null);
        cameraListView.addHeaderView(addCameraListHeader);
        imageButtonRefresh = (ImageButton) addCameraListHeader.findViewById(R.id.refresh);
        progressBar = (ProgressBar) addCameraListHeader.findViewById(R.id.progressBar1);
        // On bell builds the header starts a device search and sets the restart budget to 3; the
        // search result is not used further here. On other builds it opens AddCameraActivity.
        addCameraListHeader.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Pub.isBell(IpcamClientActivity.this)) {
                    SearchBellUtil util = new SearchBellUtil(IpcamClientActivity.this);
                    _add_bell_reconnect = 3;
                    String UID = util.StartSearch();
                    TextUtils.isEmpty(UID);
                } else {
                    Intent in = new Intent(IpcamClientActivity.this, AddCameraActivity.class);
                    startActivity(in);
                    overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                }
            }
        });
        // Refresh runs GetDataTask, which reloads the list and restarts the native layer and the
        // connections.
        imageButtonRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                new GetDataTask().execute();
            }
        });

        btnEdit = (Button) findViewById(R.id.main_edit);
        imgConfig = (ImageView) findViewById(R.id.main_config);
        btnSelectAll = (Button) findViewById(R.id.main_selectall);
        btnSelectReverse = (Button) findViewById(R.id.main_selectreverse);
        btnDelCamera = (Button) findViewById(R.id.main_delete_camera);
        delBottomLayout = (LinearLayout) findViewById(R.id.del_bottom_layout);

        // Bell builds relabel the header with the bell-specific add text.
        if (Pub.isBell(this)) {
            TextView tv = (TextView) addCameraListHeader.findViewById(R.id.list_add_device);
            String text = getString(R.string.main_tap_here_add_bell);
            tv.setText(text);
        }
    }

    private void setControlListener() {
        cameraListView.setOnItemClickListener(this);
        btnEdit.setOnClickListener(this);
        btnSelectAll.setOnClickListener(this);
        btnSelectReverse.setOnClickListener(this);
        btnDelCamera.setOnClickListener(this);
    }

    /**
     * The select and delete buttons act on editAdapter, so they only matter while edit mode has
     * that adapter on the list.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_selectall:
                editAdapter.selectAll(true);
                editAdapter.notifyDataSetChanged();
                break;
            case R.id.main_selectreverse:
                editAdapter.reverseSelect(false);
                editAdapter.notifyDataSetChanged();
                break;
            case R.id.main_delete_camera:
                // Without a selection the delete button does nothing, so no confirmation dialog
                // appears.
                if (editAdapter.hasSelect) {
                    showDelSureDialog();
                }
                break;
            case R.id.main_edit:
                // Toggles edit mode. Entering needs at least one camera: it hides the add header
                // with a negative top padding equal to its height, shows the delete bar and swaps
                // editAdapter onto the ListView. Leaving reverses each of these steps and puts
                // listAdapter back.
                int count = listAdapter.getCount();
                if (isEdited) {
                    isEdited = false;
                    addCameraListHeader.setPadding(0, addCameraListHeader.getHeight() * 1, 0, 0);
                    addCameraListHeader.setVisibility(View.VISIBLE);
                    delBottomLayout.setVisibility(View.GONE);
                    btnEdit.setText(getResources().getString(R.string.main_edit));

                    cameraListView.setAdapter(listAdapter);
                } else {
                    if (count > 0) {
                        addCameraListHeader.setPadding(0, addCameraListHeader.getHeight() * -1, 0, 0);
                        addCameraListHeader.setVisibility(View.GONE);
                        isEdited = true;
                        delBottomLayout.setVisibility(View.VISIBLE);
                        btnEdit.setText(getResources().getString(R.string.done));
                        cameraListView.setAdapter(editAdapter);
                    } else {
                        showToast(R.string.main_plea_addcam);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 界面返回后更新图片
        if (requestCode == 2 && resultCode == 2) {
            String did = data.getStringExtra("did");
            showPlayLastBmp(did);
        }
    }

    /**
     * Runs on a worker thread. It reads ipcam/pic/<did>.jpg from external storage; decodeFile
     * returns null when the file is missing or unreadable, and that null is still handed to the
     * adapter. A SNAPSHOT message then makes the main thread redraw the list.
     */
    private void showPlayLastBmp(final String did) {
        new Thread() {
            @Override
            public void run() {
                File div = new File(Environment.getExternalStorageDirectory(), "ipcam/pic");
                File file = new File(div, did + ".jpg");
                String filepath = file.getAbsolutePath();
                Bitmap bitmap = BitmapFactory.decodeFile(filepath);
                if (listAdapter.UpdateCameraImage(did, bitmap)) {
                    PPPPMsgHandler.sendEmptyMessage(SNAPSHOT);
                }
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showSureDialog(this);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent("back");
            sendBroadcast(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On OK, editAdapter.delCamera returns the selected DIDs. Each one is removed from the
     * database first; only when that succeeds is it dropped from listAdapter, its camera stopped
     * and a type 4 broadcast sent. The same Intent is reused, so its extras are overwritten on
     * each pass.
     */
    private void showDelSureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.del_alert);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ArrayList<String> didList = editAdapter.delCamera();
                Intent intent = new Intent("del_add_modify_camera");
                for (int i = 0; i < didList.size(); i++) {
                    String did = didList.get(i);
                    if (delCameraFromdb(did)) {
                        listAdapter.delCamera(did);
                        listCamera.getCamera(did).Stop();
                        listAdapter.notifyDataSetChanged();
                        intent.putExtra("cameraid", did);
                        intent.putExtra("type", 4);
                        sendBroadcast(intent);
                    }
                }
                editAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.str_cancel, null);
        builder.show();
    }

    /**
     * Synchronized on the activity, like the other two database helpers, so the background insert
     * started by the receiver cannot interleave with updates or deletes from the UI thread.
     */
    private synchronized boolean delCameraFromdb(String did) {
        boolean bRes = false;
        if (helper.deleteCamera(did)) {
            bRes = true;
        }
        return bRes;
    }

    private synchronized boolean updateCamera2db(String oldDID, String name, String did, String user, String pwd) {
        boolean bRes = false;
        if (helper.updateCamera(oldDID, name, did, user, pwd)) {
            bRes = true;
        }
        return bRes;
    }

    /**
     * Called from the worker thread the receiver starts for new cameras, not from the UI thread.
     */
    private synchronized void addCamera2db(String name, String did, String user, String pwd) {
        helper.createCamera(name, did, user, pwd);
    }

    public static void changeCameraStatus(int status) {
        cameraStatus = status;
    }

    /**
     * 从数据库中获取cameralist数据
     */
    private void initCameraList() {

        listCamera = CameraList.GetInstance();
        listCamera.Clear();
        Cursor cursor = helper.fetchAllCameras();
        if (cursor != null) {
            String name;
            String did;
            String user;
            String pwd;
            while (cursor.moveToNext()) {
                name = cursor.getString(1);
                did = cursor.getString(2);
                user = cursor.getString(3);
                pwd = cursor.getString(4);

                listAdapter.AddCamera(name, did, user, pwd);
                // Each camera object is handed the first picture the adapter holds for its did.
                Bitmap bmp = listAdapter.getFirstPic(did);

                // Bell builds give CameraList the user from Pub.getCameraUser, while the adapter
                // keeps the user stored in the database.
                if (Pub.isBell(this)) {
                    user = Pub.getCameraUser(this);
                }

                listCamera.Add(name, did, user, pwd);
                BaseCamera camera = listCamera.getCamera(did);
                camera.setBitmap(bmp);
                if (Pub.isBell()) {
                    // Bell builds set a reconnect value of 10000 on each camera. The cast requires
                    // every camera in those builds to be a PPCSCamera.
                    PPCSCamera bell = (PPCSCamera) camera;
                    bell.reconnect = 10000;
                }
            }

            listAdapter.notifyDataSetChanged();
        }

        listAdapter.notifyDataSetChanged();
        listAdapter = new CameraListAdapter(this, this);
        editAdapter = new CameraEditAdapter(this);
        cameraListView.setAdapter(listAdapter);
        if (cursor != null) {
            cursor.close();
        }

        // Same forwarding as ParamListener, but attached once to the whole list, so every camera
        // loaded above reports parameters to ParamHandler.
        ICameraParamListener listener = new ICameraParamListener() {
            @Override
            public void OnParam(ICamera camera, int type) {
                Log.d("IpcamClientActivity", "OnParam:" + type);
                Bundle bd = new Bundle();
                Message msg = ParamHandler.obtainMessage();
                msg.what = type;
                bd.putInt(STR_MSG_PARAM, type);
                bd.putString(STR_DID, camera.getID());
                msg.setData(bd);
                ParamHandler.sendMessage(msg);
            }

        };
        listCamera.AddParamListener(listener);
        // Routes alarms from every listed camera to AlarmListener; onDestroy clears this again.
        listCamera.SetAlarmListener(AlarmListener);
    }


    @Override
    protected void onResume() {
        Log.d("IpcamClientActivity", "onResume()");
        super.onResume();
    }

    public static void delAP(String dev_name, String dev_wifi) {

        if (dev_name.equals("APMODEIPCAM"))
            listAdapter.delCamera(dev_wifi);

    }

    @Override
    protected void onStart() {
        Log.d("IpcamClientActivity", "onStart()");

        super.onStart();
        //注册其他广播接收器
        if (receiver == null) {

            receiver = new CameraInfoReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("object.ipcam.client.camerainforeceiver");//命令其他状态广播
            filter.addAction("back");
            filter.addAction("other");
            filter.addAction("refresh_adapter_list");//刷新adapter的广播
            registerReceiver(receiver, filter);

        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        listCamera.Stop();
        listCamera.SetAlarmListener(null);
        if (helper != null) {
            helper = null;
        }
        unregisterReceiver(receiver);
    }

    /**
     * "other" makes the adapter resend camera statuses and "refresh_adapter_list" redraws the
     * list. Every other action is handled as a camera request keyed by the camera_option extra. A
     * missing option reads as 65535 and is ignored; this covers "back" and any status broadcast
     * sent without an option.
     */
    class CameraInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("other".equals(action)) {
                listAdapter.sendCameraStatus();
            } else if ("refresh_adapter_list".equals(action)) {
                listAdapter.notifyDataSetChanged();
                Log.v(TAG, "action  == " + action);
            } else {
                int option = intent.getIntExtra("camera_option", 65535);
                if (option != 65535) {
                    String name = intent.getStringExtra("camera_name");
                    String did = intent.getStringExtra("cameraid");
                    String user = intent.getStringExtra("camera_user");
                    String pwd = intent.getStringExtra("camera_pwd");
                    //2为修改设备，3为更新设备参数，其他为添加设备
                    String devAPDID = intent.getStringExtra("devAPDID");
                    String cameraName = intent.getStringExtra("cameraName");
                    String strOldDID;
                    String isdel = intent.getStringExtra("isdel");
                    // Option 2 changes the database first; nothing else changes if that update
                    // fails. When the DID itself changed, the old camera is stopped and a new one
                    // is added under the new id. The camera then restarts with the new password. A
                    // type 2 broadcast carries both the old and the new id.
                    if (option == 2) {
                        strOldDID = intent.getStringExtra("camera_old_id");
                        //数据库更新
                        if (updateCamera2db(strOldDID, name, did, user, pwd)) {
                            //更新参数 	
                            if (listAdapter.UpdateCamera(strOldDID, name, did, user, pwd)) {
                                //更新listview
                                listAdapter.notifyDataSetChanged();
                                // a new id gets its own camera; the old one stops
                                if (!did.equals(strOldDID)) {
                                    listCamera.getCamera(strOldDID).Stop();
                                    listCamera.Add(name, did, user, pwd);
                                }
                                BaseCamera camera = listCamera.getCamera(did);
                                camera.setPwd(pwd);
                                camera.Stop();
                                camera.Start();
                                camera.AddParamListener(ParamListener);
                            }
                            editAdapter.modifyCamera(strOldDID, did, name, user, pwd);
                            Intent intentChange = new Intent("del_add_modify_camera");
                            intentChange.putExtra("type", 2);
                            intentChange.putExtra("cameraid", did);
                            intentChange.putExtra("olddid", strOldDID);
                            intentChange.putExtra("name", name);
                            sendBroadcast(intentChange);
                        }
                    } else if (option == 3) {
                        strOldDID = intent.getStringExtra("camera_old_id");
                        if (listAdapter.UpdateCamera(strOldDID, name, did, user, pwd)) {
                            //界面刷新
                            listAdapter.notifyDataSetChanged();
                            BaseCamera camera = listCamera.getCamera(did);
                            camera.setPwd(pwd);
                            camera.Stop();
                            camera.Start();
                            camera.AddParamListener(ParamListener);
                            if (editAdapter.modifyCamera(strOldDID, did, name, user, pwd)) {
                                editAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Any other option adds a camera, up to a limit of 6 rows: with 6 already
                        // listed, only a toast appears. When the adapter refuses the add, the
                        // camera already in CameraList under that id is restarted instead.
                        if (listAdapter.getCount() < 6) {
                            if (listAdapter.AddCamera(name, did, user, pwd)) {
                                {
                                    String userName = user;
                                    if (Pub.isBell(IpcamClientActivity.this)) {
                                        userName = Pub.getCameraUser(IpcamClientActivity.this);
                                    }

                                    listCamera.Add(name, did, userName, pwd);
                                    listAdapter.notifyDataSetChanged();

                                    BaseCamera camera = listCamera.getCamera(did);
                                    camera.Stop();
                                    camera.Start();
                                    camera.AddParamListener(ParamListener);

                                    // 门铃设备设置重连参数
                                    if (Pub.isBell()) {
                                        PPCSCamera bell = (PPCSCamera) camera;
                                        bell.reconnect = 10000;
                                    }
                                    // the edit list changes here, on the UI thread
                                    editAdapter.addCamera(name, did, user, pwd);
                                    editAdapter.notifyDataSetChanged();
                                    //数据库写入操作
                                    new Thread() {
                                        public void run() {
                                            addCamera2db(name, did, user, pwd);

                                            Intent intent = new Intent("del_add_modify_camera");
                                            intent.putExtra("type", 1);
                                            intent.putExtra("cameraid", did);
                                            intent.putExtra("name", name);
                                            sendBroadcast(intent);
                                        }
                                    }.start();
                                }
                            } else {
                                BaseCamera camera = listCamera.getCamera(did);
                                camera.Stop();
                                camera.Start();
                                camera.AddParamListener(ParamListener);
                            }
                        } else {
                            showToast(R.string.add_camer_no_add);
                        }
                    }
                }
            }
        }
    }

    /**
     * Status 2 opens SettingActivity. An AP-mode row in any other status opens
     * SettingAPWifiActivity. Everything else only shows the settings prompt.
     */
    public void showSetting(int position) {

        CameraParamsBean bean = listAdapter.getItemCamera(position);
        int status = bean.getStatus();
        String APwifiname = bean.getName();
        String wifiConnect = localWifiUtils.getConnectedSSID();
        if (status == 2) {
            //如果是在线设备才进入设置界面
            boolean isAdmin = true;
            if (isAdmin) {
                Intent intent = new Intent(this, SettingActivity.class);
                intent.putExtra("cameraid", bean.getDid());
                intent.putExtra("camera_name", bean.getName());
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            } else {
                showToast(R.string.main_not_administrator);
            }

        } else if (APwifiname.equals("APMODEIPCAM")) {
            Intent intent = new Intent(this, SettingAPWifiActivity.class);
            intent.putExtra("cameraid", bean.getDid());
            intent.putExtra("camera_name", bean.getName());
            showToast("一键配置时间较长，请耐心操作！");
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
        } else {
            showToast(R.string.main_setting_prompt);
        }
    }

    /**
     * Bridge callback from a non-UI thread: the type becomes the Message.what and the param plus
     * the id go into the bundle for PPPPMsgHandler.
     */
    public void BSMsgNotifyData(String did, int type, int param) {
        Log.d("IpcamClientActivity", "type:" + type + " param:" + param);
        Bundle bd = new Bundle();
        Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = type;
        bd.putInt(STR_MSG_PARAM, param);
        bd.putString(STR_DID, did);
        msg.setData(bd);
        PPPPMsgHandler.sendMessage(msg);

    }

    /**
     * Decodes the first len bytes as an image. Bytes that cannot be decoded give null and are only
     * logged. A decoded image updates the adapter, and a redraw is posted only when the adapter
     * reports a change.
     */
    public void BSSnapshotNotify(String did, byte[] bImage, int len) {
        Bitmap bmp;
        bmp = BitmapFactory.decodeByteArray(bImage, 0, len);
        if (bmp == null) {
            Log.d("IpcamClientActivity", "bmp can't be decode...");
        } else {
            if (listAdapter.UpdateCameraImage(did, bmp)) {
                PPPPMsgHandler.sendEmptyMessage(SNAPSHOT);
            }
        }

    }

    /**
     * Only the third user and password pair is stored; the first two pairs are discarded.
     */
    public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {
        listAdapter.updateUserAuthority(did, user3, pwd3);

    }

    /**
     * True only while the Wi-Fi network reports connected. getDevInfo polls this after each join
     * attempt.
     */
    public boolean getWifiType() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi.isConnected();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (position == 0) {
            Intent in = new Intent(IpcamClientActivity.this, AddCameraActivity.class);
            startActivity(in);
            overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
            Log.d("tag", "header");
        } else {
            if (isEdited) {
                if (editAdapter != null) {
                    CameraParamsBean bean = editAdapter.getItemCamera(position - 1);
                    String name = bean.getName();
                    String did = bean.getDid();
                    String user = bean.getUser();
                    String pwd = bean.getPwd();
                    Intent in = new Intent(IpcamClientActivity.this, AddCameraActivity.class);
                    in.putExtra("camera_option", 2);
                    in.putExtra("camera_name", name);
                    in.putExtra("cameraid", did);
                    in.putExtra("camera_user", user);
                    in.putExtra("camera_pwd", pwd);
                    startActivity(in);
                    overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                }
            } else {

                final CameraParamsBean bean = listAdapter.getOnItem(position - 1);
                if (bean != null) {
                    if (bean.getName().equals("APMODEIPCAM")) {

                        progressdlg.setMessage(getString(R.string.connecting));

                        progressdlg.setCancelable(false);
                        progressdlg.show();
                        Runnable job = new Runnable() {
                            public void run() {
                                getDevInfo(bean);
                            }
                        };
                        new Thread(job).start();
                    }

                    int status = bean.getStatus();
                    if (status != 5) {
                        if (status != 2) {
                            String did = bean.getDid();
                            String user = bean.getUser();
                            String pwd = bean.getPwd();

                            BaseCamera camera = listCamera.getCamera(did);
                            camera.Stop();
                            camera.Start();
                            camera.AddParamListener(ParamListener);
                        } else {
                            String did = bean.getDid();
                            String name = bean.getName();
                            String user = bean.getUser();
                            String pwd = bean.getPwd();
                            int p2pMode = bean.getMode();

                            // The second camera_type extra overwrites the first, so PlayActivity
                            // receives the bean's p2p mode. Request code 2 brings the result back
                            // to onActivityResult.
                            Intent in = new Intent(IpcamClientActivity.this, PlayActivity.class);
                            in.putExtra("camera_type", 1);
                            in.putExtra("stream_type", 3);
                            in.putExtra("camera_name", name);
                            in.putExtra("cameraid", did);
                            in.putExtra("camera_user", user);
                            in.putExtra("camera_pwd", pwd);
                            in.putExtra("camera_type", p2pMode);
                            startActivityForResult(in, 2);

                            overridePendingTransition(R.anim.in_from_right,
                                    R.anim.out_to_left);
                        }
                    }
                }
            }
        }
    }

    /**
     * Blocking: it enables Wi-Fi, starts a scan, spins until the Wi-Fi state is enabled and then
     * sleeps 3 s before reading results, so it must run off the main thread. It rebuilds
     * wifiListString from scratch each time.
     */
    public void getWifiInfo() {
        wifiListString.clear();
        localWifiUtils.WifiOpen();
        localWifiUtils.WifiStartScan();
        while (localWifiUtils.WifiCheckState() != WifiManager.WIFI_STATE_ENABLED) {
            Log.i("WifiState", String.valueOf(localWifiUtils.WifiCheckState()));
        }
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        wifiResultList = localWifiUtils.getScanResults();
        localWifiUtils.getConfiguration();
        if (wifiListString != null) {
            Log.i("WIFIButtonListener", "dataChange");
            scanResultToString(wifiResultList, wifiListString);
        }

    }

    /**
     * Appends only SSIDs that contain "IPC-AP" and never clears listStr, so callers clear it
     * first. From scans named "Home" and "IPC-AP12", only "IPC-AP12" is added.
     */
    public void scanResultToString(List<ScanResult> listScan, List<String> listStr) {
        String str;
        ScanResult scan;
        for (int i = 0; i < listScan.size(); i++) {
            //获得指定索引上的项
            scan = listScan.get(i);
            str = scan.SSID;
            if (str.contains("IPC-AP")) {
                //添加到listStr
                listStr.add(str);
            }
        }
    }

    @Override
    public void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port) {

        strCamName = strName;
        strDID = strDeviceID;
        SettingAPWifiActivity.devCamName = null;
        SettingAPWifiActivity.devDID = null;
        SettingAPWifiActivity.devCamName = strName;
        SettingAPWifiActivity.devDID = strDeviceID;
        Log.v("strDIDtag", "Ipc");
        Log.v("strDIDtag", "strCamName:ipc" + strCamName + "strDID:ipc" + strDID);
        if (!listAdapterSearch.AddCamera(strMac, strName, strDeviceID)) {
        }
    }

    /**
     * Runs on a worker thread. The AP-mode row's DID is used as the SSID with an empty password.
     * Unless already joined, it connects and waits 2 s, then searches for 2 s on the port from the
     * search_port string with the stored user. The result is taken before the Wi-Fi retry loop, so
     * a retry cannot change which device is opened.
     */
    public void getDevInfo(CameraParamsBean bean) {


        String wifi_name = bean.getDid();
        String wifi_pw = "";

        localWifiUtils.WifiOpen();
        Log.v("strDIDtag", "Wifi=" + getWifiType() + localWifiUtils.getConnectedSSID());
        String nowWifiName = localWifiUtils.getConnectedSSID();
        if (nowWifiName.equals(wifi_name)) {
            //已经连接就不需要连接
        } else {
            Log.v("strDIDtag", "连接");
            MyWifiUtils.connectToWifi(wifi_name, wifi_pw);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.v("strDIDtag", "getWifiType:====" + getWifiType() + localWifiUtils.getConnectedSSID());


        preference = getSharedPreferences("camera_info", MODE_PRIVATE);
        String cameraUser = preference.getString("camera_user", "admin");
        String strPort = getString(R.string.search_port);
        int port = Integer.parseInt(strPort);
        BridgeService.setAddCameraInterface(IpcamClientActivity.this);
        NativeCaller.StartSearch(port, cameraUser);
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        NativeCaller.StopSearch();


        String camName = strCamName;
        String camDID = strDID;
        String strUser = strcamUser;


        Log.v("strDIDtag", "strName:" + camName +
                "strDID:" + camDID +
                "strUser:" + strUser +
                "strPwd:" + strPwd);


        boolean ISwifi = getWifiType();
        //未连上wifi时重试，最多重试几次
        int iscount = 0;
        // Each pass retries the join and waits 2 s. The break is checked after the sixth attempt
        // (iscount 6 > 5), so the loop gives up after about 12 s.
        while (!ISwifi) {
            iscount++;
            Log.v("strDIDtag", "strDID:----" + camDID);
            MyWifiUtils.connectToWifi(wifi_name, wifi_pw);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            ISwifi = getWifiType();
            Log.v("strDIDtag", "getWifiType:====" + ISwifi);
            if (iscount > 5) {

                break;
            }
        }

        // Success needs both Wi-Fi and a DID from the search. The session is restarted with the
        // fixed credentials and mode 6, given 2 s, and then playback opens. Otherwise handler
        // message 0 (no DID) or 1 (no Wi-Fi) closes the dialog.
        if (ISwifi) {
            if (camDID != null) {
                Log.v("strDIDtag", "strName:" + camName +
                        "strDID:" + camDID +
                        "strUser:" + strUser +
                        "strPwd:" + strPwd);
                Log.v("strDIDtag", "strName:" + camName +
                        "strDID:" + camDID +
                        "strUser:" + strUser +
                        "strPwd:" + strPwd);
                Log.v("strDIDtag", "第一次:---" + wifi_name);
                NativeCaller.StopPPPP(camDID);
                NativeCaller.StartPPPP(camDID, strUser, strPwd, 6);

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                progressdlg.dismiss();
                Intent in = new Intent(IpcamClientActivity.this, PlayActivity.class);
                in.putExtra("camera_type", 1);
                in.putExtra("stream_type", 3);
                in.putExtra("camera_name", camName);
                in.putExtra("cameraid", camDID);
                in.putExtra("camera_user", strUser);
                in.putExtra("camera_pwd", strPwd);
                in.putExtra("camera_type", 1);
                startActivityForResult(in, 2);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
                strCamName = null;
                strDID = null;
            } else {
                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    /**
     * Alarm notifications are built only for ids that match a database row; the scan stops at the
     * first match. An unknown id returns null before anything is logged or shown. A match writes
     * an alarm-log row with a yyyy-MM-dd HH:mm:ss time and targets AlarmLogActivity with that
     * camera's name and text.
     */
    private Notification getNotification(final String content, final String did, final boolean isAlarm) {

        Date date = new Date(); // 获取时间
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = f.format(date);

        mCustomMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent();
        String appName, title, notifyContent;
        if (isAlarm) {
            boolean flag = false;
            String CamName = "";
            Cursor cursor = helper.fetchAllCameras();
            String name, id, user, pwd;
            if (cursor != null) {
                while (cursor.moveToNext() && !flag) {
                    name = cursor.getString(1);
                    id = cursor.getString(2);
                    user = cursor.getString(3);
                    pwd = cursor.getString(4);
                    Log.d("tag", "notification "
                            + " name:" + name
                            + " id:" + id);

                    if (did.equals(id)) {
                        flag = true;
                        CamName = name;
                    }

                }

                if (cursor != null) {
                    cursor.close();
                }
            }
            //证明这个camera不是合法的camera传过来的数据
            if (!flag) {
                return null;
            }
            Log.d("tag", "alarm name:" + CamName);
            helper.insertAlarmLogToDB(did, content, strDate);
            appName = CamName;
            title = CamName;
            notifyContent = CamName + " " + content;
            intent = new Intent(this, AlarmLogActivity.class);
            intent.putExtra("cameraid", did);
            intent.putExtra("camera_name", CamName);
            intent.putExtra("log_content", content);
        } else {
            // The non-alarm branch builds a launcher intent for StartActivity, but the notify call
            // below runs only for alarms, so this notification is only returned, never shown.
            appName = getResources().getString(com.tutk.IOTC.R.string.app_name);
            title = getResources().getString(com.tutk.IOTC.R.string.app_name);
            notifyContent = getResources().getString(com.tutk.IOTC.R.string.app_name) + " " + content;
            intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setClass(this, StartActivity.class);
        }

        mNotify2 = new Notification(R.drawable.app,
                notifyContent, System.currentTimeMillis());
        mNotify2.flags |= Notification.FLAG_AUTO_CANCEL;

        // The fixed request code together with FLAG_UPDATE_CURRENT means each new alarm replaces
        // the extras of the previous pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, R.drawable.app, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews v = new RemoteViews(getPackageName(), R.layout.notification_layout);
        mNotify2.contentIntent = pendingIntent;
        mNotify2.contentView = v;
        mNotify2.contentView.setTextViewText(R.id.no_title, title);
        mNotify2.contentView.setTextViewText(R.id.no_content, content);
        mNotify2.contentView.setTextViewText(R.id.no_time, strDate);
        mNotify2.contentView.setImageViewResource(R.id.no_img, R.drawable.app);

        // Alarms are posted under id 0 with all default sounds and lights, so each alarm replaces
        // the one shown before it.
        if (isAlarm) {
            mNotify2.defaults = Notification.DEFAULT_ALL;
            mCustomMgr.notify(0, mNotify2);

        }
        return mNotify2;
    }

    /**
     * Reloads and reconnects everything. The pre-step runs on the main thread: it hides the
     * refresh button, reloads the list from the database and starts BridgeService when
     * SystemValue.ISRUN is false. The background step re-initialises the native layer against the
     * server string resource and starts StartPPPPThread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

            imageButtonRefresh.setVisibility(View.GONE);

            initCameraList();
            if (!SystemValue.ISRUN) {
                Intent intent = new Intent();
                intent.setClass(IpcamClientActivity.this, BridgeService.class);
                startService(intent);
                Log.d("tagx", "SystemValue.ISRUN == false--and--server is run to");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            {
                // About 5.5 s of fixed waits in total (1000 + 500 + 4000 ms) keep the spinner up
                // while cameras start reporting before the list is redrawn.
                NativeCaller.PPPPInitial(getResources().getString(R.string.server));
                NativeCaller.PPPPNetworkDetect();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                NativeCaller.Init();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                new Thread(new StartPPPPThread()).start();
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread: it redraws the list and swaps the spinner back for the
            // refresh button.
            listAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            imageButtonRefresh.setVisibility(View.VISIBLE);
            super.onPostExecute(result);
        }
    }

}
