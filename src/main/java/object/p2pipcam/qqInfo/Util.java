/*
 * Shows toast messages for the QQ sign-in screens; dismissDialog has an empty body.
 */
package object.p2pipcam.qqInfo;

import android.app.Activity;
import android.widget.Toast;

/** Small UI helpers for the QQ sign-in. */
public class Util {

	public static void toastMessage(final Activity activity, final String message) {
		// The toast is posted to the UI thread, so this can be called from any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Nothing in this app shows a progress dialog while signing in, so there is none to close. */
	public static void dismissDialog() {
	}
}
