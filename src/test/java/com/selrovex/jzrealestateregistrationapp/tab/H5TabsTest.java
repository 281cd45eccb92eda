/*
 * Robolectric tests for the second and third bottom tabs, each of which shows a web page in a
 * DWebView. setUp starts a local server and sends plain HTTP through it as a proxy, resets static
 * session, config and URL-recording state, gives the app mounted external storage and permissions,
 * logs a user in and builds MainTabActivity. It then waits until docViewUrl is known, because
 * every expected page address is built from it. Each test shows a tab with showTab, then uses
 * H5Page to call bridge methods, LoadedUrls to read which page was loaded, or the web view's
 * clients to feed in link clicks, load errors and file choosers. Results of camera and permission
 * requests arrive through MainTabActivity and go back to the page.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import static com.selrovex.jzrealestateregistrationapp.H5Page.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.selrovex.bottombarlayout.BottomBarLayout;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.request.MyCookieStore;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.frame.util.PhotoUtil;
import com.selrovex.jzrealestateregistrationapp.H5Page;
import com.selrovex.jzrealestateregistrationapp.H5Page.LoadedUrls;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.utils.dsbridge.DWebView;
import com.selrovex.stub.server.Server;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The Business (Tab2) and Interact (Tab3) tabs: their pages, and page calls whose results land in MainTabActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadedUrls.class)
public class H5TabsTest {
    /**
     * A new server runs for each test and is stopped in tearDown.
     */
    private Server server;
    /**
     * The application-wide UserInfoSave; setUp changes it before main is built.
     */
    private UserInfoSave save;
    private MainTabActivity main;

    @Before
    public void setUp() throws Exception {
        // LoadedUrls keeps static state across tests, so its recorded URLs and debugging flag are
        // reset first.
        LoadedUrls.urls.clear();
        LoadedUrls.debugging = null;
        // Port 0 is passed, so the port in use is read back from server.port() for the proxy
        // setting.
        server = Server.start(0);
        // These standard Java properties send plain HTTP through the local server; tearDown clears
        // them so later tests do not use a stopped proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // The static session id and config helper would otherwise carry a previous test's session
        // and config into this one.
        MyCookieStore.jsessionid = null;
        LoadConfigUrlUtil.util = null;
        // External storage points at Constants.SDCARD and reads as mounted, so the photo and video
        // paths under it can be written.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.SDCARD).toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        save = WhawkApplication.userInfoSave;
        // A logged-in user must exist before MainTabActivity is built.
        save.user.setUserID("u1");
        save.isLogin = true;
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Both conditions are needed: tab URLs are built from docViewUrl, and showTab clicks tabs
        // that need fragments to exist.
        waitFor(() -> save.docViewUrl != null && main.getSupportFragmentManager().getFragments().size() > 0);
    }

    @After
    public void tearDown() {
        // Cleared before the server stops, so no request is sent to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Shows a bottom tab and gives the web view of the fragment now shown. */
    private DWebView showTab(int position, Class<? extends Fragment> tab) throws Exception {
        ((BottomBarLayout) main.findViewById(R.id.bbl)).getChildAt(position).performClick();
        // visible returns null until the tab's fragment is attached and shown.
        waitFor(() -> visible(tab) != null);
        return (DWebView) visible(tab).getView().findViewById(R.id.webView);
    }

    /**
     * Fragments hidden by tab switching stay in the manager, so the type check alone is not
     * enough; the first one that is visible is returned, or null if none is.
     */
    private Fragment visible(Class<? extends Fragment> tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void businessTabPageGetsPhotoTakenForIt() throws Exception {
        DWebView wv = showTab(1, Tab2Activity.class);
        // Position 1 shows Tab2, whose page is MyCenter under docViewUrl with a com parameter.
        assertTrue(LoadedUrls.page(), LoadedUrls.page().startsWith(save.docViewUrl + "/Biz/MyCenter?com="));
        grant(Manifest.permission.CAMERA);
        // The captured photo is read from a folder under this path, so it must exist first.
        new File(Constants.SDCARD_PATH).mkdirs();
        H5Page page = new H5Page(wv);
        // takePhoto starts the system camera for a result; the test writes bytes to the file name
        // PhotoUtil expects, then delivers RESULT_OK with no data.
        page.call("takePhoto", null);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 7, (byte) 0xFF, (byte) 0xD9};
        Files.write(new File(Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName).toPath(), jpeg);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The MIME decoder skips line breaks, so a wrapped Base64 answer still decodes to the
        // exact bytes written.
        assertArrayEquals(jpeg, java.util.Base64.getMimeDecoder().decode(page.answer()));
    }

    @Test
    public void businessTabPageGetsPermissionAnswer() throws Exception {
        DWebView wv = showTab(1, Tab2Activity.class);
        H5Page page = new H5Page(wv);
        // thirdTakeVideo asks for four permissions at once, so the test waits until a request of
        // that length has been made.
        page.call("thirdTakeVideo", null);
        waitFor(() -> shadowOf(main).getLastRequestedPermission() != null
                && shadowOf(main).getLastRequestedPermission().requestedPermissions.length == 4);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        grant(asked);
        // Every result is 0, which is PERMISSION_GRANTED, so the page is answered "1".
        main.onRequestPermissionsResult(123, asked, new int[]{0, 0, 0, 0});
        assertEquals("1", page.answer());
    }

    /** Both H5 tabs: a link to another site opens outside the app; a failing picture leaves the page shown. */
    @Test
    public void tabPagesKeepOtherSitesOutAndShowErrorOnlyWhenThePageFails() throws Exception {
        // Position 1 maps to Tab2 and position 2 to Tab3, so both tabs run the same checks.
        for (int position = 1; position <= 2; position++) {
            Class<? extends Fragment> tab = position == 1 ? Tab2Activity.class : Tab3Activity.class;
            DWebView wv = showTab(position, tab);
            // setUp set the flag to null, so FALSE means showing the tab set it explicitly.
            assertEquals(Boolean.FALSE, LoadedUrls.debugging);
            WebViewClient client = shadowOf(wv).getWebViewClient();
            String page = LoadedUrls.page();
            // Started activities are cleared first, so the next one read comes from this link
            // alone.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            // Returning true keeps the web view from loading the outside link, so the recorded
            // page stays the same.
            assertTrue(client.shouldOverrideUrlLoading(wv, "https://news.example.org/a.html"));
            assertEquals(page, LoadedUrls.page());
            // The view intent for the outside link arrives wrapped in another intent under
            // EXTRA_INTENT, as a chooser carries it.
            Intent outside = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Uri.parse("https://news.example.org/a.html"), outside.getData());
            // a page of the app's own site still opens in the tab
            assertTrue(client.shouldOverrideUrlLoading(wv, save.docViewUrl + "/Biz/Cert1Query"));
            assertEquals(save.docViewUrl + "/Biz/Cert1Query", LoadedUrls.page());

            View error = visible(tab).getView().findViewById(R.id.noData_container);
            // A missing picture under docViewUrl does not hide the page; only a failing load with
            // the last argument true shows the error view.
            H5Page.loadFails(wv, save.docViewUrl + "/Upload/Images/missing.png", false);
            assertEquals(View.GONE, error.getVisibility());
            H5Page.loadFails(wv, save.docViewUrl + "/Biz/Cert1Query", true);
            assertEquals(View.VISIBLE, error.getVisibility());
        }
    }

    @Test
    public void interactTabPageGetsWeBankVideo() throws Exception {
        DWebView wv = showTab(2, Tab3Activity.class);
        // Position 2 shows Tab3, whose page is ComplainList under docViewUrl with a com parameter.
        assertTrue(LoadedUrls.page(), LoadedUrls.page().startsWith(save.docViewUrl + "/Content/ComplainList?com="));
        final List<Uri[]> picked = new ArrayList<>();
        ValueCallback<Uri[]> callback = value -> picked.add(value);
        // The "video/webank" accept type with capture enabled makes the chooser start the video
        // camera instead of a file picker.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"video/webank"}; }
            @Override public boolean isCaptureEnabled() { return true; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        // Returning true means the client has taken the callback and will answer it later.
        assertTrue(shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, callback, params));
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        Uri video = Uri.parse("content://media/external/video/media/8");
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(video));
        // The callback is answered once, and the first Uri is the one the camera result carried.
        assertEquals(1, picked.size());
        assertEquals(video, picked.get(0)[0]);
    }
}
