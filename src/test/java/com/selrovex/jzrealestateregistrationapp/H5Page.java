package com.selrovex.jzrealestateregistrationapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.selrovex.jzrealestateregistrationapp.utils.dsbridge.DWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** A page that loaded dsbridge.js, as the native side sees it: it calls through _dsbridge and its callbacks get run. */
public class H5Page {
    private final DWebView wv;
    private int callbacks;

    /** The page's script has started (sent _dsb.dsinit). */
    public H5Page(DWebView wv) throws Exception {
        this.wv = wv;
        call("_dsb.dsinit", null);
    }

    /** dsBridge.call(name, arg, callback) as the script sends it; the answer of a synchronous call. */
    public String call(String method, Object arg) throws Exception {
        // The bridge object is registered on the WebView under this name, which is how the page's
        // script reaches it.
        Object bridge = shadowOf(wv).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        // The interface object's class need not be public, so the reflective call needs access.
        call.setAccessible(true);
        // Every call gets a fresh callback name (dscb1, dscb2, ...), and answer() looks only for
        // the latest. A null arg leaves "data" out, because org.json drops null values.
        JSONObject args = new JSONObject().put("data", arg).put("_dscbstub", "dscb" + (++callbacks));
        return (String) call.invoke(bridge, method, args.toString());
    }

    /** What the callback of the last call received, once the WebView has run it. */
    public String answer() throws Exception {
        String cb = "window.dscb" + callbacks + "(";
        // Only the last evaluated script is checked, so anything evaluated after the callback
        // keeps this waiting until it times out. String.valueOf covers the case where nothing has
        // been evaluated yet.
        waitFor(() -> String.valueOf(shadowOf(wv).getLastEvaluatedJavascript()).startsWith(cb));
        String js = shadowOf(wv).getLastEvaluatedJavascript();
        assertTrue(js.endsWith("delete window.dscb" + callbacks + ";"));
        // From "window.dscb2({...}.data);...delete window.dscb2;" the object between "(" and
        // ".data);" is parsed. A missing data gives null.
        return new JSONObject(js.substring(cb.length(), js.indexOf(".data);"))).optString("data", null);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 5 s: 500 rounds of 10 ms.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A failed load as the WebView reports it: the page itself (mainFrame) or a picture or script in it. */
    public static void loadFails(WebView wv, final String url, final boolean mainFrame) {
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // Reported as a failed host lookup by calling the client directly, so the WebView must
        // have a client set.
        shadowOf(wv).getWebViewClient().onReceivedError(wv, request, error);
    }

    /** Keeps every URL a WebView was asked to load (pages and javascript: ones), and whether remote debugging was set. */
    @Implements(WebView.class)
    public static class LoadedUrls extends ShadowWebView {
        /**
         * Static, so it gathers URLs from every WebView until something clears it.
         */
        public static final List<String> urls = new ArrayList<>();
        public static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            urls.add(url);
            super.loadUrl(url, headers);
        }

        /** The last page (not javascript:) URL loaded. */
        public static String page() {
            for (int i = urls.size() - 1; i >= 0; i--) {
                if (!urls.get(i).startsWith("javascript:")) {
                    return urls.get(i);
                }
            }
            // Returns null when no URL, or only javascript: ones, were loaded.
            return null;
        }
    }
}
