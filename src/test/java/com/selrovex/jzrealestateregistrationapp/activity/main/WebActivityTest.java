/*
 * Exercises WebActivity end to end. Before each test, setUp points the HTTP proxy at a local
 * Server, resets LoadedUrls, the session id and the config util, and loads the remote config. open
 * sets the static WebActivity.url, starts the activity, feeds the page the dsbridge.js script tag
 * and wraps the DWebView in an H5Page, which calls bridge methods and reads their asynchronous
 * answers. Tests then check which activities are started, which dialogs and toasts appear, which
 * URLs the LoadedUrls shadow recorded, and which files land in the app's folders. Static fields
 * such as WebActivity.url, MainTabActivity.tabId and LoadedUrls carry state between calls, so each
 * test sets what it relies on.
 */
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
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.data.VersionInfo;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.request.MyCookieStore;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.frame.util.PhotoUtil;
import com.selrovex.frame.util.filepicker.activity.ImagePickFilePickerActivity;
import com.selrovex.frame.util.filepicker.filter.entity.ImageFile;
import com.selrovex.frame.util.qrcode.scanning.ScannerCodeActivity;
import com.selrovex.jzrealestateregistrationapp.H5Page;
import com.selrovex.jzrealestateregistrationapp.H5Page.LoadedUrls;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * A page in WebActivity calls each bridge method the way dsbridge.js does (through the _dsbridge interface the
 * DWebView registered) and reads its answer from what the WebView runs; its web requests go to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LoadedUrls.class, PdfEngine.class, PdfEngine.PageEngine.class})
public class WebActivityTest {
    // Started on port 0, which picks any free port, and stopped in tearDown.
    private Server server;
    // The application-wide UserInfoSave; tests write the user, company id and flags into it and
    // read back what the activity changed.
    private UserInfoSave save;
    private WebActivity web;
    private DWebView wv;
    private H5Page page;

