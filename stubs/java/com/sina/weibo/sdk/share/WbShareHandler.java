// Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.share.WbShareHandler. The Weibo share service is not
// rebuilt: shareMessage() records the message (no client takes it); doResultIntent() hands an answer the
// client would send back ("_weibo_resp_errcode": 0 success, 1 cancel, 2 fail) to the callback.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    /** The last message given to shareMessage. */
    public WeiboMultiMessage lastMessage;

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return WbSdk.getAuthInfo() != null;
    }

    /**
     * Only records the message; the Weibo SDK would start the Weibo client.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        lastMessage = message;
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || callback == null) {
            return;
        }
        switch (data.getIntExtra("_weibo_resp_errcode", -1)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            case 2:
                callback.onWbShareFail();
                break;
        }
    }
}
