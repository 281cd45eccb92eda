/*
 * Robolectric tests for the home tab and the info tab, whose content comes from the server's home
 * page answer for the current company and template. openTabs grants start permissions, resets the
 * static MainTabActivity.tabId to the first tab, builds the activity and waits for the grid's last
 * entry to appear. The tests then read or change WhawkApplication.userInfoSave: homePageInfo gives
 * the banner title, and currentCompanyID follows the company picker and a local broadcast. The
 * template code in the server's version answer decides which home fragment is shown, both on first
 * load and after a refresh. Separate tests cover OptionUtil's nested option lists and
 * pull-to-refresh driven by hand-made touch events.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.user.CompanyInfo;
import com.selrovex.frame.data.user.HomePageModel;
import com.selrovex.jzrealestateregistrationapp.AppRun;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.utils.OptionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home and info tabs filled from the stand-in's GetHomePageInfo, per company and template. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends AppRun {

    private View openTabs() throws InterruptedException {
        grantStartPermissions();
        // tabId is static, so it is reset before building to open the first tab whatever an
        // earlier test left.
        MainTabActivity.tabId = 0;
        View root = Robolectric.buildActivity(MainTabActivity.class).setup().get().getWindow().getDecorView();
        // This text is the last grid entry, so the grid has been filled once it shows.
        waitFor(() -> texts(root).contains("预告登记"));
        return root;
    }

    private String bannerTitle() {
        // The first link of the first index list; it throws if either list is empty, and its name
        // changes when the home is loaded for another company.
        HomePageModel first = WhawkApplication.userInfoSave.homePageInfo.getAPPIndex_List().get(0).getAPPIndexLink_List().get(0);
        return first.getDisplayLinkName();
    }

    @Test public void oldTemplateHomeShowsGridHelpersArticlesAndGridOpensPages() throws Exception {
        View root = openTabs();
        String shown = texts(root);
        assertEquals("示范市不动产登记中心", text(root, R.id.organName));
        assertEquals("示范市不动产登记中心网上办事大厅", bannerTitle());
        assertTrue(shown, shown.contains("证书查询 | 证明查询 | 进度查询 | 不动产任意查 | 抵押登记 | 转移登记 | 首次登记 | 预告登记"));
        assertTrue(shown, shown.contains("办事助手 | 通知公告 | 办事指南"));
        ((ListView) root.findViewById(R.id.list_view)).setSelection(1);
        waitFor(() -> texts(root).contains("通知公告 | 政策法规 | 更多"));
        waitFor(() -> tap(root, "示范市不动产登记中心关于调整办公时间的通知") != null);
        tap(root, "示范市不动产登记中心关于调整办公时间的通知").performClick();
        nextIntent(WebActivity.class);
        // The notice link is docViewUrl plus NoticeDetail with the article's id.
        assertEquals(WhawkApplication.userInfoSave.docViewUrl + "/Content/NoticeDetail?id=a1", WebActivity.url);
        ((ListView) root.findViewById(R.id.list_view)).setSelection(0);
        waitFor(() -> tap(root, "不动产任意查") != null);

        tap(root, "不动产任意查").performClick();
        nextIntent(WebActivity.class);
        // The grid entry opens Cert3Query under docViewUrl, an http address.
        assertEquals(WhawkApplication.userInfoSave.docViewUrl + "/Biz/Cert3Query", WebActivity.url);
        assertTrue(WebActivity.url.startsWith("http://"));

        // The certificate query grid entry opens LoginActivity instead of a page, while the last
        // entry only shows a toast.
        tap(root, "证书查询").performClick();
        nextIntent(LoginActivity.class);
        tap(root, "预告登记").performClick();
        waitFor(() -> "当前功能正在开发中！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test public void pickingAnotherCompanyOrAPageChangingItReloadsTheHome() throws Exception {
        View root = openTabs();
        // The nav control opens the OptionUtil company list as a dialog.
        root.findViewById(R.id.nav).performClick();
        assertTrue(OptionUtil.getInstance().isShowing());
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> tap(sheet, "示范市东区不动产登记分中心") != null);
        tap(sheet, "示范市东区不动产登记分中心").performClick();
        // Picking a branch reloads the home, so the banner title is read until it turns to that
        // branch's.
        waitFor(() -> "示范市东区不动产登记分中心网上办事大厅".equals(bannerTitle()));
        assertEquals("示范市东区不动产登记分中心", text(root, R.id.organName));

        CompanyInfo west = new CompanyInfo();
        west.setCompanyID("1003");
        west.setCompanyName("示范市西区不动产登记分中心");
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get the new company; the home reloads for company 1003.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.selrovex.jzrealestateregistrationapp.tab1.CompanyInfo").putExtra("companyInfo", west));
        waitFor(() -> "示范市西区不动产登记分中心网上办事大厅".equals(bannerTitle()));
        assertEquals("1003", WhawkApplication.userInfoSave.currentCompanyID);
    }

    @Test public void aChoiceThatOpensASecondOptionListKeepsItShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the inner lambda record the picked name.
        final String[] picked = {null};
        OptionUtil.getInstance().initData();
        OptionUtil.getInstance().putData("抵押登记");
        // The first list's handler calls initData and putData again and shows a second list from
        // the OptionUtil singleton while the first click is still being handled.
        OptionUtil.getInstance().showPopWin(activity, "业务类型", "", (item, name, code) -> {
            OptionUtil.getInstance().initData();
            OptionUtil.getInstance().putData("抵押权设立");
            OptionUtil.getInstance().showPopWin(activity, name, "", (item2, name2, code2) -> picked[0] = name2);
        });
        View first = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> tap(first, "抵押登记") != null);
        tap(first, "抵押登记").performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        waitFor(() -> tap(second.getWindow().getDecorView(), "抵押权设立") != null);
        // The second list must still be showing after the first list's click finishes, even though
        // both come from the same singleton.
        assertTrue(second.isShowing());
        assertTrue(OptionUtil.getInstance().isShowing());
        tap(second.getWindow().getDecorView(), "抵押权设立").performClick();
        assertEquals("抵押权设立", picked[0]);
        // Picking from the second list records the name and then closes it.
        assertFalse(second.isShowing());
    }

    @Test public void pullingTheHomeDownReloadsIt() throws Exception {
        View root = openTabs();
        Object before = WhawkApplication.userInfoSave.homePageInfo;
        View list = root.findViewById(R.id.swipe_refresh);
        // All events share down time t; the finger goes down at y 100 and moves from 150 to 700 in
        // steps of 50, twelve moves, each stamped t plus its y.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int y = 150; y <= 700; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The release prompt must show before ACTION_UP, so the 600 pixel drag is far enough to
        // refresh.
        assertTrue(texts(root).contains("松开刷新"));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, 700, 0));
        // homePageInfo is compared by reference, so a newly loaded answer object shows the reload
        // happened.
        waitFor(() -> WhawkApplication.userInfoSave.homePageInfo != before);
        assertEquals("示范市不动产登记中心网上办事大厅", bannerTitle());
    }

    @Test public void aTemplateChangeSeenOnPullingDownRebuildsTheTabsWithoutTheOldHome() throws Exception {
        grantStartPermissions();
        MainTabActivity.tabId = 0;
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View root = tabs.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("预告登记"));
        // The template code changes only after the first load, and onDTListRefresh is called
        // directly on the first fragment, which is Tab1Activity, in place of a gesture.
        server.versionInfo().put("LouyTemplateCode", "102");
        ((Tab1Activity) tabs.getSupportFragmentManager().getFragments().get(0)).onDTListRefresh();
        waitFor(() -> texts(root).contains("我的缴费"));
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) shown.add(f.getClass());
        }
        // Only Tab11Activity may be visible after the rebuild, and the old grid text must be gone.
        assertEquals(Collections.singletonList(Tab11Activity.class), shown);
        assertFalse(texts(root).contains("预告登记"));
    }

    @Test public void newTemplateHomeAndInfoTabsShowTheirSections() throws Exception {
        // Set before the activity is built, so the first load already uses template 102.
        server.versionInfo().put("LouyTemplateCode", "102");
        grantStartPermissions();
        MainTabActivity.tabId = 0;
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View root = tabs.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("我的缴费"));
        String shown = texts(root);
        assertTrue(shown, shown.contains("首页 | 资讯 | 互动 | 我的"));
        assertTrue(shown, shown.contains("我的申请 | 我的预约 | 我的证书 | 我的缴费"));
        assertTrue(shown, shown.contains("办事指南 |"));

        // The second bottom item shows the info tab; an article there opens NoticeDetail with its
        // own id.
        root.findViewById(R.id.bottomBarItem2).performClick();
        waitFor(() -> texts(root).contains("市中心办事大厅五一假期安排"));
        tap(root, "网上预约办理已全面开通").performClick();
        nextIntent(WebActivity.class);
        assertEquals(WhawkApplication.userInfoSave.docViewUrl + "/Content/NoticeDetail?id=a2", WebActivity.url);
    }
}
