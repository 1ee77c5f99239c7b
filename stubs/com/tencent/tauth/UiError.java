// Stand-in for the QQ sign-in service SDK (Tencent open SDK), which can't be had here.
package com.tencent.tauth;

/** Why a sign-in request failed. */
public class UiError {
}
