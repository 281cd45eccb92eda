// Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.auth.sso.SsoHandler. The Weibo sign-in service is not
// rebuilt: authorize() answers the listener that the Weibo client is not installed; an answer the client
// would send back (request code 32973) is handed to the listener by authorizeCallBack.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private WbAuthListener authListener;

    /**
     * The activity is dropped here; the SDK's handler starts the sign-in from it.
     */
    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        authListener = listener;
        listener.onFailure(new WbConnectErrorMessage("-1", "未安装微博客户端"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || authListener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            authListener.cancel();
            return;
        }
        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(data == null ? null : data.getExtras());
        if (token.isSessionValid()) {
            authListener.onSuccess(token);
        } else {
            authListener.onFailure(new WbConnectErrorMessage("-1", "授权失败"));
        }
    }
}
