// Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (the three-method form; no onWarning).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
