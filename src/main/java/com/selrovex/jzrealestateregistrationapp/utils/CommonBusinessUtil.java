package com.selrovex.jzrealestateregistrationapp.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.user.HomePageModel;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.toast.Toasty;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Utility for opening home-page links in the in-app web view and for reading text assets; one
 * shared instance is obtained through getInstance.
 */
public class CommonBusinessUtil {
    public static CommonBusinessUtil util;

    /**
     * Lazily creates the shared instance on first use; nothing is synchronized, so only the first
     * caller's thread decides which instance is kept.
     */
    public static CommonBusinessUtil getInstance() {
        if (util == null) {
            util = new CommonBusinessUtil();
        }
        return util;
    }

    /**
     * 跳转Web页
     *
     * @param isLogin       是否登陆后才能跳
     */
    public void jumpWebActivity(BaseActivity ctx, HomePageModel homePageModel, boolean isLogin) {
        // A link address that is empty or the literal text "null" counts as not yet available, so
        // a warning toast is shown instead of opening a page.
        if (StringUtil.isEmpty(homePageModel.getLinkAddr()) || "null".equals(homePageModel.getLinkAddr())) {
            Toasty.warning("当前功能正在开发中！");
        } else {
            // Login is required only when isLogin is true, the link is not "不动产任意查", and the saved
            // user has no user ID; that one link name always opens without login.
            if (isLogin && !"不动产任意查".equals(homePageModel.getLinkName()) && StringUtil.isEmpty(WhawkApplication.userInfoSave.user.getUserID())) {
                JumpActivityPrepareUtil.getInstance().jumpLoginForResult(ctx, null);
            } else {
                // The target URL is the document view base URL followed by the link address;
                // WebActivity reads it from a static field, so it must be set before the jump.
                WebActivity.url = ctx.userInfoSave.docViewUrl + homePageModel.getLinkAddr();
                ctx.jump2Activity(WebActivity.class);
            }
        }
    }

    /**
     * 跳转Web页, 用于功能列表
     */
    public void jumpWebActivityByFunctionInfo(BaseActivity ctx, HomePageModel homePageModel) {
        if (StringUtil.isEmpty(homePageModel.getLinkAddr()) || "null".equals(homePageModel.getLinkAddr())) {
            Toasty.warning("当前功能正在开发中！");
        } else {
            // Same as jumpWebActivity with isLogin fixed to true: every function-list entry except
            // "不动产任意查" needs a logged-in user.
            if (!"不动产任意查".equals(homePageModel.getLinkName()) && StringUtil.isEmpty(WhawkApplication.userInfoSave.user.getUserID())) {
                JumpActivityPrepareUtil.getInstance().jumpLoginForResult(ctx, null);
            } else {
                WebActivity.url = ctx.userInfoSave.docViewUrl + homePageModel.getLinkAddr();
                ctx.jump2Activity(WebActivity.class);
            }
        }
    }

    /**
     * Whether a link may load in the app's bridged web views: a page on the app's own site (the hosts of the
     * configured docViewUrl and serviceUrl) or the WeBank face verification its pages hand over to. A page of any
     * other host is opened outside the app, so it gets neither the script bridge nor the app key in the user agent.
     */
    public boolean isOwnSite(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && (host.equalsIgnoreCase(Uri.parse(StringUtil.toString(WhawkApplication.userInfoSave.docViewUrl)).getHost())
                || host.equalsIgnoreCase(Uri.parse(StringUtil.toString(WhawkApplication.userInfoSave.serviceUrl)).getHost())
                || url.startsWith("https://ida.webank.com/"));
    }

    /**
     * Reads a whole asset file as one string; line breaks are dropped, and an IOException gives
     * whatever text was read before the failure, or "" if the open itself failed.
     */
    public String readerAssetFile(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }
}
