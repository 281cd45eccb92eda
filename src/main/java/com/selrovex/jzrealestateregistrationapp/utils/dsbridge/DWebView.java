/*
 * Links a WebView page with native objects in both directions. Page calls arrive on a WebView
 * thread through the raw _dsbridge object and are routed by reflection to an object in
 * javaScriptNamespaceInterfaces. Native calls built by callHandler wait in callInfoList until the
 * page's dsinit arrives, and their answers return through returnValue, which looks up handlerMap
 * by callback id. The queue and map are shared between threads and guarded by the DWebView
 * monitor, and loadUrl and reload reset the queue for each new page.
 */
package com.selrovex.jzrealestateregistrationapp.utils.dsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView for pages that load the dsbridge script.
 * Page to native: the page calls _dsbridge.call(name, '{"data":arg,"_dscbstub":cbName}'); name is
 * "namespace.method" or a bare method of the object registered without namespace. A method
 * (Object, CompletionHandler) answers later through window[cbName]; a method (Object) answers at once
 * with '{"code":0,"data":ret}'; anything else gets '{"code":-1}'.
 * Native to page: window._handleMessageFromNative({method, callbackId, data}); the page answers
 * through _dsb.returnValue({id, data, complete}). These calls wait until the page has sent _dsb.dsinit,
 * and wait again after every page load.
 */
