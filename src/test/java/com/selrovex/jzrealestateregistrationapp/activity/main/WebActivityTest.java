package com.selrovex.jzrealestateregistrationapp.activity.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.data.VersionInfo;
import com.selrovex.frame.data.user.CompanyInfo;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.request.MyCookieStore;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.frame.util.PhotoUtil;
import com.selrovex.frame.util.filepicker.activity.ImagePickFilePickerActivity;
import com.selrovex.frame.util.filepicker.filter.entity.ImageFile;
import com.selrovex.frame.util.qrcode.scanning.ScannerCodeActivity;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.mine.FaceLivenessDetectImplActivity;
import com.selrovex.jzrealestateregistrationapp.activity.mine.RecordVideoActivity;
import com.selrovex.jzrealestateregistrationapp.application.GDApplication;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;
import com.selrovex.jzrealestateregistrationapp.utils.dsbridge.DWebView;
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;
import com.leon.lfilepickerlibrary.utils.Constant;
import com.selrovex.stub.server.Server;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * A page in WebActivity calls each bridge method the way dsbridge.js does (through the _dsbridge interface the
 * DWebView registered) and reads its answer from what the WebView runs; web jobs run against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private Server server;
    private UserInfoSave save;
    private WebActivity web;
    private DWebView wv;
    private int callbacks;

    @Before
    public void setUp() throws Exception {
        server = Server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        MyCookieStore.jsessionid = null;
        LoadConfigUrlUtil.util = null;
        save = WhawkApplication.userInfoSave;
        save.putBoolean("isGranted", true);
        final boolean[] done = {false};
        LoadConfigUrlUtil.getInstance().loadConfigUrl(RuntimeEnvironment.getApplication(),
                new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
                    @Override
                    public void onFinish(VersionInfo url) {
                        done[0] = true;
                    }

                    @Override
                    public void onTimeout() {
                    }
                });
        waitFor(() -> done[0]);
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Opens a page as the app's callers do (static url, then the screen); the page's dsbridge.js starts. */
    private void open(String path) throws Exception {
        WebActivity.url = save.docViewUrl + path;
        web = Robolectric.buildActivity(WebActivity.class).setup().get();
        wv = (DWebView) web.findViewById(R.id.webView);
        Object source = shadowOf(wv).getJavascriptInterface("java_obj");
        source.getClass().getMethod("showSource", String.class).invoke(source, "<script src=\"dsbridge.js\"></script>");
        page("_dsb.dsinit", null);
    }

    /** dsBridge.call(name, arg[, callback]) as the page's script sends it; the answer for a synchronous call. */
    private String page(String method, Object arg) throws Exception {
        Object bridge = shadowOf(wv).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        JSONObject args = new JSONObject().put("data", arg).put("_dscbstub", "dscb" + (++callbacks));
        return (String) call.invoke(bridge, method, args.toString());
    }

    /** What the page's callback of the last call received, once the WebView has run it. */
    private String answer() throws Exception {
        String cb = "window.dscb" + callbacks + "(";
        waitFor(() -> String.valueOf(shadowOf(wv).getLastEvaluatedJavascript()).startsWith(cb));
        String js = shadowOf(wv).getLastEvaluatedJavascript();
        assertTrue(js.endsWith("delete window.dscb" + callbacks + ";"));
        return new JSONObject(js.substring(cb.length(), js.indexOf(".data);"))).optString("data", null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static TextView latestDialogView(int id) {
        return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void opensPageWithCompanyAndUserAgentTag() throws Exception {
        save.currentCompanyID = "c1";
        save.user.setAPPKey("K9");
        open("/Biz/Cert1Query");
        assertTrue(shadowOf(wv).getLastLoadedUrl(), shadowOf(wv).getLastLoadedUrl()
                .startsWith("http://realestate.example/WeChat/Biz/Cert1Query?com=c1&time="));
        assertTrue(wv.getSettings().getUserAgentString().contains("GDBDCBMAPP<k>K9</k>;webank/h5face;"));
    }

    @Test
    public void dismissWebViewClosesScreen() throws Exception {
        open("/Biz/Cert1Query");
        assertEquals("{\"code\":0}", page("dismissWebView", null));
        assertTrue(web.isFinishing());
    }

    @Test
    public void getDateAnswersThroughCallback() throws Exception {
        open("/Biz/Cert1Query");
        assertEquals("{\"code\":0}", page("getDate", "2020"));
        assertEquals("2020-09-26", answer());
        assertEquals("{\"code\":-1}", page("noSuchMethod", "x"));
    }
}
