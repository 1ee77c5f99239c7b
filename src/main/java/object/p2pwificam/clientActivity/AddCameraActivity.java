/*
 * Collects a camera's name, UID, user and password and hands them on by broadcast. It works in add
 * mode or, when camera_option is 2, in edit mode with the fields prefilled from the intent. A LAN
 * search can fill the UID: the search button registers this activity with BridgeService and starts
 * NativeCaller's search, results arrive on another thread through callBackSearchResultData, and a
 * Handler moves them to the UI thread into the list. Tapping a found camera, or the first hit,
 * fills the UID field, and the search stops when the activity is destroyed.
 */
package object.p2pwificam.clientActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;

import object.p2pipcam.adapter.SearchListAdapter;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.Pub;
import object.p2pwificam.clientActivity.BridgeService.AddCameraInterface;

/** Adds a camera (name, UID, user, password), or edits one when camera_option is 2. */
public class AddCameraActivity extends BaseActivity implements OnClickListener, AddCameraInterface {
    private EditText editName;
    private EditText editDID;
    private EditText editUser;
    private EditText editPwd;
    private SearchListAdapter searchAdapter;
    /**
     * 1 adds a camera and 2 edits one; it comes from camera_option and is 1 when that is absent.
     */
    private int option;
    /**
     * The UID the edited camera had, sent as camera_old_id so the old UID stays known when the
     * field is changed.
     */
    private String oldDid;

    // search hits come from the SDK thread: {mac, name, did}
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String[] dev = (String[]) msg.obj;
            // The list is redrawn only when AddCamera returns true, and the UID field is filled
            // only if it is still empty, so the first hit wins and typed text is kept.
            if (searchAdapter.AddCamera(dev[0], dev[1], dev[2])) {
                searchAdapter.notifyDataSetChanged();
                if (editDID.length() == 0)
                    editDID.setText(dev[2]);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_camera);
        editName = (EditText) findViewById(R.id.editDevName);
        editDID = (EditText) findViewById(R.id.editDID);
        editUser = (EditText) findViewById(R.id.editUser);
        editPwd = (EditText) findViewById(R.id.editPwd);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        findViewById(R.id.btn_searchCamera).setOnClickListener(this);

        searchAdapter = new SearchListAdapter(this);
        ListView listView = (ListView) findViewById(R.id.searchcamera_listview);
        listView.setAdapter(searchAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editDID.setText(searchAdapter.getDid(position));
            }
        });

        Intent intent = getIntent();
        option = intent.getIntExtra("camera_option", 1);
        if (option == 2) {
            oldDid = intent.getStringExtra("cameraid");
            ((TextView) findViewById(R.id.textview_add_camera)).setText(R.string.edit_camera);
            editName.setText(intent.getStringExtra("camera_name"));
            editDID.setText(oldDid);
            editUser.setText(intent.getStringExtra("camera_user"));
            editPwd.setText(intent.getStringExtra("camera_pwd"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any search started from this screen once it closes.
        NativeCaller.StopSearch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
                break;
            case R.id.done:
                done();
                break;
            case R.id.btn_searchCamera:
                BridgeService.setAddCameraInterface(this);
                // Registering first lets the results reach this screen, and stopping an earlier
                // search lets a second tap restart it.
                NativeCaller.StopSearch();
                // The port comes from a string resource and must parse as an integer, or parseInt
                // throws.
                NativeCaller.StartSearch(Integer.parseInt(getString(R.string.search_port)), Pub.getCameraUser(this));
                break;
        }
    }

    private void done() {
        String name = editName.getText().toString().trim();
        String did = editDID.getText().toString().trim();
        String user = editUser.getText().toString().trim();
        // Checks run in field order and only the first empty field is reported; the password may
        // be empty.
        if (name.length() == 0) {
            showToast(R.string.input_camera_name);
        } else if (did.length() == 0) {
            showToast(R.string.input_camera_id);
        } else if (user.length() == 0) {
            showToast(R.string.input_camera_user);
        } else {
            // IpcamClientActivity.CameraInfoReceiver saves it and connects it
            Intent in = new Intent("object.ipcam.client.camerainforeceiver");
            in.putExtra("camera_option", option);
            if (option == 2)
                in.putExtra("camera_old_id", oldDid);
            in.putExtra("camera_name", name);
            in.putExtra("cameraid", did);
            in.putExtra("camera_user", user);
            // The password is sent untrimmed, unlike the other fields.
            in.putExtra("camera_pwd", editPwd.getText().toString());
            // The screen closes right after the broadcast, without waiting for the save.
            sendBroadcast(in);
            finish();
            overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
        }
    }

    @Override
    public void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID,
                                         String strIpAddr, int port) {
        // Only mac, name and UID are passed on; type, IP and port are dropped.
        searchHandler.obtainMessage(0, new String[]{strMac, strName, strDeviceID}).sendToTarget();
    }
}
