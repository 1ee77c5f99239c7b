// Stand-in for the QQ sign-in service SDK (Tencent open SDK), which can't be had here.
// The QQ account the user signs in with comes from the setting -Dtencent.account (default "evcam")
// or from a test setting Tencent.account; null or empty means the user cancels the sign-in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQAuth;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

/** Entry point of the sign-in SDK. */
public class Tencent {
    /** A token lasts 90 days, as the service grants. */
    private static final long EXPIRES_IN = 7776000L;
    public static String account = System.getProperty("tencent.account", "evcam");

    private final String appId;
    private final QQAuth auth;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        auth = QQAuth.createInstance(appId, context);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** Answers the listener on the main thread, as the sign-in screen would on its return. */
    public void login(Activity activity, String scope, final IUiListener listener) {
        final String user = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null || user.isEmpty()) {
                    listener.onCancel();
                    return;
                }
                try {
                    // The openid is fixed for one account in one app.
                    byte[] md5 = MessageDigest.getInstance("MD5").digest((appId + ":" + user).getBytes("UTF-8"));
                    String openid = String.format("%032X", new BigInteger(1, md5));
                    String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                    auth.setSession(openid, token, EXPIRES_IN);
                    JSONObject values = new JSONObject();
                    values.put("openid", openid);
                    values.put("access_token", token);
                    values.put("expires_in", String.valueOf(EXPIRES_IN));
                    listener.onComplete(values);
                } catch (Exception e) {
                    listener.onError(new UiError());
                }
            }
        });
    }
}
