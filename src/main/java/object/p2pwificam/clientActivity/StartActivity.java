/*
 * Splash screen that prepares the app and then moves on, with an optional QQ login through the
 * Tencent SDK. onCreate shows the app version, writes a random five-letter user name on first run
 * and starts BridgeService. A worker thread then initialises the native P2P layer and runs a
 * network check before posting to mHandler. That handler, on the main thread, opens MainActivity
 * or DronePlayActivity depending on Pub.isDrone and finishes this screen. The QQ button starts a
 * login whose listener saves the open id, token and expiry time in the user_info preferences and
 * also opens MainActivity.
 */
package object.p2pwificam.clientActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.EvcamStart.R;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Date;
import java.util.Random;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.qqInfo.AppConstants;
import object.p2pipcam.qqInfo.Util;
import object.p2pipcam.utils.Pub;
import object.p2pipcam.utils.RecordDownTask;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity implements View.OnClickListener {
    private static final String LOG_TAG = "StartActivity";

    private SharedPreferences preference;
    public static QQAuth mQQAuth;
    public static String mAppid;
    private Button btBack;
    private ImageButton QQbutton;
    private String openid;
    private String token_tencent;
    private UserInfo mInfo;
    public static String userName = "亲爱的用户，请授权登录!";
    private Tencent mTencent;
    
    /**
     * Returns length letters, each drawn uniformly from a to z. Example: length 5 yields five such
     * letters; length 0 gives an empty string, and a negative length throws
     * NegativeArraySizeException.
     */
    public String randomName(int length)
    {  
        
        //定义一个字符数组
        char [] chars = new char[26];  
        //用a-z填充字符数组
        for(int i=0;i<26;i++){  
            chars [i] = (char) ('a'+i);  
        }  
        
        String  a = new String(chars);  
        Log.v("radom","chars  =====   ======="+a);

        
        Random random = new Random();  
        char [] t_data = new char[length];  

        //得到一个length位的随机字符串  
        for(int i=0;i<length;i++){
            //获取字符的随机索引
            int index = random.nextInt(chars.length);
            t_data [i] = chars[index];  
        }                
        
        String s = new String(t_data);
        Log.v("radom","s  =====   ======="+s);     
        return s;
    } 
    
    @Override
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "StartActivity onCreate");
        //隐藏当前窗口的标题栏. Hide the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        
        //显示此程序页面
        setContentView(R.layout.start);
        
        Pub.load(this);
        
		// Stays empty if the package lookup fails, so the version label is then blank.
		String appversion = "";
		try 
		{
			PackageInfo packageinfo;		
			packageinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			appversion = packageinfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) {
		}
		//显示版本号
        TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
		txtVersion.setText(appversion);
        
        RecordDownTask.getInstance().Clear();
        QQbutton = (ImageButton) findViewById(R.id.QQButton);
        QQbutton.setOnClickListener(this);  
        // Both SDK objects are created with the same app id; onClickLogin checks the session on
        // mQQAuth but logs in through mTencent.
        mQQAuth = QQAuth.createInstance(AppConstants.APP_ID, this);
        mTencent = Tencent.createInstance(AppConstants.APP_ID, this);
        
        //第一次运行本APP时，写入默认的用户名等配置
        preference = getSharedPreferences("camera_info", Context.MODE_PRIVATE);        
        // A missing key reads as 1, so only the first launch, or one after the preferences are
        // cleared, enters this branch; writing 0 below keeps later launches out.
        int n = preference.getInt("isFirst", 1);

        if(1==n)
        {
	        // This local name shadows the static userName field, which keeps its prompt text.
	        String userName = randomName(5); 
	        SharedPreferences.Editor editor_isFirst = preference.edit();
			editor_isFirst.putInt("isFirst", 0);
			editor_isFirst.putString("camera_user", userName);
			editor_isFirst.putBoolean("activity", false);
			editor_isFirst.commit();
        }
        
        //在初始化NativeCaller前，启动后台服务
        Intent intent = new Intent();
		intent.setClass(this, BridgeService.class);
		startService(intent);
		
        new Thread(new Runnable() {    
            @Override      
            public void run() {          
                // Any exception, from the native calls or the sleep, is swallowed before the
                // message is sent, and the screen then stays on the splash.
                try {  
                NativeCaller.PPPPInitial("EFGBFFBDKPILGKJDFJHPFAELGDNAHGMAHMFBBIDHAOJBLKKODOACDEPFGLKFIKLBADNJKKDJOLNLBNCKJMMI");
                
                long  lStartTime = new Date().getTime();
                NativeCaller.PPPPNetworkDetect();// 检测本地网络
                long  lEndTime = new Date().getTime();
                
                // 启动页至少停留1秒
                if (lEndTime - lStartTime <= 1000) {
                    // The full second is added whenever the check took 1000 ms or less. Example: a
                    // 300 ms check is followed by a 1000 ms sleep, 1300 ms in all, while a 1500 ms
                    // check gets no sleep.
                    Thread.sleep(1000);
                }
                
                // The message carries nothing; its arrival alone triggers the switch to the next
                // screen.
                Message msg = new Message();
                
                mHandler.sendMessage(msg);
                
                
                } catch (Exception e) {
                    
                }          
           }      
        }).start();     
    }
    
    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and can
     * start activities.
     */
    private Handler mHandler = new Handler() {        
		@Override        
        public void handleMessage(Message msg) {
		    Intent in = new Intent(StartActivity.this,MainActivity.class);
		    // MainActivity is the default target; Pub.isDrone swaps in DronePlayActivity.
		    if(Pub.isDrone(StartActivity.this)){
		    	in = new Intent(StartActivity.this,DronePlayActivity.class);
		    }
            startActivity(in);
            // Finishing keeps the splash out of the back stack.
            StartActivity.this.finish();
        }
    };
    
    /**
     * Opens MainActivity only when an open id was saved by an earlier login; an empty value leaves
     * this screen open after the toast.
     */
    public void StartandMain()
    {
        String AuthenticationResult = getSharedPreferences("user_info", 0).getString("openid", "");
        Toast.makeText(this, "：open_id:"+AuthenticationResult, Toast.LENGTH_SHORT).show();
        if(!AuthenticationResult.equals( ""))
        {
            Intent in = new Intent(this,MainActivity.class);
            startActivity(in);
            finish();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back and menu, so they do nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            /* 只要不是设置键或退出键，其他键交给系统处理 */
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Asks for confirmation and finishes only on the positive button; the negative button just
     * closes the dialog.
     */
    private void showSureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.app);
        builder.setTitle(getResources().getString(R.string.exit) + getResources().getString(com.tutk.IOTC.R.string.app_name));
        builder.setPositiveButton(R.string.str_ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });
        builder.setNegativeButton(R.string.str_cancel, null);
        builder.show();
    }
 
	@Override
	public void onClick(View v) {
        switch(v.getId()){
        	case R.id.QQButton:
        	  onClickLogin();
            break;
        	default:
        }
	}
    
    private void onClickLogin() {
        // With no valid session the press starts a login; with a valid one it logs out instead.
        if (!mQQAuth.isSessionValid())
        {
                SharedPreferences sp = getSharedPreferences("user_info", 0);
                // The stored id and token are only printed here; the login does not receive them.
                String open_id = sp.getString("openid","");
                String access_token = sp.getString("token_tencent", "");
                
                System.out.println("-----"+open_id);
                // This override leaves doComplete empty; the saving work is in
                // BaseUiListener.onComplete.
                IUiListener listener = new BaseUiListener() {
                    @Override
                    protected void doComplete(JSONObject values) {
                    }
                };
                mTencent.login(this, 
                  "get_simple_userinfo,add_topic",
                  listener);
        } else {
            mQQAuth.logout(this);
        }
    }
    /********************
     * QQ登录
     *******************/
    private class BaseUiListener implements IUiListener {
            @Override
            public void onComplete(Object response) {
                Toast.makeText(StartActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
                doComplete((JSONObject)response);
                try {
                    JSONObject jsonobj = new JSONObject(response.toString());
                    openid = jsonobj.getString("openid");
                    token_tencent = jsonobj.getString("access_token");
                    // expires_in is treated as seconds and turned into an absolute time in
                    // milliseconds. Example: "7776000" gives the current time plus 7,776,000,000
                    // ms.
                    long expirse_time = Long.parseLong(jsonobj.getString("expires_in"))*1000L+System.currentTimeMillis();
                    SharedPreferences sp = getSharedPreferences("user_info", 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("openid", openid);
                    editor.putString("token_tencent", token_tencent);
                    editor.putLong("expires_in", expirse_time);
                    editor.commit();
                } catch (JSONException e) {
                    // A missing or malformed field skips the commit, yet MainActivity still opens
                    // below.
                    e.printStackTrace();
                }
                
                Intent intent = new Intent();
                intent.setClass(StartActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
                protected void doComplete(JSONObject values) {}
                @Override
                public void onError(UiError e) {
                }
                @Override
                public void onCancel() {
                    // Cancelling stays on the splash, shows a toast and asks Util to dismiss its
                    // dialog.
                    Util.toastMessage(StartActivity.this, "授权失败 ");
                    Util.dismissDialog();
                }
        }

}
