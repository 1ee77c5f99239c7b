package object.p2pipcam.qqInfo;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

/** Small UI helpers for the QQ sign-in. */
public class Util {
	private static Dialog progressDialog;

	public static void toastMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
	}
}
