// Stand-in for the QQ sign-in service SDK (Tencent open SDK), which can't be had here.
package com.tencent.connect.auth;

import android.content.Context;

/** The sign-in session. */
public class QQAuth {

    // TODO(#6): valid while a stand-in sign-in is stored
    public boolean isSessionValid() {
        return false;
    }

    // TODO(#6): drop the session
    public void logout(Context context) {
    }
}