public class DWebView extends WebView {
    /**
     * Keyed by namespace, with the empty string holding the object whose methods are called by
     * bare name. The bridge's own InnerJavascriptInterface sits here under "_dsb", not as a
     * WebView interface, so it is reached through call like any other object.
     */
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    /**
     * Callback id to handler, filled by callHandler and read by returnValue; a call made with a
     * null handler leaves no entry.
     */
    private final Map<Integer, OnReturnValue> handlerMap = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // native calls held back until the current page is ready; null once it is
    private List<String> callInfoList = new ArrayList<>();
    private int callID = 0;

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DWebView(Context context) {
        super(context);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Only this object is exposed to WebView directly; its call runs on a WebView thread, not
        // the main thread.
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String argStr) {
                return DWebView.this.call(methodName, argStr);
            }
        }, "_dsbridge");
        addJavascriptObject(new InnerJavascriptInterface(), "_dsb");
    }

    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    private String call(String methodName, String argStr) {
        JSONObject ret = new JSONObject();
        try {
            // Set first so that every early return, and every exception caught below, answers
            // {"code":-1}.
            ret.put("code", -1);
            String namespace = "";
            // Splits at the last dot: "a.b.c" gives namespace "a.b" and method "c", "_dsb.dsinit"
            // gives "_dsb" and "dsinit", and a name without a dot uses namespace "".
            int dot = methodName.lastIndexOf('.');
            if (dot >= 0) {
                namespace = methodName.substring(0, dot);
                methodName = methodName.substring(dot + 1);
            }
            Object jsb = javaScriptNamespaceInterfaces.get(namespace);
            if (jsb == null) {
                return ret.toString();
            }
            JSONObject args = new JSONObject(argStr);
            Object arg = args.isNull("data") ? null : args.get("data");
            String cbName = args.isNull("_dscbstub") ? null : args.getString("_dscbstub");
            Method method;
            boolean async = true;
            try {
                // The (Object, CompletionHandler) form is preferred and (Object) is tried only
                // when it is absent; if both are missing, the NoSuchMethodException reaches the
                // outer catch. getMethod finds public methods only.
                method = jsb.getClass().getMethod(methodName, Object.class, CompletionHandler.class);
            } catch (NoSuchMethodException e) {
                method = jsb.getClass().getMethod(methodName, Object.class);
                async = false;
            }
            if (method.getAnnotation(JavascriptInterface.class) == null) {
                return ret.toString();
            }
            // Lifts Java access checks so invoke also works on objects of non-public classes such
            // as the private InnerJavascriptInterface.
            method.setAccessible(true);
            if (async) {
                // Code 0 only means the call was made; the value reaches the page later through
                // the PageCallback, and no data goes into this answer.
                method.invoke(jsb, arg, new PageCallback(cbName));
                ret.put("code", 0);
            } else {
                Object value = method.invoke(jsb, arg);
                ret.put("code", 0);
                // A null return leaves the answer without "data", since org.json put with a null
                // value drops the key.
                ret.put("data", value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * Answers one async page call through the page's callback, then removes the callback.
     */
    private class PageCallback implements CompletionHandler<Object> {
        private final String cbName;

        PageCallback(String cbName) {
            this.cbName = cbName;
        }

        @Override
        public void complete(Object retValue) {
            if (cbName == null) {
                return;
            }
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("data", retValue);
                // With cbName "cb1" and value 5 this runs
                // window.cb1({"code":0,"data":5}.data);delete window.cb1; so the page function
                // gets 5 and is removed. Because evaluate posts to the main thread, complete may
                // be called from any thread.
                evaluate("window." + cbName + "(" + ret + ".data);delete window." + cbName + ";");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class InnerJavascriptInterface {
        @JavascriptInterface
        public void dsinit(Object arg) {
            List<String> pending;
            // Swapping the list for null under the lock makes every later callHandler evaluate
            // directly, while the scripts queued earlier run here in the order they were added; a
            // second dsinit finds null and does nothing.
            synchronized (DWebView.this) {
                pending = callInfoList;
                callInfoList = null;
            }
            if (pending != null) {
                for (String script : pending) {
                    evaluate(script);
                }
            }
        }

        @JavascriptInterface
        public void returnValue(Object arg) throws Exception {
            JSONObject info = (JSONObject) arg;
            int id = info.getInt("id");
            final Object data = info.isNull("data") ? null : info.get("data");
            final OnReturnValue handler;
            synchronized (DWebView.this) {
                // complete defaults to true, which removes the handler with its first value; with
                // complete false the handler stays and can receive more values for the same id.
                handler = info.optBoolean("complete", true) ? handlerMap.remove(id) : handlerMap.get(id);
            }
            if (handler != null) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onValue(data);
                    }
                });
            }
        }
    }

    public <T> void callHandler(String method, OnReturnValue<T> handler) {
        callHandler(method, null, handler);
    }

    /**
     * Shares the DWebView monitor with dsinit and pageChanging, so a script is either queued
     * before the queue is drained or evaluated after.
     */
    public synchronized <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        int id = ++callID;
        if (handler != null) {
            handlerMap.put(id, handler);
        }
        try {
            JSONObject info = new JSONObject();
            info.put("method", method);
            info.put("callbackId", id);
            // data is sent as JSON text, not as an array: args {"a", 1} give "[\"a\",1]" and null
            // args give "[]".
            info.put("data", new JSONArray(args == null ? new ArrayList<>() : Arrays.asList(args)).toString());
            String script = "window._handleMessageFromNative(" + info + ");";
            if (callInfoList != null) {
                callInfoList.add(script);
            } else {
                evaluate(script);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hasJavascriptMethod(String handlerName, OnReturnValue<Boolean> existCallback) {
        callHandler("_hasJavascriptMethod", new Object[]{handlerName}, existCallback);
    }

    @Override
    public void loadUrl(final String url) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A javascript: URL runs in the current page, so the bridge stays ready; any other
                // URL starts a new page, and pageChanging runs before loading so calls made from
                // then on are queued.
                if (!url.startsWith("javascript:")) {
                    pageChanging();
                }
                DWebView.super.loadUrl(url);
            }
        });
    }

    @Override
    public void loadUrl(final String url, final Map<String, String> additionalHttpHeaders) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!url.startsWith("javascript:")) {
                    pageChanging();
                }
                DWebView.super.loadUrl(url, additionalHttpHeaders);
            }
        });
    }

    @Override
    public void reload() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                pageChanging();
                DWebView.super.reload();
            }
        });
    }

    // a new page must send dsinit again before native calls reach it
    private synchronized void pageChanging() {
        callInfoList = new ArrayList<>();
    }

    private void evaluate(final String script) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        // Runs at once when already on the main thread; from any other thread the work is posted
        // to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
