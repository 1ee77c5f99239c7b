// Stand-in for the QQ sign-in service SDK (Tencent open SDK), which can't be had here.
package com.tencent.tauth;

import android.app.Activity;

/** Entry point of the sign-in SDK. */
public class Tencent {

    // TODO(#6): sign in and answer the listener with openid, access_token, expires_in
    public void login(Activity activity, String scope, IUiListener listener) {
    }
}
