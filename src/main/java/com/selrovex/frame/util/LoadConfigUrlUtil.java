/*
 * Fetches the app's configuration from the server and stores its URLs in the shared
 * WhawkApplication.userInfoSave before telling a listener. Both public methods build a JsonRequest
 * whose callback reads the "PV" field of the first returned row as JSON and turns it into a
 * VersionInfo. That result is accepted only when both the API and mobile site URLs are non-empty.
 * An accepted result overwrites the service URL, document view URL, link setting, template code
 * and current company fields, then calls onFinish. A rejected result or a timeout ends in
 * onTimeout. loadConfigUrl runs on the application context and shows an error dialog on rejection,
 * while loadConfigUrlByLoading runs on an activity and keeps its request so a later call can close
 * its loading view.
 */
package com.selrovex.frame.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.VersionInfo;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;

import java.util.List;
import java.util.Map;

/**
 * 加载配置的APIURL，MobileUrl等
 * 
 */
public class LoadConfigUrlUtil {

    /**
     * Created by the first getInstance call and returned to every caller after that.
     */
    public static LoadConfigUrlUtil util;

    public static LoadConfigUrlUtil getInstance() {
        if (util == null) {
            util = new LoadConfigUrlUtil();
        }
        return util;
    }

    private boolean isFirst;

    /**
     * 加载最新配置的url
     * 
     * @param context
     *            请求的上下文
     * @param onLoadConfigUrlResultListener
     *            请求完成之后的监听对象
     */
    public void loadConfigUrl(final Context context, final OnLoadConfigUrlResultListener onLoadConfigUrlResultListener) {

        // The request runs on the application context, so the passed context is used only to build
        // the error dialog.
        JsonRequest request = new JsonRequest(WhawkApplication.application, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {

            @Override
            public void onSuccess(List<Map<String, Object>> data) {

                // Only the first row is read, and an empty list makes get(0) throw
                // IndexOutOfBoundsException before any listener is called.
                String jsonData = StringUtil.toString(data.get(0).get("PV"));
                VersionInfo configUrl = GsonUtil.jsonToObject(jsonData,
                        new TypeToken<VersionInfo>() {
                        });

                if (configUrl == null || StringUtil.isEmpty(configUrl.getAPISiteUrl())
                        || StringUtil.isEmpty(configUrl.getMobileSiteUrl())) {
                    // setCancelText makes the cancel button visible again, so
                    // showCancelButton(false) has to come after it to leave only the confirm
                    // button. Confirming reports onTimeout, so the caller sees a bad config the
                    // same way as a network timeout.
                    PopDialogByFrameUtil.getInstance().initDialog(context).setTitleText("温馨提示")
                            .setContentText("系统错误").setCancelText("取消").setConfirmText("确定").showCancelButton(false)
                            .setConfirmClickListener(new PopDialogByFrameUtil.OnDialogClickListener() {

                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                    if (onLoadConfigUrlResultListener != null) {
                                        onLoadConfigUrlResultListener.onTimeout();
                                    }
                                }
                            }).showDialog();

                } else {
                    // The shared fields are overwritten before the listener runs, so onFinish code
                    // already sees the new values.
                    WhawkApplication.userInfoSave.serviceUrl = configUrl.getAPISiteUrl();
                    WhawkApplication.userInfoSave.docViewUrl = configUrl.getMobileSiteUrl();
                    WhawkApplication.userInfoSave.homeLinkDisplaySetting = configUrl.getHomeLinkDisplaySetting();

                    // The stored code is replaced only when the new one differs and is non-empty.
                    // For example, stored "A" and returned "B" sets the change flag and stores
                    // "B", while a returned "" keeps "A". The stored code must be non-null here,
                    // and the flag is never cleared in this class.
                    if (!WhawkApplication.userInfoSave.loutTemplateCode.equals(configUrl.getLouyTemplateCode())
                            && StringUtil.isNotEmpty(configUrl.getLouyTemplateCode())) {
                        WhawkApplication.userInfoSave.loutTemplateChange = true;
                        WhawkApplication.userInfoSave.loutTemplateCode = configUrl.getLouyTemplateCode();
                    }
                    // Only the first company is used. The list must be non-null, and an empty list
                    // leaves the previous company and site unchanged.
                    if (configUrl.getCompanyInfoList().size() > 0) {

                        WhawkApplication.userInfoSave.currentCompanyID = configUrl.getCompanyInfoList().get(0)
                                .getCompanyID();
                        WhawkApplication.userInfoSave.currentSiteCode = configUrl.getCompanyInfoList().get(0)
                                .getSiteCode();
                    }
                    if (WhawkApplication.userInfoSave.serviceUrl.endsWith("/")) {
                        WhawkApplication.userInfoSave.serviceUrl = WhawkApplication.userInfoSave.serviceUrl.substring(0,
                                WhawkApplication.userInfoSave.serviceUrl.length() - 1);
                    }

                    if (WhawkApplication.userInfoSave.docViewUrl.endsWith("/")) {
                        WhawkApplication.userInfoSave.docViewUrl = WhawkApplication.userInfoSave.docViewUrl.substring(0,
                                WhawkApplication.userInfoSave.docViewUrl.length() - 1);
                    }
                    // The listener receives the parsed VersionInfo itself, whose URLs may still
                    // end in "/". The trimmed copies exist only in userInfoSave.
                    if (onLoadConfigUrlResultListener != null) {
                        onLoadConfigUrlResultListener.onFinish(configUrl);
                    }
                }

            }

            @Override
            public void onTimeout() {
                if (onLoadConfigUrlResultListener != null) {
                    onLoadConfigUrlResultListener.onTimeout();
                }
            };

        });

