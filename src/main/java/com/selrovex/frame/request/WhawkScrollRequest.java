package com.selrovex.frame.request;

import android.content.Context;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.bean.WhawkScrollBean;

import java.util.Map;

/**
 * One page of a scrolling list: every entry of the map goes as a parameter to the service URL,
 * and the answer's rows and paging come back as a WhawkScrollBean.
 */
public class WhawkScrollRequest extends BaseRequest<WhawkScrollBean> {

    public WhawkScrollRequest(Context context, CallBack<WhawkScrollBean> callBack) {
        super(context, callBack);
    }

    /**
     * Every map entry is added before doRequestNoLoading is called, so the request carries the
     * whole map.
     */
    public void requestNoLoad(Map<String, Object> param) {
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            addParam(entry.getKey(), entry.getValue());
        }
        doRequestNoLoading(WhawkApplication.userInfoSave.serviceUrl);
    }
}
