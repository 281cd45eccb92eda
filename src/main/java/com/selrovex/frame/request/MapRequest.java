/*
 * Sends form requests whose reply is deserialized into a Map<String, Object>, taking parameters as
 * alternating key and value arguments.
 */
package com.selrovex.frame.request;

import android.content.Context;

import java.io.File;
import java.util.Map;

public class MapRequest extends
		BaseRequest<Map<String, Object>> {

	public MapRequest(
			Context context,
			CallBack<Map<String, Object>> callBack) {
		super(context, callBack);

	}


	/**
	 * Each pair goes through addParam before the send; an odd trailing argument is ignored.
	 */
	public void request(String requestUrl, Object... o) {
		for (int i = 0; i < o.length / 2; i++) {
			addParam(String.valueOf(o[i * 2]), o[i * 2 + 1]);
		}

		doRequest(requestUrl);
	}

	public void requestNoLoad(String requestUrl, Object... o) {
		for (int i = 0; i < o.length / 2; i++) {
			addParam(String.valueOf(o[i * 2]), o[i * 2 + 1]);
		}

		doRequestNoLoading(requestUrl);
	}
	
	/**
	 * Uses the custom path, so the reply is handed over without a status check.
	 */
	public void requestCustomer(String requestUrl, Object... o) {
		for (int i = 0; i < o.length / 2; i++) {
			addParam(String.valueOf(o[i * 2]), o[i * 2 + 1]);
		}

		customerRequest(requestUrl);
	}
	
	/**
	 * The file part, when the file exists, is added before the other parameters.
	 */
	public void requestCustomerByFile(String requestUrl, String keyFile, File file, Object... o) {
		if (file != null && file.exists()){
			addFile(keyFile, file);
		}
		for (int i = 0; i < o.length / 2; i++) {
			addParam(String.valueOf(o[i * 2]), o[i * 2 + 1]);
		}

		customerRequest(requestUrl);
	}
}
