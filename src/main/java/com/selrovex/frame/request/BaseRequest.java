/*
 * Sends one form request through OkHttp and hands the JSON reply to a CallBack as the subclass's
 * type argument T. Subclasses add parts with addParam and addFile, which build a multipart body in
 * mBuilder, then call a doRequest variant that sets the openLoad, isListOnly and unCoverUrl flags
 * read by doRequest and onResponse. isListOnly and unCoverUrl are never cleared, so they stay set
 * for later calls on the same instance. The call is enqueued, so onFailure and onResponse run on
 * an OkHttp thread and post all dialog, toast and callback work to the main looper through
 * mHandler. The session id is shared through MyCookieStore.jsessionid.
 */
package com.selrovex.frame.request;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.toast.Toasty;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest<T> implements Callback {
	private static final String TAG = "baseRequest";
	private MultipartBody.Builder mBuilder;
	private Call mCall;
	private OkHttpClient mOkHttpClient;
	private Context mContext;
	private LoadProgress loading;
	private CallBack<T> mCallBack;
	/**
	 * Read by doRequest to decide whether to show the loading dialog; onFailure sets it false.
	 */
	private boolean openLoad = true;
	/**
	 * Makes a status-1 reply deserialize from the whole body instead of its result field.
	 */
	private boolean isListOnly = false;
	/**
	 * Skips getJsonUrl and the status check, so the reply, or its result field, goes straight to
	 * onSuccess.
	 */
	private boolean unCoverUrl = false;
	private String mFileName;
	private InputStream mInputStream;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holds every non-null parameter, empty ones included, and is used only to log the request as
	 * a query string.
	 */
	private Map<String, String> mMap = new HashMap<String, String>();
	/**
	 * Set by the first not-logged-in reply so that later ones on this instance do nothing.
	 */
	private boolean isFirst;
	/**
	 * Set in onResponse's catch so that its finally block shows the error and closes the dialog.
	 */
	private boolean isJSONException;

	private String pwd;

	public BaseRequest(Context context, CallBack<T> callBack) {
		mContext = context;
		mCallBack = callBack;
		userInfoSave = WhawkApplication.userInfoSave;
	}

	private UserInfoSave userInfoSave;

	/**
	 * Builds the client once per instance, using userInfoSave.timeOut seconds for the read, write
	 * and connect timeouts.
	 */
	private void initClient() {
		if (mOkHttpClient == null) {
			try {

				mOkHttpClient = new OkHttpClient.Builder()
						.readTimeout(userInfoSave.timeOut, TimeUnit.SECONDS)
						.writeTimeout(userInfoSave.timeOut, TimeUnit.SECONDS)
						.connectTimeout(userInfoSave.timeOut, TimeUnit.SECONDS)
						.build();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void addParam(String key, Object value) {
		if (value != null) {
			// An empty or "null" string adds no part, so it starts no body either: a body without
			// parts cannot be built.
			if (mBuilder == null && !(value instanceof String && (StringUtil.isEmpty(value.toString())
					|| "null".equals(value.toString())))) {
				mBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

			}
			if (value instanceof String) {
				if (StringUtil.isNotEmpty(value.toString()) && !"null".equals(value.toString())) {
					mBuilder.addFormDataPart(key, value.toString());
				}
			} else {
				mBuilder.addFormDataPart(key, value.toString());
			}
			// The map gets the pair even when no part was added, so the log can show parameters
			// that are not in the body.
			mMap.put(key, StringUtil.toString(value));
			Log.d(TAG, StringUtil.append(key, "=", value));
		}

	}

	/**
	 * A null or missing file is skipped; an existing one starts the body if needed and is sent as
	 * an octet-stream part named after the file.
	 */
	protected void addFile(String key, File file) {
		if (file != null && file.exists()) {
			if (mBuilder == null) {
				mBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

			}
			RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"),
					file);
			mBuilder.addFormDataPart(key, file.getName(), fileBody);
		}

	}
	protected void doRequestNoLoading(String requestUrl) {
		openLoad = false;
		doRequest(requestUrl);
	}
	
	protected void doRequestList(String requestUrl) {
		isListOnly = true;
		doRequest(requestUrl);
	}

	protected void doRequestNoLoadList(String requestUrl) {
		isListOnly = true;
		openLoad = false;
		doRequest(requestUrl);
	}

	protected void customerRequest(String requestUrl) {
		unCoverUrl = true;
		doRequest(requestUrl);
	}

	protected void customerRequestNoLoading(String requestUrl) {
		openLoad = false;
		unCoverUrl = true;
		doRequest(requestUrl);
	}

	/**
	 * Sends a POST with the multipart body if any part was added, otherwise a GET; the reply
	 * arrives later in onResponse or onFailure.
	 */
	protected void doRequest(String requestUrl) {

		isJSONException = false;
		if (openLoad) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (loading == null) {
						loading = LoadProgress.createDialog(mContext);
					}
					// The dialog is created for any context but shown only for an Activity that is
					// not finishing and not already showing it.
					if (mContext instanceof Activity) {
						if (!((Activity)mContext).isFinishing() && !loading.isShowing()) {
							loading.show();
						}
					}
				}
			});
		}
		if (!unCoverUrl) {
			requestUrl = getJsonUrl(requestUrl);
		}
		// Example: id=5 and name=a are logged as url?id=5&name=a, in HashMap order, and the
		// substring drops the trailing ampersand.
		if (mMap != null && mMap.size() > 0) {
			StringBuilder sb = new StringBuilder(requestUrl);
			sb.append("?");
			for (Map.Entry<String, String> entry : mMap.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				sb.append(key);
				sb.append("=");
				sb.append(value);
				sb.append("&");
			}
			Log.d(TAG, sb.substring(0, sb.length() - 1));
		} else {
			Log.d(TAG, requestUrl);
		}
		initClient();

		Request.Builder builder = new Request.Builder().url(requestUrl);

		// Sends the stored session id back as a cookie; the context is set as the request tag in
		// both branches.
		if (StringUtil.isNotEmpty(MyCookieStore.jsessionid)) {
			builder.addHeader("Cookie", "JSESSIONID=" + MyCookieStore.jsessionid).tag(mContext);
		} else {
			builder.tag(mContext);
		}
		Request request;
		if (mBuilder != null) {
			request = builder.post(mBuilder.build()).build();
			mCall = mOkHttpClient.newCall(request);
		} else {
			request = builder.get().build();
			mCall = mOkHttpClient.newCall(request);
		}

		mCall.enqueue(this);
	}


	@Override
	public void onFailure(Call call, IOException e) {
		e.printStackTrace();
		openLoad = false;
		closeLoad();

		// An exception whose message is exactly "Socket closed" gets no error toast.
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
		// The body is read here, off the main thread, because it can be consumed only once; all
		// later work runs on the main looper.
		final String body = response.body().string();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// keep the session id sent in the first Set-Cookie header
					Headers headers = response.headers();
					for (int i = 0; i < headers.size(); i++) {
						if ("Set-Cookie".equals(headers.name(i))) {
							// Example: "JSESSIONID=abc; Path=/" splits into "JSESSIONID=abc" and "
							// Path=/", storing abc; later attributes keep their leading space, so
							// the id is matched only as the first attribute.
							String[] attributes = headers.value(i).split(";");
							for (String attribute : attributes) {
								// The limit keeps an empty value ("JSESSIONID=") as "", which clears the session.
								String[] pair = attribute.split("=", 2);
								if ("JSESSIONID".equals(pair[0])) {
									MyCookieStore.jsessionid = pair[1];
									break;
								}
							}
							// Only the first Set-Cookie header is examined, whether or not it held
							// the id.
							break;
						}
					}
					Log.d(TAG, body);
					JSONObject json = new JSONObject(body);
					// Custom requests ignore status and use the whole object when there is no
					// result field, otherwise the result field.
					if (unCoverUrl) {
						Gson gson = new Gson();
						// T is read from the generic superclass, so the instance must come from a
						// subclass that fixes T, as MapRequest does; a plain BaseRequest fails the
						// ParameterizedType cast.
						Type genType = BaseRequest.this.getClass().getGenericSuperclass();
						Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
						T list;
						if (!json.has("result")) {
							list = gson.fromJson(json.toString(), params[0]);
						} else {
							list = gson.fromJson(json.getString("result"), params[0]);

						}
						mCallBack.onSuccess(list);
						return;
					}
					int status = json.getInt("status");

					// Status 10 reports an error, shows the server's error text and calls
					// killBefore, but only for the first such reply on this instance.
					if (status == CallBack.CODE_NOLOGIN) {// not login
						if (!isFirst) {
							if (mCallBack != null) {
								mCallBack.onError(CallBack.CODE_NOLOGIN, json.getString("error"));
							}
							Toast.makeText(mContext, json.getString("error"), Toast.LENGTH_LONG).show();

							WhawkApplication.application.killBefore();
							isFirst = true;
						}
					} else if (status == CallBack.CODE_SUCCESS) {// success
						Gson gson = new Gson();
						Type genType = BaseRequest.this.getClass().getGenericSuperclass();
						T t;
						Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
						// Chooses what to deserialize: for a String T the result field, for list
						// requests the raw body, the whole object when it has page or info, and
						// otherwise result; for example, {"status":1,"result":{...}} with a Map T
						// gives the result object.
						if ("class java.lang.String".equals(params[0].toString())) {
							t = gson.fromJson(json.getString("result"), params[0]);
						} else if (isListOnly) {
							t = gson.fromJson(body, params[0]);
						} else if (json.has("page")) {
							t = gson.fromJson(json.toString(), params[0]);
						} else {
							if (json.has("info")) {
								t = gson.fromJson(json.toString(), params[0]);
							} else {
								t = gson.fromJson(json.getString("result"), params[0]);
							}
						}
						mCallBack.onSuccess(t);
					} else if (status == CallBack.CODE_SERVER) {// serverError
						if (mCallBack != null) {
							mCallBack.onError(status, json.getString("error"));
						}
						Toast.makeText(mContext, json.getString("error"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					if (mCallBack != null) {
						mCallBack.onError(CallBack.CODE_JSONERROR, body);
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

	/**
	 * Returns the URL unchanged; it is protected so a subclass can rewrite it, and custom requests
	 * skip it.
	 */
	protected String getJsonUrl(String basicUrl) {

		StringBuilder sb = new StringBuilder();
		sb.append(basicUrl);

		return sb.toString();

	}

	/**
	 * Nulls the dialog after dismissing it so the next doRequest creates a new one, then calls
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
	 * Cancels only when a callback is set and a call exists; this runs on the main looper after
	 * any dialog work already posted.
	 */
	public void cancelRequest() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCallBack != null && mCall != null) {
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

	public void hintLoading() {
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
	 * Codes 1, 2 and 10 are compared with the reply's status field; 5 is only used locally for a
	 * reply that cannot be parsed.
	 */
	public interface CallBack<T> {
		int CODE_NOLOGIN = 10;

		int CODE_SUCCESS = 1;

		int CODE_SERVER = 2;

		int CODE_JSONERROR = 5;

		void onSuccess(T list);

		void onError(int code, Object error);

		void onTimeout();
	}
}
