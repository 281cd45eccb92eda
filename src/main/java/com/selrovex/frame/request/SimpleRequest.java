/*
 * Sends form requests whose reply is handed over as a String; with status 1 that is the result
 * field.
 */
package com.selrovex.frame.request;

import android.content.Context;

public class SimpleRequest extends
		BaseRequest<String> {

	public SimpleRequest(
			Context context,
			CallBack<String> callBack) {
		super(context, callBack);

	}


	/**
	 * Odd trailing arguments are ignored, since pairs are counted by integer division.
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
	 * Skips the status check in onResponse.
	 */
	public void requestCustomer(String requestUrl, Object... o) {
		for (int i = 0; i < o.length / 2; i++) {
			addParam(String.valueOf(o[i * 2]), o[i * 2 + 1]);
		}

		customerRequest(requestUrl);
	}
}
