// Stand-in for the QQ sign-in service SDK (Tencent open SDK), which can't be had here.
package com.tencent.tauth;

/** Answer of a sign-in request. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
