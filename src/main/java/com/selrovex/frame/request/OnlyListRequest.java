/*
 * Sends form requests whose reply becomes an OnlyListDto, taking parameters as alternating key and
 * value arguments.
 */
package com.selrovex.frame.request;

import android.content.Context;

import com.selrovex.frame.data.OnlyListDto;

public class OnlyListRequest extends
		BaseRequest<OnlyListDto> {

	public OnlyListRequest(
			Context context,
			CallBack<OnlyListDto> callBack) {
		super(context, callBack);

	}


	/**
	 * Goes through doRequestList, so a status-1 reply is deserialized from the whole body rather
	 * than its result field.
	 */
	public void request(String requestUrl, Object... o) {
		for (int i = 0; i < o.length / 2; i++) {
			addParam(String.valueOf(o[i * 2]), o[i * 2 + 1]);
		}

		doRequestList(requestUrl);
	}

	public void requestNoLoad(String requestUrl, Object... o) {
		for (int i = 0; i < o.length / 2; i++) {
			addParam(String.valueOf(o[i * 2]), o[i * 2 + 1]);
		}

		doRequestNoLoadList(requestUrl);
	}
	
	/**
	 * Uses the custom path: there is no status check and the list flag is not set.
	 */
	public void requestCustomer(String requestUrl, Object... o) {
		for (int i = 0; i < o.length / 2; i++) {
			addParam(String.valueOf(o[i * 2]), o[i * 2 + 1]);
		}

		customerRequest(requestUrl);
	}
}
