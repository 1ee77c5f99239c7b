// Stand-in for the QQ sign-in service SDK (Tencent open SDK), which can't be had here.
// The session (openid, token, expiry) is kept in this stand-in's own preferences, one file per app id.
package com.tencent.connect.auth;

import android.content.Context;
import android.content.SharedPreferences;

/** The sign-in session. */
public class QQAuth {
    private final SharedPreferences session;

    private QQAuth(String appId, Context context) {
        session = context.getSharedPreferences("tencent_session_" + appId, Context.MODE_PRIVATE);
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(appId, context.getApplicationContext());
    }

    /** Stores a completed sign-in; expiresIn in seconds. */
    public void setSession(String openId, String accessToken, long expiresIn) {
        session.edit().putString("openid", openId).putString("access_token", accessToken)
                .putLong("expires", System.currentTimeMillis() + expiresIn * 1000L).commit();
    }

    public boolean isSessionValid() {
        return session.getString("access_token", null) != null
                && session.getLong("expires", 0) > System.currentTimeMillis();
    }

    public void logout(Context context) {
        session.edit().clear().commit();
    }
}
