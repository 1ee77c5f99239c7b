/*
 * Handles a broadcast by starting StartActivity in a new task, unless Pub.isDrone(context) returns
 * true. It skips the launch when any of up to 100 running tasks has a top or base activity from
 * this package. Otherwise it waits 200 ms, calls Pub.set_auto_run(), and then starts the activity.
 */
package object.p2pwificam.clientActivity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import object.p2pipcam.utils.Pub;

/**
 * 开机广播启动类
 */
public class BootupReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Pub.isDrone(context)) {
		} else {
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
			boolean isAppRunning = false;
			String MY_PKG_NAME = context.getPackageName();
			for (ActivityManager.RunningTaskInfo info : list) {
				if (info.topActivity.getPackageName().equals(MY_PKG_NAME) ||
						info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
					isAppRunning = true;
					break;
				}
			}
			if (!isAppRunning) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Pub.set_auto_run();
				Intent i = new Intent(context, StartActivity.class);
				// Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				
			}
		}

	}

}
