// Stand-in for the QQ sign-in service SDK (Tencent open SDK), which can't be had here.
package com.tencent.connect;

/** The signed-in user's profile. */
public class UserInfo {
}
