/*
 * Drives the launcher screen with Robolectric against the local server set up in AppRun. Each test
 * launches MainActivity from the package's launch intent and waits for the agreement dialog that
 * PopDialogUtil shows. It then accepts, refuses, follows a link or lets the splash countdown run,
 * and checks which screen is started next. Started screens are read from the application's queue
 * of started intents through nextIntent, so a test clears that queue before it launches a second
 * time in the same run. The countdown tests use real sleeps, so that timed ticks are queued on the
 * main looper before or after the tap.
 */
package com.selrovex.jzrealestateregistrationapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.main.MainActivity;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Splash, first-run agreement and the way into the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRun {

    /**
     * Checks that the manifest's launcher entry is MainActivity and builds it through setup
     * (create, start, resume). It returns only once the agreement dialog is showing, so callers
     * can take PopDialogUtil's dialog at once.
     */
    private ActivityController<MainActivity> launch() throws InterruptedException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        waitFor(() -> PopDialogUtil.getInstance().getDialog() != null && PopDialogUtil.getInstance().getDialog().isShowing());
        return splash;
    }

    /**
     * After the tap, the splash must be finishing and must have started MainTabActivity. Its
     * controller is then destroyed as the system would destroy a finished screen, and the tabs are
     * built from the very intent the splash sent.
     */
    @Test public void firstLaunchAcceptingTheAgreementOpensTheMainTabs() throws Exception {
        ActivityController<MainActivity> splash = launch();
        Dialog agreement = PopDialogUtil.getInstance().getDialog();
        assertTrue(text(agreement.getWindow().getDecorView(), R.id.dialog_content).contains("《用户协议》"));
        agreement.findViewById(R.id.submit).performClick();
        Intent toTabs = nextIntent(MainTabActivity.class);
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, toTabs).setup().get();
        assertTrue(WhawkApplication.userInfoSave.getBoolean("noShowAgreement"));
        // The organ name arrives from the server asynchronously, so it is polled with waitFor
        // rather than read at once.
        waitFor(() -> "示范市不动产登记中心".equals(text(tabs.getWindow().getDecorView(), R.id.organName)));

        // the next start skips the agreement and the countdown alone leads on
        shadowOf(app).clearNextStartedActivities();
        // Earlier starts were cleared just above, so nextIntent sees only what this second launch
        // starts. It is built without launch() because noShowAgreement is now set and no dialog is
        // expected: the countdown alone must start MainTabActivity.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        nextIntent(MainTabActivity.class);
        assertTrue(again.isFinishing());
    }

    /**
     * Destroying the splash while the dialog is still open stands for the app being killed before
     * a choice is made. The flag stays unset, so the relaunch shows the dialog again and neither
     * finishes nor starts anything.
     */
    @Test public void agreementLeftOpenWhenTheAppIsKilledIsAskedAgainAtTheNextLaunch() throws Exception {
        ActivityController<MainActivity> splash = launch();
        assertFalse(WhawkApplication.userInfoSave.getBoolean("noShowAgreement"));
        splash.pause().stop().destroy();
        PopDialogUtil.getInstance().hideDialog();
        shadowOf(app).clearNextStartedActivities();
        // Reset as in AppRun.startServer, so the second launch begins from the same static state
        // as the first.
        LoadConfigUrlUtil.util = null;
        ActivityController<MainActivity> again = launch();
        assertFalse(again.get().isFinishing());
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }

    /**
     * Tap first, then let the countdown run out (2.5 s of wall time, then one idle of the main
     * looper). The final null check proves that the countdown's end does not start MainTabActivity
     * a second time.
     */
    @Test public void acceptingBeforeTheCountdownEndsOpensTheMainTabsOnce() throws Exception {
        launch();
        PopDialogUtil.getInstance().getDialog().findViewById(R.id.submit).performClick();
        nextIntent(MainTabActivity.class);
        Thread.sleep(2500); // the splash countdown has run out meanwhile
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }

    /**
     * The reverse order: the ticks pile up on the main looper during the sleep and run only after
     * the tap, inside nextIntent's idling and the extra idle. Still only one start may result.
     */
    @Test public void aCountdownTickAlreadyWaitingWhenTheUserAcceptsOpensNoSecondMainTabs() throws Exception {
        launch();
        Thread.sleep(2500); // the countdown's ticks, to zero, wait on the main thread meanwhile
        PopDialogUtil.getInstance().getDialog().findViewById(R.id.submit).performClick();
        nextIntent(MainTabActivity.class);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }

    /**
     * MainTabActivity is built directly, with no splash. Tapping the second bottom bar item while
     * logged out must start LoginActivity. The first back press only shows the hint toast and
     * keeps the screen; the second back press finishes it.
     */
    @Test public void businessTabAsksForLoginAndBackTwiceLeaves() throws Exception {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> "示范市不动产登记中心".equals(text(tabs.getWindow().getDecorView(), R.id.organName)));
        tabs.findViewById(R.id.bottomBarItem2).performClick();
        nextIntent(LoginActivity.class);
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(tabs.isFinishing());
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(tabs.isFinishing());
    }

    /**
     * links[1] is the second clickable span in the agreement text. It must open WebActivity, whose
     * static url ends with the notice path for the current site code and content type 103120.
     * Cancelling afterwards leaves noShowAgreement unset and finishes the splash.
     */
    @Test public void agreementLinkOpensTheAgreementAndRefusingExits() throws Exception {
        ActivityController<MainActivity> splash = launch();
        Dialog agreement = PopDialogUtil.getInstance().getDialog();
        TextView content = agreement.findViewById(R.id.dialog_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        links[1].onClick(content);
        nextIntent(WebActivity.class);
        assertTrue(WebActivity.url.endsWith("/WeChat/Public/NoticeContent?sc=" + WhawkApplication.userInfoSave.currentSiteCode + "&ct=103120"));

        agreement.findViewById(R.id.cancel).performClick();
        assertFalse(WhawkApplication.userInfoSave.getBoolean("noShowAgreement"));
        assertTrue(splash.get().isFinishing());
    }
}
