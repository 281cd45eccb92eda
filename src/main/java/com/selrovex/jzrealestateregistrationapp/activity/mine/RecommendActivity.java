/*
 * Loads share information from a backend call, draws its link as a QR code, and offers that link
 * for sharing to QQ (on a tap of the share container) or to Weibo (through weiboAuthorize). init
 * builds the Weibo share callback and the QQ listener before loadData sends the request. The url,
 * title, content and picture fields start with defaults and are replaced only by non-empty values
 * from the response. onActivityResult passes each returned result to the QQ SDK, the Weibo SSO
 * handler and the Weibo share handler.
 */
package com.selrovex.jzrealestateregistrationapp.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.frame.util.qrcode.tools.GDQRCodeUtils;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.bean.APPShare;
import com.selrovex.jzrealestateregistrationapp.utils.ShareUtil;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;
import java.util.Map;

@Inject(value = R.layout.a_recommend, back = true)
public class RecommendActivity extends ClickActivity {
    /**
     * Marked clickable so that taps reach onSingleClick, whose switch handles this id.
     */
    @Inject(click = true, value = R.id.share_container)
    private LinearLayout ll_share_container;
    @Inject(R.id.qrCode)
    private ImageView iv_qrCode;
    private WbShareCallback mWbShareCallback;

    /**
     * Weibo token: read from AccessTokenKeeper in weiboAuthorize and replaced when
     * SelfWbAuthListener reports success.
     */
    private Oauth2AccessToken mAccessToken;
    /**
     * 微博认证授权回调类。
     * 授权成功后保存 token，并在有分享地址时发起微博分享。
     */
    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // Moves the token update and the share onto the UI thread, because the callback is not
            // guaranteed to arrive there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    // Only a valid session is saved and used to share. An invalid token is kept in
                    // the field, and nothing further happens.
                    if (mAccessToken.isSessionValid()) {
                        AccessTokenKeeper.writeAccessToken(RecommendActivity.this, mAccessToken);
                        // Checks appShare's URL, which loadData has already copied into url
                        // whenever it is non-empty.
                        if (appShare != null && StringUtil.isNotEmpty(appShare.getUrl()))
                            ShareUtil.doShareWeibo(RecommendActivity.this, shareHandler, url, shareTitle, shareContent, sharePicUrl);
                    }
                }
            });
        }

        @Override
        public void cancel() {
            toastWarning("分享取消");
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            toastError(errorMessage.getErrorMessage());
        }
    }
    private IUiListener qqShareListener;
    private SsoHandler mSsoHandler;

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        GDBarTool.StatusBarLightMode(this);
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.share_container:
                // Until loadData succeeds with a non-empty URL, appShare is null or has no link,
                // so a tap does nothing.
                if (appShare != null && StringUtil.isNotEmpty(appShare.getUrl())) {
                    ShareUtil.share(true, false, this, qqShareListener, url, shareTitle, shareContent, sharePicUrl);
                }
                break;
        }
    }

    @Override
    protected void init() {

        //1、 初始化微博分享的监听
        mWbShareCallback = new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
            }

            @Override
            public void onWbShareCancel() {
            }

            @Override
            public void onWbShareFail() {
            }
        };

        //2、初始化qq分享的监听
        qqShareListener = new IUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object response) {
                System.out.println(response.toString());
            }

            @Override
            public void onError(UiError e) {
                System.out.println(e.errorMessage);
            }
        };
        // Runs after both listeners exist, so a tap made after the response arrives always has
        // qqShareListener set.
        loadData();
    }

    /**
     * Defaults that are shared when the server leaves a field empty. For example, an empty title
     * keeps "焦作不动产".
     */
    private String url = "";
    private String shareTitle = "焦作不动产";
    private String shareContent = "焦作市不动产登记交易平台APP";
    private String sharePicUrl = "";
    private APPShare appShare;
    private void loadData() {
        // Expects at least two entries. Entry 0's "PV" holds the APPShare JSON, and entry 1's "PV"
        // holds a note string that is shown only when appShare fails to parse.
        JsonRequest jsonRequest = new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> obj) {
                appShare = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<APPShare>() {
                });
                String note = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {
                });
                if (appShare != null) {
                    if (StringUtil.isNotEmpty(appShare.getUrl()))
                        url = appShare.getUrl();
                    if (StringUtil.isNotEmpty(appShare.getTitle()))
                        shareTitle = appShare.getTitle();
                    if (StringUtil.isNotEmpty(appShare.getDesc()))
                        shareContent = appShare.getDesc();
                    if (StringUtil.isNotEmpty(appShare.getImageUrl()))
                        sharePicUrl = appShare.getImageUrl();
                    // The QR code is drawn from url before the URL check below. The 210 dp side is
                    // converted to pixels for this device.
                    iv_qrCode.setImageBitmap(GDQRCodeUtils.builder(url)
                            .backColor(getResources().getColor(R.color.white))
                            .codeColor(Color.parseColor("#FF000000"))
                            .codeSide(NumberUtil.dip2px(mContext, 210))
                            .into(iv_qrCode));
                    // The QR image is shown, and the share container's background is changed, only
                    // when the server sent a link.
                    if (StringUtil.isNotEmpty(appShare.getUrl())) {
                        iv_qrCode.setVisibility(View.VISIBLE);
                        ll_share_container.setBackgroundResource(R.drawable.btn_login_border);
                    }
                } else {
                    toastError(note);
                }
            }

            // A timeout leaves appShare null and the defaults in place, so sharing stays disabled.
            @Override
            public void onTimeout() {

            }
        });
        // The response arrives in onSuccess above.
        jsonRequest.request("OnLineServiceMS_BLL.APPAPIBLL.GetAPPShareInfo", "appType", 99, "note", "");
    }

    /***
     * 微博授权
     */

    private WbShareHandler shareHandler;

    /**
     * With no valid saved token, this starts SSO authorization. SelfWbAuthListener shares once
     * authorization succeeds, using shareHandler, which this method assigns before that result
     * comes back through onActivityResult. With a valid token, it shares immediately. Both paths
     * require a non-empty link.
     */
    public void weiboAuthorize() {
        mSsoHandler = new SsoHandler(this);
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        if (!mAccessToken.isSessionValid()) {
            mSsoHandler.authorize(new SelfWbAuthListener());
        }
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        if (mAccessToken.isSessionValid() && appShare != null && StringUtil.isNotEmpty(appShare.getUrl())) {
            ShareUtil.doShareWeibo(this, shareHandler, url, shareTitle, shareContent, sharePicUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //QQ 回调
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        //微博回调
        if (mSsoHandler != null) {
            // mSsoHandler is set only after weiboAuthorize has run, hence the null check.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        //微博分享的回调
        if (data != null && shareHandler != null) {
            // Weibo share results come back with an Intent, so a null data or an unset handler is
            // skipped.
            shareHandler.doResultIntent(data, mWbShareCallback);
        }

    }
}
