/*
 * Gives the screens that extend it two helpers: a short toast from a resource id or a string, and
 * an exit dialog whose OK finishes the activity that called it.
 */
package object.p2pwificam.clientActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.fendavex.EvcamStart.R;

/** Base of the app's screens: short toasts and the exit question. */
public class BaseActivity extends Activity {

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** Asks whether to exit the app; OK finishes this screen, as StartActivity's does. */
    public void showSureDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.app);
        // The title joins two strings with no separator between them: the exit text, then the app
        // name from another package's R class.
        builder.setTitle(getResources().getString(R.string.exit) + getResources().getString(com.tutk.IOTC.R.string.app_name));
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // finish() ends only this activity. A host such as MainActivity destroys its
                // embedded children along with itself.
                finish();
            }
        });
        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.str_cancel, null);
        builder.show();
    }
}