        request.requestConfigUrlNoLoad();
    }

    /**
     * Holds only the latest request. Each loadConfigUrlByLoading call replaces it, and it is never
     * reset to null.
     */
    private JsonRequest configUrlByLoadingRequest;

    /**
     * 使用弹框加载
     * 
     * @param activity
     *            上下文
     * @param onLoadConfigUrlResultListener
     *            请求完成，超时处理监听对象
     */
    public void loadConfigUrlByLoading(Activity activity,
            final OnLoadConfigUrlResultListener onLoadConfigUrlResultListener) {
        // Closes any loading view left from an earlier call, then starts a request of this call's
        // own, so the result goes to this call's listener and activity.
        if (configUrlByLoadingRequest != null) {
            configUrlByLoadingRequest.closeLoading();
        }
        // Unlike loadConfigUrl, this request is bound to the given activity.
        configUrlByLoadingRequest = new JsonRequest(activity, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {

            @Override
            public void onSuccess(List<Map<String, Object>> data) {

                // Same parsing as loadConfigUrl, and an empty list throws the same way.
                String jsonData = StringUtil.toString(data.get(0).get("PV"));
                VersionInfo configUrl = GsonUtil.jsonToObject(jsonData,
                        new TypeToken<VersionInfo>() {
                        });

                // Both URLs are required, as in loadConfigUrl, but no dialog is shown; a missing
                // one reports onTimeout.
                if (configUrl == null || StringUtil.isEmpty(configUrl.getAPISiteUrl())
                        || StringUtil.isEmpty(configUrl.getMobileSiteUrl())) {
                    if (onLoadConfigUrlResultListener != null) {
                        onLoadConfigUrlResultListener.onTimeout();
                    }
                } else {
                    // These writes repeat the ones in loadConfigUrl, so a change to how config is
                    // stored has to be made in both callbacks.
                    WhawkApplication.userInfoSave.serviceUrl = configUrl.getAPISiteUrl();
                    WhawkApplication.userInfoSave.docViewUrl = configUrl.getMobileSiteUrl();
                    WhawkApplication.userInfoSave.homeLinkDisplaySetting = configUrl.getHomeLinkDisplaySetting();

                    if (!WhawkApplication.userInfoSave.loutTemplateCode.equals(configUrl.getLouyTemplateCode())
                            && StringUtil.isNotEmpty(configUrl.getLouyTemplateCode())) {
                        WhawkApplication.userInfoSave.loutTemplateChange = true;
                        WhawkApplication.userInfoSave.loutTemplateCode = configUrl.getLouyTemplateCode();
                    }
                    if (configUrl.getCompanyInfoList().size() > 0) {

                        WhawkApplication.userInfoSave.currentCompanyID = configUrl.getCompanyInfoList().get(0)
                                .getCompanyID();
                        WhawkApplication.userInfoSave.currentSiteCode = configUrl.getCompanyInfoList().get(0)
                                .getSiteCode();
                    }
                    if (WhawkApplication.userInfoSave.serviceUrl.endsWith("/")) {
                        WhawkApplication.userInfoSave.serviceUrl = WhawkApplication.userInfoSave.serviceUrl
                                .substring(0, WhawkApplication.userInfoSave.serviceUrl.length() - 1);
                    }

                    if (WhawkApplication.userInfoSave.docViewUrl.endsWith("/")) {
                        WhawkApplication.userInfoSave.docViewUrl = WhawkApplication.userInfoSave.docViewUrl
                                .substring(0, WhawkApplication.userInfoSave.docViewUrl.length() - 1);
                    }
                    if (onLoadConfigUrlResultListener != null) {
                        onLoadConfigUrlResultListener.onFinish(configUrl);
                    }
                }

            }

            @Override
            public void onTimeout() {
                if (onLoadConfigUrlResultListener != null) {
                    onLoadConfigUrlResultListener.onTimeout();
                }
            };

        });
        configUrlByLoadingRequest.requestConfigUrl();
    }

    /**
     * 请求完成，超时监听
     * 
     */
    public interface OnLoadConfigUrlResultListener {

        /**
         * 请求完成
         * 
         * @param url
         *            返回的URL对象
         */
        void onFinish(VersionInfo url);

        /**
         * 请求超时
         */
        void onTimeout();
    }
}
