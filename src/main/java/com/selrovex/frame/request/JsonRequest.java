/*
 * Sends a method name and parameters through BaseJsonRequest to the configured service URL and
 * delivers a list of maps. Each keyed variant first clears parameters with resetParam. If
 * userInfoSave.serviceUrl is still empty, it loads the configuration through LoadConfigUrlUtil and
 * adds the pairs and sends only in onFinish; otherwise it does both at once. A failed
 * configuration load is reported through the caller's onTimeout. The Json variants send one
 * ready-made parameter string to the current service URL without that check.
 */
package com.selrovex.frame.request;

import android.app.Activity;
import android.content.Context;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.VersionInfo;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.frame.util.StringUtil;

import java.util.List;
import java.util.Map;

public class JsonRequest extends BaseJsonRequest<List<Map<String, Object>>> {

	/**
	 * When created from an Activity, the request is registered with the application together with
	 * that Activity.
	 */
	public JsonRequest(Context ctx, CallBack<List<Map<String, Object>>> callBack) {
		super(ctx, callBack);
		mContext = ctx;
		this.callBack = callBack;
		if (ctx instanceof Activity) {
			WhawkApplication.application.addJsonRequest((Activity)ctx, this);
		}
	}

	/**
	 * Kept here because the configuration listeners need the context and callback after the
	 * constructor returns.
	 */
	private Context mContext;
	private CallBack<List<Map<String, Object>>> callBack;

	/**
	 * Varargs alternate key and value: request("m", "id", 5, "name", "a") adds id=5 and name=a.
	 * With an odd count the last element is dropped, since 5 elements give 2 pairs.
	 */
	public void request(final String method, final Object... o) {

		resetParam();
		if (StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl)) {
			LoadConfigUrlUtil.getInstance().loadConfigUrl(mContext,
					new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
						@Override
						public void onFinish(VersionInfo version) {

							for (int i = 0; i < o.length / 2; i++) {
								addParam(String.valueOf(o[i * 2]),
										o[i * 2 + 1]);
							}
							// Of the keyed variants, only request sets openLoad before sending.
							openLoad = true;
							doRequest(WhawkApplication.userInfoSave.serviceUrl, method);
						}

						@Override
						public void onTimeout() {
							callBack.onTimeout();
						}
					});
		} else {
			for (int i = 0; i < o.length / 2; i++) {
				addParam(String.valueOf(o[i * 2]), o[i * 2 + 1]);
			}
			openLoad = true;
			doRequest(WhawkApplication.userInfoSave.serviceUrl, method);
		}

	}

	/**
	 * Follows the same flow as request, but sends through doRequestNoClose and leaves openLoad
	 * unchanged.
	 */
	public void requestNoClose(final String method, final Object... o) {

		resetParam();
		if (StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl)) {
			LoadConfigUrlUtil.getInstance().loadConfigUrl(mContext,
					new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
						@Override
						public void onFinish(VersionInfo version) {

							for (int i = 0; i < o.length / 2; i++) {
								addParam(String.valueOf(o[i * 2]),
										o[i * 2 + 1]);
							}
							doRequestNoClose(WhawkApplication.userInfoSave.serviceUrl,
									method);
						}

						@Override
						public void onTimeout() {
							callBack.onTimeout();
						}
					});
		} else {
			for (int i = 0; i < o.length / 2; i++) {
				addParam(String.valueOf(o[i * 2]), o[i * 2 + 1]);
			}
			doRequestNoClose(WhawkApplication.userInfoSave.serviceUrl, method);
		}

	}

	/**
	 * Follows the same flow and passes loadingTip on to doRequestByLoadingTip.
	 */
	public void requestByLoadingTip(final String method, final String loadingTip, final Object... o) {

		resetParam();
		if (StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl)) {
			LoadConfigUrlUtil.getInstance().loadConfigUrl(mContext,
					new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
						@Override
						public void onFinish(VersionInfo version) {

							for (int i = 0; i < o.length / 2; i++) {
								addParam(String.valueOf(o[i * 2]),
										o[i * 2 + 1]);
							}
							doRequestByLoadingTip(
									WhawkApplication.userInfoSave.serviceUrl, method,
									loadingTip);
						}

						@Override
						public void onTimeout() {
							callBack.onTimeout();
						}
					});
		} else {
			for (int i = 0; i < o.length / 2; i++) {
				addParam(String.valueOf(o[i * 2]), o[i * 2 + 1]);
			}
			doRequestByLoadingTip(WhawkApplication.userInfoSave.serviceUrl, method, loadingTip);
		}

	}

	/**
	 * Follows the same flow and sends through doRequestNoLoading.
	 */
	public void requestNoLoad(final String method, final Object... o) {

		resetParam();
		if (StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl)) {
			LoadConfigUrlUtil.getInstance().loadConfigUrl(mContext,
					new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
						@Override
						public void onFinish(VersionInfo version) {
							for (int i = 0; i < o.length / 2; i++) {
								addParam(String.valueOf(o[i * 2]),
										o[i * 2 + 1]);
							}
							doRequestNoLoading(WhawkApplication.userInfoSave.serviceUrl, method);
						}

						@Override
						public void onTimeout() {
							callBack.onTimeout();
						}
					});
		} else {
			for (int i = 0; i < o.length / 2; i++) {
				addParam(String.valueOf(o[i * 2]), o[i * 2 + 1]);
			}
			doRequestNoLoading(WhawkApplication.userInfoSave.serviceUrl, method);
		}

	}

	/**
	 * Skips the configuration check, so an empty service URL is passed on as it is.
	 */
	public void requestJson(String method, String param) {

		resetParam();
		addJsonParam(param);
		doRequest(WhawkApplication.userInfoSave.serviceUrl, method);
	}

	public void requestJsonByLoadingTip(String method, String loadingTip,
			String param) {

		resetParam();
		addJsonParam(param);
		doRequestByLoadingTip(WhawkApplication.userInfoSave.serviceUrl, method, loadingTip);
	}

	public void requestJsonNoLoad(String method, String param) {

		resetParam();
		addJsonParam(param);
		doRequestNoLoading(WhawkApplication.userInfoSave.serviceUrl, method);
	}

	/**
	 * Sets openLoad before asking for the configuration; the NoLoad form below leaves it
	 * unchanged.
	 */
	public void requestConfigUrl() {
		openLoad = true;
		configUrlRequest();
	}

	public void requestConfigUrlNoLoad() {

		configUrlRequestNoLoading();
	}

}
