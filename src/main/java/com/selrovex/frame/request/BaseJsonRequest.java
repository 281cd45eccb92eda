/*
 * Builds, sends and decodes the app's JSON API calls through OkHttp, with an optional loading
 * dialog. Subclasses queue named parameters with addParam or addJsonParam, then call one of the
 * doRequest variants. doRequest wraps the parameters and method name in a bean tree, adds a
 * time-based RSA token, Base64-encodes the result, posts it and registers this object as the
 * OkHttp callback. Replies arrive on a network thread in onResponse or onFailure, which hand all
 * parsing, dialog and callback work to a main-thread Handler. A session id read from Set-Cookie is
 * kept in MyCookieStore and sent on later requests; results reach the caller through CallBack.
 */
package com.selrovex.frame.request;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.milaria.encrypt.Md5Utils;
import com.milaria.encrypt.RSAUtils;
import com.google.gson.Gson;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.bean.ParamAMBean;
import com.selrovex.frame.bean.ParamBean;
import com.selrovex.frame.bean.ParamChildPBean;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.base64.Base64;
import com.selrovex.frame.util.toast.Toasty;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance holds the state of one request cycle: the parameter beans, the pending Call and the
 * dialog. T is read back through getGenericSuperclass, so instances must come from a subclass that
 * fixes T, e.g. new BaseJsonRequest<List<Foo>>(ctx, cb) {}; otherwise the cast in onResponse
 * throws and the reply takes the error path.
 */
@SuppressWarnings("unchecked")
public class BaseJsonRequest<T> implements Callback {
    private static final String TAG = "baseJsonRequest";
    private static final MediaType JSON = MediaType
            .parse("application/json; charset=utf-8");
    /**
     * Sent as the string "1" in the RT field of every request envelope.
     */
    private static final int rt = 1;
    /**
     * Public key that getTC uses to RSA-encrypt the time token.
     */
    private static final String pubTokenKey = "MIGdMA0GCSqGSIb3DQEBAQUAA4GLADCBhwKBgQDEO7pSyF4Zmn7/3tXwXMRKO6sWL+eiBDp49BfLaXITk4kpqp5y2YY1qKTgNS8tsusRJokiVEkO4w4xdv/MOc7JtsfOSNU+RXOdvpWxRbPI5OLkYdYliWywbQh7J6Di244bN+XGstCwQbwIhdt7JloJNUbMadQFQq/qzu06ts74+QIBAw==";
    private static final String pubPagKey = "MIGdMA0GCSqGSIb3DQEBAQUAA4GLADCBhwKBgQC2Yx3A9v0GvQETq/67IfmBZn4Tjz8m1bdtJAzwi7L7G8bII8GCj1uPrPDIBd3ltqe4w0PAbiS4IeOZIMtcnbLSJPEDwO40iKINXaOR8BzMuuKsK9xrWU3kD0lRo1yKDg/UgAWvRO20uR2CjMuGgAAdVuXkOf2wHo9dtnqvOtILQQIBAw==";
    /**
     * Built lazily by initClient on the first doRequest and reused afterwards.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Most recent Call; the dialog listener and cancelRequest cancel it.
     */
    private Call mCall;
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread, whichever thread
     * posts it.
     */
    private Handler mHandler;
    /**
     * Created on the first doRequest that has openLoad set, and set back to null whenever it is
     * dismissed, so the next request builds a fresh one.
     */
    private LoadProgress loading;
    /**
     * Mirror of addParam's key/value pairs, used only to build debug log lines.
     */
    private Map<String, String> mMap;
    private String mFileName;
    private String requestMethod;