    @Before
    public void setUp() throws Exception {
        // LoadedUrls keeps static state, so it is emptied before each test. debugging goes back to
        // null so a test can tell whether opening a page set it.
        LoadedUrls.urls.clear();
        LoadedUrls.debugging = null;
        server = Server.start(0);
        // Plain-http requests that honour these system proxy properties reach the local server,
        // whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Clearing the static session id and config util keeps an earlier test's session and
        // config from carrying over.
        MyCookieStore.jsessionid = null;
        LoadConfigUrlUtil.util = null;
        save = WhawkApplication.userInfoSave;
        save.putBoolean("isGranted", true);
        // the device's external storage is where the app's constants point
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.SDCARD).toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A one-element array lets the anonymous listener set a flag that the lambda below can
        // read, since a plain local would have to be effectively final.
        final boolean[] done = {false};
        // onFinish sets the flag. onTimeout leaves it false, so the wait below never sees the
        // config loaded.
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
        // Page URLs below are built from save.docViewUrl, so tests start only after the config has
        // finished loading.
        H5Page.waitFor(() -> done[0]);
    }

    @After
    public void tearDown() {
        // The proxy properties are JVM-wide, so they are cleared before the server stops to keep
        // later tests from routing through a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Opens a page as the app's callers do (static url, then the screen); the page's dsbridge.js starts. */
    private void open(String path) throws Exception {
        // Set before buildActivity, because the activity reads it while setup creates the screen.
        WebActivity.url = save.docViewUrl + path;
        // The activity is stored in a field so tests can reach its views, results and shareUrl.
        web = Robolectric.buildActivity(WebActivity.class).setup().get();
        wv = (DWebView) web.findViewById(R.id.webView);
        // The registered interface is known here only as Object, so showSource is found and
        // invoked by reflection.
        Object source = shadowOf(wv).getJavascriptInterface("java_obj");
        source.getClass().getMethod("showSource", String.class).invoke(source, "<script src=\"dsbridge.js\"></script>");
        // Every page.call and page.answer in the tests goes through this wrapper around the
        // current DWebView.
        page = new H5Page(wv);
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    // The latest dialog may not contain the view, giving null; the wait conditions check for null
    // before reading text.
    private static TextView latestDialogView(int id) {
        return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void agreementPageOpensWithTitleAndTitleBackReloadsPreviousPage() throws Exception {
        // Both must be set before open: the company id appears as the com parameter of the loaded
        // URL, and the key appears in the user agent.
        save.currentCompanyID = "c1";
        save.user.setAPPKey("K9");
        open("/Public/NoticeContent?sc=410800&ct=103121");
        // The actual URL is the failure message. The time parameter changes between runs, so only
        // the prefix up to time= is compared.
        assertTrue(LoadedUrls.page(), LoadedUrls.page().startsWith(
                "http://realestate.example/WeChat/Public/NoticeContent?sc=410800&ct=103121&com=c1&time="));
        BaseTitleView title = (BaseTitleView) web.findViewById(R.id.base_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("用户协议", title.getTextViewTitle().getText().toString());
        assertTrue(wv.getSettings().getUserAgentString().contains("GDBDCBMAPP<k>K9</k>;webank/h5face;"));
        // the title's back reloads the previous page of the history, marked isBefore
        shadowOf(wv).pushEntryToHistory(save.docViewUrl + "/Biz/Cert1Query?com=c1&time=1");
        shadowOf(wv).pushEntryToHistory(save.docViewUrl + "/Biz/Cert2Query?com=c1&time=2");
        // Two history entries make Cert1Query the previous page, which is the one the title's back
        // must reload.
        shadowOf(wv).setCanGoBack(true);
        title.getLinearLayoutLeft().performClick();
        // Going back loads the previous URL with isBefore=true appended, hides the title and
        // leaves the screen open.
        assertEquals(save.docViewUrl + "/Biz/Cert1Query?com=c1&time=1&isBefore=true", LoadedUrls.page());
        assertEquals(View.GONE, title.getVisibility());
        assertFalse(web.isFinishing());
    }

    @Test
    public void deepLinkBackFromOutsideAppOpensOrderResult() throws Exception {
        // The package manager must resolve this scheme link to WebActivity, which is what lets a
        // link from outside the app reach it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jzrealestateregistrationapp://sesame?orderId=42"));
        assertEquals(WebActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(link, 0).get(0).activityInfo.name);
        WebActivity.url = save.docViewUrl + "/Biz/Cert1Query";
        Robolectric.buildActivity(WebActivity.class, link).setup();
        // The orderId from the link (42) reaches the ResultPage URL, regardless of the static url
        // set just before.
        assertTrue(LoadedUrls.page(), LoadedUrls.page().startsWith(save.docViewUrl + "/APP/ResultPage?orderId=42&com="));
    }

    @Test
    public void linkToAnotherAppOpensItAndShowsResultOnReturn() throws Exception {
        open("/Biz/Cert1Query");
        Intent pay = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp?orderId=7"));
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.pay";
        info.activityInfo.name = "Pay";
        // Without this ResolveInfo the alipays intent would resolve to nothing, and the activity
        // would have no app to hand the link to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pay, info);
        WebView view = wv;
        // true means the WebView does not load the link itself; the activity starts the other app
        // with the same data URI.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(view, "alipays://platformapi/startapp?orderId=7"));
        assertEquals(pay.getData(), shadowOf(web).getNextStartedActivity().getData());
        shadowOf(Looper.getMainLooper()).idle();
        // On returning from the other app, onResume loads the ResultPage, here with an empty
        // orderId.
        web.onResume();
        assertTrue(LoadedUrls.page(), LoadedUrls.page().startsWith(save.docViewUrl + "/APP/ResultPage?orderId=&com="));
        // an http link stays in the page, with the current page as referer
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(view, save.docViewUrl + "/Biz/Cert2Query");
        assertEquals(save.docViewUrl + "/Biz/Cert2Query", LoadedUrls.page());
    }

    @Test
    public void otherSitesOpenOutsideAndOnlyThePageFailingShowsTheError() throws Exception {
        open("/Biz/Cert1Query");
        // Opening a page must set the flag to FALSE; setUp left it null.
        assertEquals(Boolean.FALSE, LoadedUrls.debugging);
        String shown = LoadedUrls.page();
        // A foreign https link is intercepted: the shown page is kept, and a chooser is started
        // whose EXTRA_INTENT carries that link.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://news.example.org/a.html"));
        assertEquals(shown, LoadedUrls.page());
        Intent outside = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("https://news.example.org/a.html"), outside.getData());

        View error = web.findViewById(R.id.noData_container);
        // The last argument marks whether the failing request is the main frame. A failing image
        // (false) keeps the error container hidden; a failing shown page (true) makes it visible.
        H5Page.loadFails(wv, save.docViewUrl + "/Upload/Images/missing.png", false);
        assertEquals(View.GONE, error.getVisibility());
        H5Page.loadFails(wv, shown, true);
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void reloadButtonReloadsPage() throws Exception {
        open("/Biz/Cert1Query");
        web.findViewById(R.id.reload).performClick();
        // One click gives exactly one reload, not a fresh load of the URL.
        assertEquals(1, shadowOf(wv).getReloadInvocations());
    }

    @Test
    public void dismissWebViewClosesScreen() throws Exception {
        open("/Biz/Cert1Query");
        // Known bridge methods return {"code":0} at once. dismissWebView also finishes the screen.
        assertEquals("{\"code\":0}", page.call("dismissWebView", null));
        assertTrue(web.isFinishing());
    }

    @Test
    public void getDateAnswersThroughCallback() throws Exception {
        open("/Biz/Cert1Query");
        // Any answer beyond the immediate code arrives later through the callback, read with
        // page.answer. An unknown method name gets {"code":-1} instead.
        assertEquals("{\"code\":0}", page.call("getDate", "2020"));
        assertEquals("2020-09-26", page.answer());
        assertEquals("{\"code\":-1}", page.call("noSuchMethod", "x"));
    }

    @Test
    public void getUserInfoLogsInFirstThenAnswersUser() throws Exception {
        // An empty UserInfo has no user id, and getUserInfo must then start LoginActivity for
        // result with request code 1000 before answering.
        save.user = new UserInfo();
        open("/Biz/Cert1Query");
        page.call("getUserInfo", null);
        // The activity is started from posted work, so the main looper is idled before the started
        // intent is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1000, login.requestCode);
        // the login screen logs the user in and reports it
        save.user.setUserID("u1");
        save.user.setRealName("张三");
        // A login_success result for request 1000 makes the activity answer the pending callback
        // with the user as JSON, whose UserID and RealName are checked.
        shadowOf(web).receiveResult(login.intent, 1000, new Intent().putExtra("login_success", true));
        JSONObject user = new JSONObject(page.answer());
        assertEquals("u1", user.getString("UserID"));
        assertEquals("张三", user.getString("RealName"));
    }

    @Test
    public void getCertificationImageAnswersEmptyWhenLivenessClosed() throws Exception {
        open("/Biz/Cert1Query");
        page.call("getCertificationImage", null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent face = shadowOf(web).getNextStartedActivity();
        assertEquals(FaceLivenessDetectImplActivity.class.getName(), face.getComponent().getClassName());
        // The liveness screen is really run; tapping its close button finishes it and gives the
        // page an empty answer.
        FaceLivenessDetectImplActivity liveness = Robolectric.buildActivity(FaceLivenessDetectImplActivity.class, face).setup().get();
        liveness.findViewById(R.id.close).performClick();
        assertEquals("", page.answer());
        assertTrue(liveness.isFinishing());
    }

    @Test
    public void completUserInfoReplacesUser() throws Exception {
        open("/Biz/Cert1Query");
        // The page's JSON replaces save.user, with fields taken from the keys UserID, RealName and
        // Phone.
        page.call("completUserInfo", new JSONObject().put("UserID", "u7").put("RealName", "李四").put("Phone", "13800000007"));
        assertEquals("u7", save.user.getUserID());
        assertEquals("13800000007", save.user.getPhone());
    }

    @Test
    public void goHomeOpensFirstTab() throws Exception {
        open("/Biz/Cert1Query");
        // tabId starts non-zero so that the reset to 0 by goHome can be seen.
        MainTabActivity.tabId = 3;
        page.call("goHome", null);
        assertEquals(MainTabActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, MainTabActivity.tabId);
        assertTrue(web.isFinishing());
    }

    @Test
    public void shareOpensSheetWithWeChatOnly() throws Exception {
        WhawkApplication.application.initTencentAndWx();
        open("/Biz/Cert1Query");
        // The shared URL is kept in web.shareUrl, and the sheet shows the WeChat entry alone,
        // hiding the other four.
        page.call("share", save.docViewUrl + "/Biz/Share?id=3");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.weixin).getVisibility());
        for (int id : new int[]{R.id.weixin_circle, R.id.qqFriend, R.id.qqZone, R.id.weibo}) {
            assertEquals(View.GONE, sheet.findViewById(id).getVisibility());
        }
        assertEquals(save.docViewUrl + "/Biz/Share?id=3", web.shareUrl);
        // With no WeChat client installed, tapping it shows the install toast and dismisses the
        // sheet.
        sheet.findViewById(R.id.weixin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请安装微信客户端后再试！", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void scanQrCodeAsksPermissionThenAnswersScan() throws Exception {
        open("/Biz/Cert1Query");
        page.call("scanQrCode", null);
        shadowOf(Looper.getMainLooper()).idle();
        // The activity asks for read storage, write storage and camera, in that order.
        String[] asked = shadowOf(web).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA), Arrays.asList(asked));
        grant(asked);
        // grant makes the app hold the permissions for later checks; the result is then delivered
        // by hand with code 123 and all grants (0 is PERMISSION_GRANTED).
        web.onRequestPermissionsResult(123, asked, new int[]{0, 0, 0});
        Intent scan = shadowOf(web).getNextStartedActivity();
        assertEquals(ScannerCodeActivity.class.getName(), scan.getComponent().getClassName());
        ScannerCodeActivity scanner = Robolectric.buildActivity(ScannerCodeActivity.class, scan).setup().get();
        // Backing out of the scanner without a result answers the page with "".
        scanner.findViewById(com.selrovex.frame.R.id.iv_back).performClick();
        assertEquals("", page.answer());
    }

    @Test
    public void takeVideoOpensRecorderWithPageSettings() throws Exception {
        open("/Biz/Cert1Query");
        // The page sends numbers as strings, and the recorder receives them as int extras (5 and
        // 30).
        page.call("takeVideo", new JSONObject().put("videoMinTime", "5").put("videoTime", "30").put("videoDes", "请朗读")
                .put("onlyOrderId", "o1"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent record = shadowOf(web).getNextStartedActivity();
        assertEquals(RecordVideoActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(5, record.getIntExtra("videoMinTime", 0));
        assertEquals(30, record.getIntExtra("videoTime", 0));
        assertEquals("请朗读", record.getStringExtra("videoDes"));
        assertEquals("o1", record.getStringExtra("onlyOrderId"));
        // leaving the recorder answers the page with ""
        RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class, record).setup().get();
        recorder.findViewById(R.id.nav_left).performClick();
        assertEquals("", page.answer());
    }

    @Test
    public void thirdTakeVideoAnswersOneOnceGranted() throws Exception {
        open("/Biz/Cert1Query");
        page.call("thirdTakeVideo", null);
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(web).getLastRequestedPermission().requestedPermissions;
        // thirdTakeVideo asks for four permissions; once all are granted, the page is answered
        // with "1" and no screen is started.
        assertEquals(4, asked.length);
        grant(asked);
        web.onRequestPermissionsResult(123, asked, new int[]{0, 0, 0, 0});
        assertEquals("1", page.answer());
    }

    @Test
    public void takePhotoAnswersPictureAsBase64() throws Exception {
        // Granted before open, so takePhoto goes straight to the camera without a permission round
        // trip.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The app's photo directory must exist before the camera result is handled.
        new File(Constants.SDCARD_PATH).mkdirs();
        open("/Biz/Cert1Query");
        page.call("takePhoto", null);
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture is started for result with request code 91.
        assertEquals(91, camera.requestCode);
        // the camera writes the picture where it was asked to
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // The picture is expected under SDCARD_IMG_PATH with PhotoUtil.mTempName, so the result
        // carries no data intent.
        Files.write(new File(Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName).toPath(), jpeg);
        shadowOf(web).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The MIME decoder accepts base64 wrapped over several lines as well as on one line.
        assertArrayEquals(jpeg, java.util.Base64.getMimeDecoder().decode(page.answer()));
    }

    @Test
    public void jump2BrowserOpensSystemBrowser() throws Exception {
        open("/Biz/Cert1Query");
        page.call("jump2Browser", new JSONObject().put("url", "http://realestate.example/pay").put("msg", "选择浏览器"));
        Intent chooser = shadowOf(web).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps an ACTION_VIEW intent for the page's url, and the isJump2Browser flag
        // is set on save.
        assertEquals(Uri.parse("http://realestate.example/pay"), view.getData());
        assertTrue(save.isJump2Browser);
    }

    @Test
    public void backAsksPageNativeBack() throws Exception {
        open("/Biz/Cert1Query");
        // Back does not close the screen at once: the activity first asks the page, with
        // callbackId 1, whether it has a nativeBack method.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("window._handleMessageFromNative({\"method\":\"_hasJavascriptMethod\",\"callbackId\":1,\"data\":\"[\\\"nativeBack\\\"]\"});",
                shadowOf(wv).getLastEvaluatedJavascript());
        // Answering id 1 with true makes the activity call nativeBack as callbackId 2; each call
        // into the page takes the next id.
        page.call("_dsb.returnValue", new JSONObject().put("id", 1).put("data", true).put("complete", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().contains("\"method\":\"nativeBack\",\"callbackId\":2"));
        // the page handles back itself
        page.call("_dsb.returnValue", new JSONObject().put("id", 2).put("data", false).put("complete", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(web.isFinishing());
        // next time it lets the screen close
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Ids 3 and 4 are the next existence check and nativeBack call; a true answer to
        // nativeBack finishes the screen.
        page.call("_dsb.returnValue", new JSONObject().put("id", 3).put("data", true).put("complete", true));
        shadowOf(Looper.getMainLooper()).idle();
        page.call("_dsb.returnValue", new JSONObject().put("id", 4).put("data", true).put("complete", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
    }

    @Test
    public void changeCompanyInfoSwitchesHomeCompany() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // Storage and phone-state permissions are granted first, and the test waits until
        // GDApplication.localBroadcastManager is non-null before opening the page.
        Robolectric.buildActivity(MainTabActivity.class).setup();
        H5Page.waitFor(() -> GDApplication.localBroadcastManager != null);
        open("/Biz/Cert1Query");
        page.call("changeCompanyInfo", new JSONObject().put("CompanyID", "1002").put("CompanyName", "示范市东区不动产登记分中心")
                .put("CompanyShortName", "东区").put("SiteCode", "410802"));
        shadowOf(Looper.getMainLooper()).idle();
        // Both save.currentCompanyID and the application's lastCompanyInfo must hold the new
        // company id.
        assertEquals("1002", save.currentCompanyID);
        assertEquals("1002", WhawkApplication.application.lastCompanyInfo.getCompanyID());
    }

    @Test
    public void pageLinkDownloadLandsInDownloadFolderAndOffersPreviewAndShare() throws Exception {
        WhawkApplication.application.initTencentAndWx();
        open("/Biz/Cert1Query");
        String link = save.docViewUrl + "/FileOperate/Download?id=9&filename=guide.pdf";
        // Simulates the WebView starting a download with an empty user agent and disposition, a
        // PDF mime type and zero length. The confirm dialog's submit button starts the transfer.
        shadowOf(wv).getDownloadListener().onDownloadStart(link, "", "", "application/pdf", 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        File pdf = new File(Constants.SDCARD_DOWNLOAD_PATH + "guide.pdf");
        // The wait lasts until the completion dialog's text ends with the success prompt. The
        // saved file must then match the server's guide.pdf byte for byte.
        H5Page.waitFor(() -> latestDialogView(R.id.dialog_content) != null
                && latestDialogView(R.id.dialog_content).getText().toString().endsWith("下载成功，是否需要："));
        assertArrayEquals(Files.readAllBytes(new File("stubs/java/com/selrovex/stub/server/files/guide.pdf").toPath()),
                Files.readAllBytes(pdf.toPath()));
        Dialog done = ShadowDialog.getLatestDialog();
        // The dialog names the device root with a label in place of the real storage path.
        assertEquals("设备根目录/jzrealestateregistrationapp/download/guide.pdf下载成功，是否需要：",
                latestDialogView(R.id.dialog_content).getText().toString());
        assertEquals(View.VISIBLE, done.findViewById(R.id.preview_container).getVisibility());

        done.findViewById(R.id.preview_container).performClick();
        Intent preview = shadowOf(web).getNextStartedActivity();
        assertEquals(PreviewPDFActivity.class.getName(), preview.getComponent().getClassName());
        // The viewer gets the original download link in filePathUrl, not the local file.
        assertEquals(link, PreviewPDFActivity.filePathUrl);
        PreviewPDFActivity viewer = Robolectric.buildActivity(PreviewPDFActivity.class, preview).setup().get();
        BaseTitleView title = (BaseTitleView) viewer.findViewById(R.id.base_title);
        assertEquals("guide.pdf", title.getTextViewTitle().getText().toString());
        // guide.pdf has one page as counted by the PdfEngine shadow, so the page list has one row.
        assertEquals(1, ((android.widget.ListView) viewer.findViewById(R.id.pdf_pages)).getAdapter().getCount());
        // The viewer's right title button opens a share sheet for the local file path.
        title.getLinearLayoutRight().performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.weixin).getVisibility());
        assertEquals(pdf.getPath(), viewer.shareUrl);

        // The completion dialog is still usable after the viewer; its share entry sets the
        // activity's shareUrl to the local file.
        done.findViewById(R.id.share_container).performClick();
        assertEquals(pdf.getPath(), web.shareUrl);
    }

    @Test
    public void downLoadFileAsksStorageThenConfirms() throws Exception {
        open("/Biz/Cert1Query");
        // The path is relative; the activity turns it into a download from the server and first
        // asks for the two storage permissions.
        page.call("downLoadFile", "/FileOperate/Download?filename=guide.pdf");
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(web).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        grant(asked);
        web.onRequestPermissionsResult(123, asked, new int[]{0, 0});
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        H5Page.waitFor(() -> new File(Constants.SDCARD_DOWNLOAD_PATH + "guide.pdf").length() > 0
                && latestDialogView(R.id.dialog_content) != null
                && latestDialogView(R.id.dialog_content).getText().toString().contains("下载成功"));
    }

    @Test
    public void longPressOnPictureSavesItToImageFolder() throws Exception {
        open("/Biz/Cert1Query");
        // An image hit test makes the long click offer to save that picture; true means the click
        // was consumed.
        shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                save.docViewUrl + "/Upload/Images/notice.png"));
        assertTrue(shadowOf(wv).getOnLongClickListener().onLongClick(wv));
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        H5Page.waitFor(() -> latestDialogView(R.id.dialog_content) != null
                && latestDialogView(R.id.dialog_content).getText().toString().endsWith("保存成功！"));
        // Exactly one file is expected, so the images folder must hold no other file when this
        // test runs.
        File[] saved = new File(Constants.SDCARD_IMG_PATH).listFiles();
        assertEquals(1, saved.length);
        assertEquals("设备根目录/jzrealestateregistrationapp/images/" + saved[0].getName() + "保存成功！",
                latestDialogView(R.id.dialog_content).getText().toString());
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
    }

    @Test
    public void leavingTheScreenWhileAPictureIsSavedShowsNothingOnIt() throws Exception {
        WebActivity.url = save.docViewUrl + "/Biz/Cert1Query";
        ActivityController<WebActivity> screen = Robolectric.buildActivity(WebActivity.class).setup();
        wv = (DWebView) screen.get().findViewById(R.id.webView);
        shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                save.docViewUrl + "/Upload/Images/notice.png"));
        shadowOf(wv).getOnLongClickListener().onLongClick(wv);
        File images = new File(Constants.SDCARD_IMG_PATH);
        // Names present before the save are recorded so that only the new file is deleted
        // afterwards.
        List<String> before = images.list() == null ? new ArrayList<>() : Arrays.asList(images.list());
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        // The screen is destroyed while the save is still running.
        screen.pause().stop().destroy();
        // Once the new file appears, the latest dialog must still be the progress dialog, so
        // nothing was shown on the destroyed screen.
        H5Page.waitFor(() -> images.list() != null && images.list().length > before.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == saving);
        for (String name : images.list()) {
            if (!before.contains(name)) new File(images, name).delete();
        }

        // the same for a file the page links to
        screen = Robolectric.buildActivity(WebActivity.class).setup();
        wv = (DWebView) screen.get().findViewById(R.id.webView);
        // Deleting any earlier copy lets the wait below detect completion by the file reaching the
        // server copy's length.
        new File(Constants.SDCARD_DOWNLOAD_PATH + "guide.pdf").delete();
        shadowOf(wv).getDownloadListener().onDownloadStart(save.docViewUrl + "/FileOperate/Download?id=9&filename=guide.pdf", "", "", "application/pdf", 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        Dialog downloading = ShadowDialog.getLatestDialog();
        screen.pause().stop().destroy();
        H5Page.waitFor(() -> new File(Constants.SDCARD_DOWNLOAD_PATH + "guide.pdf").length() == new File("stubs/java/com/selrovex/stub/server/files/guide.pdf").length());
        // Reaching full length happens before any completion work is posted, so the short sleep
        // and idle let that work run before the dialog is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == downloading);
    }

    @Test
    public void fileChooserHandsPickedFilesBackAsUris() throws Exception {
        open("/Biz/Cert1Query");
        final List<Uri[]> picked = new ArrayList<>();
        // Every callback value is kept in order, including null, so the tests index into picked.
        ValueCallback<Uri[]> callback = value -> picked.add(value);
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        assertTrue(chrome.onShowFileChooser(wv, callback, chooser("image/*")));
        org.robolectric.shadows.ShadowActivity.IntentForResult images = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(ImagePickFilePickerActivity.class.getName(), images.intent.getComponent().getClassName());
        assertEquals(256, images.requestCode);
        File photo = new File(Constants.SDCARD_IMG_PATH, "house.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1});
        ImageFile image = new ImageFile();
        image.setPath(photo.getPath());
        ArrayList<ImageFile> list = new ArrayList<>();
        list.add(image);
        shadowOf(web).receiveResult(images.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickImage", list));
        // The picked path is handed back as a content URI from the app's file provider under the
        // external root, not as a file path.
        assertEquals("content://com.selrovex.jzrealestateregistrationapp.fileProvider/external/jzrealestateregistrationapp/images/house.jpg",
                picked.get(0)[0].toString());

        // Other accept types open LFilePickerActivity with request code 1024, and the same file
        // yields the same URI.
        assertTrue(chrome.onShowFileChooser(wv, callback, chooser(".pdf,.doc")));
        org.robolectric.shadows.ShadowActivity.IntentForResult files = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(LFilePickerActivity.class.getName(), files.intent.getComponent().getClassName());
        assertEquals(1024, files.requestCode);
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(photo.getPath()));
        shadowOf(web).receiveResult(files.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Constant.RESULT_INFO, paths));
        assertEquals(picked.get(0)[0], picked.get(1)[0]);
        // A cancelled pick still invokes the callback, with null.
        shadowOf(web).receiveResult(files.intent, Activity.RESULT_CANCELED, null);
        assertNull(picked.get(2));
    }

    @Test
    public void weBankVerificationRecordsFrontCameraVideoForPage() throws Exception {
        open("/Biz/Cert1Query");
        final List<Uri[]> picked = new ArrayList<>();
        // The video/webank accept type starts video capture with the facing extra set to 1; the
        // returned data URI reaches the callback unchanged.
        assertTrue(shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, value -> picked.add(value), chooser("video/webank")));
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.intent.getIntExtra("android.intent.extras.CAMERA_FACING", 0));
        Uri video = Uri.parse("content://media/external/video/media/5");
        shadowOf(web).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(video));
        assertEquals(video, picked.get(0)[0]);
    }

    // Only the accept type varies. The mode is multiple, capture is off, and title, filename hint
    // and intent are null.
    private static WebChromeClient.FileChooserParams chooser(final String accept) {
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN_MULTIPLE;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{accept};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }
}
