// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent. The QQ share service is not rebuilt: a share
// call records its parameters and answers the listener that QQ is not installed; a result the QQ client
// would send back (requestCode 10103/10104 with the SDK's extras) is dispatched by onActivityResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final int ERROR_NOT_INSTALLED = -6;

    /** Parameters of the last share call. */
    public Bundle lastShare;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    /**
     * The QQ SDK would hand the share to the QQ client; this stub records it and always reports
     * ERROR_NOT_INSTALLED.
     */
    private void share(Bundle params, IUiListener listener) {
        lastShare = params;
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "未安装QQ", null));
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (data == null) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "onActivityResult intent data is null.", null));
        } else if (data.getIntExtra("key_error_code", 0) != 0) {
            listener.onError(new UiError(data.getIntExtra("key_error_code", 0),
                    data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
        } else {
            String response = data.getStringExtra("key_response");
            try {
                listener.onComplete(new JSONObject(response == null ? "{}" : response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "服务器返回数据格式有误!", response));
            }
        }
        return true;
    }
}