    private CallBack<T> mCallBack;
    private String loadingTip;
    /**
     * Passed to LoadProgress and cleared by doRequestNoClose. Like openLoad and loadingTip, it is
     * never restored, so it carries over to later requests on the same instance.
     */
    private boolean hasLoadingClose = true;
    private Context mContext;
    /**
     * Also cleared by onFailure, so after one network failure later requests on this instance show
     * no dialog.
     */
    public boolean openLoad = true;
    /**
     * Set only by the catch in onResponse; the finally block reads it to show the error toast and
     * end the cycle.
     */
    private boolean isJSONException;
    private UserInfoSave userInfoSave;
    // 密码
    private String pwd;

    // 参数
    private ParamBean paramBean;
    /**
     * Holds the method name (M) and the parameter list (P); doRequest appends it to paramBean's AM
     * list.
     */
    private ParamAMBean paramAMBean;
    private ParamChildPBean paramChildPBean;


    public BaseJsonRequest(Context context, CallBack<T> callBack) {
        mHandler = new Handler(Looper.getMainLooper());
        mMap = new HashMap<>();
        mContext = context;
        mCallBack = callBack;
        // The client's timeouts are read from this shared object when the client is built.
        userInfoSave = WhawkApplication.userInfoSave;
    }

    private void initClient() {
        if (mOkHttpClient == null) {
            try {

                // Each timeout is userInfoSave.timeOut seconds, read once, so later changes to
                // that value do not reach a client already built. If building throws, the client
                // stays null.
                mOkHttpClient = new OkHttpClient.Builder()
                        .readTimeout(userInfoSave.timeOut, TimeUnit.SECONDS)//设置读取超时时间
                        .writeTimeout(userInfoSave.timeOut, TimeUnit.SECONDS)//设置写的超时时间
                        .connectTimeout(userInfoSave.timeOut, TimeUnit.SECONDS)//设置连接超时时间
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重置Request参数
     */
    public void resetParam() {
        // doRequest appends paramAMBean to AM on every call, so reusing an instance without this
        // reset sends the same entry again in the AM list.
        paramBean = new ParamBean();
        paramAMBean = new ParamAMBean();
        mMap = new HashMap<>();
    }

    /**
     * 请求的参数
     */
    protected void addParam(String key, Object pv) {
        // Null values are dropped; an empty string, such as note in configUrlRequest, is still
        // sent.
        if (pv != null) {
            if (paramBean == null) {
                paramBean = new ParamBean();
            }
            if (paramAMBean == null) {
                paramAMBean = new ParamAMBean();
            }
            // Each call appends a new name/value entry, so a repeated key appears twice in P while
            // mMap keeps only its last value.
            paramChildPBean = new ParamChildPBean();
            paramChildPBean.setPN(key);
            paramChildPBean.setPV(pv.toString());
            paramAMBean.getP().add(paramChildPBean);
            mMap.put(key, StringUtil.toString(pv));
        }
    }

    /**
     * 请求包含JSON对象的参数
     */
    protected void addJsonParam(String pv) {
        if (pv != null) {
            if (paramBean == null) {
                paramBean = new ParamBean();
            }
            if (paramAMBean == null) {
                paramAMBean = new ParamAMBean();
            }
            // The entry has a value but no name, and nothing goes into mMap, so these values never
            // appear in the debug URL line.
            paramChildPBean = new ParamChildPBean();
            paramChildPBean.setPV(pv);
            paramAMBean.getP().add(paramChildPBean);
        }
    }

    /**
     * hasLoadingClose only takes effect if the dialog has not been created yet on this instance.
     */
    protected void doRequestNoClose(String requestUrl, String requestMethod) {
        hasLoadingClose = false;
        doRequest(requestUrl, requestMethod);
    }

    /**
     * The tip likewise reaches only a dialog built during this request.
     */
    protected void doRequestByLoadingTip(String requestUrl, String requestMethod, String loadingTip) {
        this.loadingTip = loadingTip;
        doRequest(requestUrl, requestMethod);
    }

    /**
     * Skips the dialog for this and every later request on the instance, because openLoad is never
     * set back.
     */
    protected void doRequestNoLoading(String requestUrl, String requestMethod) {
        openLoad = false;
        doRequest(requestUrl, requestMethod);
    }

    protected void configUrlRequestNoLoading() {
        openLoad = false;
        configUrlRequest();
    }

    /**
     * Queues three fixed parameters for the version-info method and sends them to a fixed base
     * address; getJsonUrl still appends its suffix.
     */
    protected void configUrlRequest() {
        addParam("appType", 99);
        addParam("sysType", 1);
        addParam("note", "");
        doRequest("http://realestate.example/API", "OnLineServiceMS_BLL.APPAPIBLL.GetLatestAPPVersionInfo");
    }

    /**
     * 普通请求
     */
    protected void doRequest(String requestUrl, String requestMethod) {
        // Reset so that a parse error in an earlier reply on this instance does not trigger the
        // error path again.
        isJSONException = false;
        this.requestMethod = requestMethod;
        if (openLoad) {
            // Only the dialog work waits for the UI thread; the request below is built and
            // enqueued on the calling thread right away.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (loading == null) {
                        loading = LoadProgress.createDialog(mContext, hasLoadingClose,
                                loadingTip, new View.OnClickListener() {

                                    // Handles the listener passed to the dialog: it cancels the
                                    // call, drops the dialog and reports onTimeout.
                                    @Override
                                    public void onClick(View v) {
                                        if (mCall != null) {
                                            mCall.cancel();
                                        }
                                        if (loading != null) {
                                            if (loading.isShowing()) {
                                                loading.dismiss();
                                            }
                                            loading = null;
                                        }
                                        if (mCallBack != null) {
                                            mCallBack.onTimeout();
                                        }
                                    }
                                });
                    }

                    // Shown only for a live Activity context; with any other Context the dialog is
                    // created but stays hidden.
                    if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                        if (!loading.isShowing()) {
                            loading.show();
                        }
                    }
                }
            });
        }
        // With an empty URL nothing is sent and neither callback method fires.
        if (StringUtil.isNotEmpty(requestUrl)) {
            String url = getJsonUrl(requestUrl);
            // Debug builds log the target with the mapped parameters as a query string, e.g. a=1
            // and b=2 give url?a=1&b=2 in HashMap order. The SyncAppData method is left out of all
            // logging.
            if (isLoggable() && !"HouseTradeApp_BLL.TradeApp.SysConfigInfoBLL.SyncAppData".equals(this.requestMethod)) {
                if (mMap != null && mMap.size() > 0) {
                    StringBuilder mStringBuilder = new StringBuilder(url);
                    mStringBuilder.append("?");
                    for (Map.Entry<String, String> item : mMap.entrySet()) {
                        mStringBuilder.append(item.getKey());
                        mStringBuilder.append("=");
                        mStringBuilder.append(item.getValue());
                        mStringBuilder.append("&");
                    }
                    // Drops the trailing '&' added after the last pair.
                    Log.d(TAG, mStringBuilder.substring(0, mStringBuilder.length() - 1));
                } else {
                    Log.d(TAG, url);
                }
            }
            initClient();
            Request.Builder builder = new Request.Builder()
                    .url(url);
            // Reuses the session id captured from an earlier response's Set-Cookie header.
            if (StringUtil.isNotEmpty(MyCookieStore.jsessionid)) {
                builder.addHeader("Cookie", "JSESSIONID=" + MyCookieStore.jsessionid)
                        .tag(mContext);
            } else {
                builder.tag(mContext);
            }

            if (paramBean == null) {
                paramBean = new ParamBean();
            }
            // If paramAMBean does not exist yet (nothing added since construction), P gets one
            // empty entry. After resetParam the bean exists, so P is sent empty.
            if (paramAMBean == null) {
                paramAMBean = new ParamAMBean();
                paramChildPBean = new ParamChildPBean();
                paramAMBean.getP().add(paramChildPBean);
            }
            paramAMBean.setM(requestMethod);
            // A new token is made for every send, so each request carries the current time.
            paramBean.setTC(getTC());
            paramBean.getAM().add(paramAMBean);
            String sendModelTemp = GsonUtil.objectToJson(paramBean);
            if (isLoggable() && !"HouseTradeApp_BLL.TradeApp.SysConfigInfoBLL.SyncAppData".equals(this.requestMethod)) {
                try {
                    Logger.json(sendModelTemp);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "sendModelTemp:" + sendModelTemp);
                }
            }
            // The bean JSON is Base64-encoded, passed through StringUtil.getQD and placed in an
            // outer object: {"QD":"<encoded>", "RT":"1", "JM":true}.
            String sendModel = "{\"QD\":" + "\"" + StringUtil.getQD(Base64.encode(sendModelTemp)) + "\"" + ", \"RT\":\"" + rt + "\", \"JM\":true" + "}";
            if (isLoggable() && !"HouseTradeApp_BLL.TradeApp.SysConfigInfoBLL.SyncAppData".equals(this.requestMethod)) {
                Log.d(TAG, "sendModel:" + sendModel);
            }
            final Request request = builder
                    .post(RequestBody.create(JSON, sendModel))// 传递请求体
                    .build();
            // This object is the callback, so the reply lands in onResponse or onFailure on an
            // OkHttp thread.
            mCall = mOkHttpClient.newCall(request);
            mCall.enqueue(this);
        }
    }

    /**
     * 当前时间(ssmmHHyyyyMMdd)拼接盐值的MD5，再用公钥RSA加密
     */
    @SuppressLint("SimpleDateFormat")
    private String getTC() {
        // The pattern puts seconds, minutes and hours before year, month and day, giving 14
        // digits. If encryption throws, null is returned and the request goes out with a null TC.
        SimpleDateFormat df = new SimpleDateFormat("ssmmHHyyyyMMdd");
        String nowTime = df.format(new Date());
        String md5Time = nowTime + Md5Utils.getMd5("YOUR_TC_SALT");
        String pubTokenKeyResult = null;
        try {
            pubTokenKeyResult = RSAUtils.encryptByPublicKey(md5Time, pubTokenKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pubTokenKeyResult;
    }


    /**
     * Both methods run on the UI thread. onTimeout is the only failure signal: it fires on dialog
     * cancel, network failure, an empty or N-marked reply, and a parse error.
     */
    public interface CallBack<T> {
        void onSuccess(T t);

        void onTimeout();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Runs on an OkHttp thread; closeLoad posts the dialog dismissal and the onTimeout call.
        e.printStackTrace();
        openLoad = false;
        closeLoad();
        // A failure whose message is exactly "Socket closed" ends silently; any other failure
        // shows the network error toast.
        if (!"Socket closed".equals(e.getLocalizedMessage())) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toasty.error("网络错误，请稍后再试！");
                }
            });
        }
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        // The body can be read only once and should not be read on the UI thread, so it is
        // consumed here before the thread switch.
        final String body = response.body().string();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Headers headers = response.headers();
                    // Only the first Set-Cookie header is examined; the outer break stops the scan
                    // after it, whether or not it held a session id.
                    for (int i = 0; i < headers.size(); i++) {
                        if ("Set-Cookie".equals(headers.name(i))) {
                            String[] attributes = headers.value(i).split(";");
                            for (String attribute : attributes) {
                                // The limit keeps an empty value ("JSESSIONID=") as "", which clears the session.
                                String[] pair = attribute.split("=", 2);
                                if ("JSESSIONID".equals(pair[0])) {
                                    //获取session的sessionId
                                    MyCookieStore.jsessionid = pair[1];
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    if (isLoggable() && !"HouseTradeApp_BLL.TradeApp.SysConfigInfoBLL.SyncAppData".equals(requestMethod)) {
                        try {
                            Logger.d("RequestMethod: " + requestMethod);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "RequestMethod: " + requestMethod);
                        }
                        if (mMap != null && mMap.size() > 0) {
                            StringBuilder mStringBuilder = new StringBuilder("RequestMethod: " + requestMethod);
                            mStringBuilder.append("?");
                            for (Map.Entry<String, String> item : mMap.entrySet()) {
                                mStringBuilder.append(item.getKey());
                                mStringBuilder.append("=");
                                mStringBuilder.append(item.getValue());
                                mStringBuilder.append("&");
                            }
                            Log.d(TAG, mStringBuilder.substring(0, mStringBuilder.length() - 1));
                        }
                        try {
                            Logger.json(body);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, body);
                        }
                    }
                    // 与服务器返回数据结构对应，解析object
                    JSONObject mainObject = new JSONObject(body);
                    // Expected shape: R holds an array, or a string containing one, whose first
                    // item has a V string that is itself a JSON array, e.g.
                    // {"R":[{"V":"[{...}]"}]}.
                    if (mainObject.has("R")) {
                        JSONArray resultArray = new JSONArray(mainObject.getString("R"));
                        if (resultArray.length() > 0) {

                            JSONObject resultObject = resultArray.getJSONObject(0);
                            String returnValue = resultObject.getString("V");

                            JSONArray returnValueArray = new JSONArray(returnValue);
                            if (returnValueArray.length() > 0) {

                                Gson gson = new Gson();
                                // T comes from the runtime subclass's type argument. The whole V
                                // text is decoded into it, so T must be a type Gson can read from
                                // a JSON array, such as a List.
                                Type type = ((ParameterizedType) BaseJsonRequest.this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                                final T t = gson.fromJson(returnValue, type);
                                // A second post defers onSuccess to a later message; the dialog is
                                // dismissed in the same step, just before the callback.
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (loading != null) {
                                            if (loading.isShowing()) {
                                                loading.dismiss();
                                            }
                                            loading = null;
                                        }
                                        mCallBack.onSuccess(t);
                                    }
                                });

                            } else {
                                // An empty V array ("[]") counts as failure: toast, then
                                // closeLoad, which calls onTimeout.
                                Toasty.error("网络错误，请稍后再试！");
                                closeLoad();
                            }
                        } else {
                            Toasty.error("网络错误，请稍后再试！");
                            closeLoad();
                        }
                    } else if (mainObject.has("N")) {
                        Toasty.error("网络错误，请稍后再试！");
                        closeLoad();
                    }
                } catch (Exception e) {
                    // Any exception in the block above, including malformed JSON or the failed
                    // type cast, is routed to the failure path in finally.
                    e.printStackTrace();
                    if (isLoggable() && !"HouseTradeApp_BLL.TradeApp.SysConfigInfoBLL.SyncAppData".equals(requestMethod)) {
                        Log.d(TAG, body);
                    }
                    isJSONException = true;
                } finally {
                    if (isJSONException) {
                        Toasty.error("网络错误，请稍后再试！");
                        closeLoad();
                    }
                }
            }
        });

    }

    private String getJsonUrl(String url) {
        // E.g. base X becomes X/API/JavaService/JavaSendData/.
        return url + "/API/JavaService/JavaSendData/";
    }

    private boolean isLoggable() {
        // Logging is on only when the app is built debuggable.
        return mContext != null
                && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Used on every failure path; unlike closeLoading, it also notifies the caller through
     * onTimeout.
     */
    private void closeLoad() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (loading != null) {
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                    loading = null;
                }
                if (mCallBack != null) {
                    mCallBack.onTimeout();
                }

            }
        });
    }

    /**
     * Dismisses the dialog without notifying the callback.
     */
    public void closeLoading() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (loading != null) {
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                    loading = null;
                }
            }
        });
    }

    /**
     * The cancel is posted, so it runs after any dialog setup already queued. OkHttp then reports
     * a call still in flight to onFailure, which calls onTimeout.
     */
    public void cancelRequest() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mCall != null) {
                    mCall.cancel();
                }
                if (loading != null) {
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                    loading = null;
                }
            }
        });
    }
}
