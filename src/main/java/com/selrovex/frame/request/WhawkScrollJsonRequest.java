/*
 * Sends a paged JSON request: every caller parameter is copied into the request, then the page
 * description is added as a JSON string under "page" along with an empty "note". The call goes to
 * the service URL held in WhawkApplication.userInfoSave, using the given method name.
 */
package com.selrovex.frame.request;

import android.content.Context;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.bean.PageBean;
import com.selrovex.frame.util.GsonUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WhawkScrollJsonRequest extends BaseJsonRequest<List<Map<String, Object>>>
{
    private CallBack<List<Map<String, Object>>> callBack;

    public WhawkScrollJsonRequest(Context ctx, CallBack<List<Map<String, Object>>> callBack)
    {
        super(ctx, callBack);
        this.callBack = callBack;
    }

    public void request(String method, PageBean page ,Map<String,Object> param,boolean openLoad)
    {
        Set<Map.Entry<String, Object>> set = param.entrySet();

        Iterator<Map.Entry<String,Object>> it = set.iterator();

        while (it.hasNext())
        {
            Map.Entry<String,Object> entry = it.next();
            addParam(entry.getKey(),entry.getValue());
        }
        addParam("page",GsonUtil.objectToJson(page));
        addParam("note", "");
        // openLoad chooses doRequest, the loading variant, over doRequestNoLoading; both use the
        // same URL and method.
        if (openLoad)
        {
            doRequest(WhawkApplication.userInfoSave.serviceUrl, method);
        } else
        {
            doRequestNoLoading(WhawkApplication.userInfoSave.serviceUrl, method);
        }
    }
}
