/*
 * Application singleton, set in onCreate and reached through the static application field. At
 * start it loads the saved user settings and sets up toasts, Hawk storage, the image loader and
 * the logger. It keeps weak references to screens in the order they opened, for exit and
 * killBefore, and it groups each screen's JsonRequests so they can be cancelled together.
 * loadLocalData reads account, company and fingerprint data from Hawk. The share SDKs start only
 * when their init methods are called, and a main-thread Handler runs the fingerprint lockout
 * count.
 */
package com.selrovex.frame.application;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.data.user.CompanyInfo;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.frame.util.toast.Toasty;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The framework's Application: user settings, the open screens and their requests, the local
 * account data kept in Hawk, and the share SDKs.
 */
public class WhawkApplication extends Application {
    // The app's own registrations with QQ, WeChat and Weibo; the code carries none of them.
    private static final String QQ_APP_ID = "替换为你的QQ AppID";
    private static final String WX_APP_ID = "替换为你的微信AppID";
    private static final String WB_APP_KEY = "替换为你的微博AppKey";
    private static final String WB_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String WB_SCOPE = "";

    /**
     * Set in onCreate or in the init methods, and null until then.
     */
    public static WhawkApplication application;
    public static UserInfoSave userInfoSave;
    public static IWXAPI api;
    public static Tencent mTencent;

    /**
     * These start empty, and loadLocalData replaces them with the stored values.
     */
    public UserInfo lastLoginUser = new UserInfo();
    public List<UserInfo> historyLoginUsers = new ArrayList<>();
    public CompanyInfo lastCompanyInfo = new CompanyInfo();
    public List<Map<String, Object>> fingerprints = new ArrayList<>();
    public boolean doUpdate = true;
    /**
     * Fingerprint state shared with screens; when its count ends, disabledFingerprintCountDown
     * clears every one of these fields except isFirstDisabledGestureTimer.
     */
    public boolean isFirstFingerprintFailure;
    public boolean isFirstDisabledFingerprintTimer;
    public int disabledFingerprintTime;
    public int failureFingerprintCount;
    public boolean isFirstDisabledGestureTimer;

    /**
     * Weak references let finished screens be collected; entries whose screens are gone stay until
     * exit or killBefore rebuilds the list.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    /**
     * An entry goes once its screen is no longer reachable elsewhere; destroyJsonRequest removes
     * it earlier and also cancels its requests.
     */
    private final Map<Activity, List<JsonRequest>> jsonRequests = new WeakHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        userInfoSave = new UserInfoSave(this);
        // Loaded before any other code reads userInfoSave; exit saves it again.
        userInfoSave.load();
        Toasty.init(this);
        // loadLocalData reads from Hawk, so it needs this call to have run first.
        initHawk();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Clearing first leaves the Android adapter as the only one, so each log line is printed
        // once.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    /**
     * Called by the app to close itself: saves the settings, finishes every screen and ends the process.
     */
    @Override
    public void onTerminate() {
        exit();
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public void exit() {
        userInfoSave.save();
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            // Screens already finishing are skipped, so finish is not called on them twice.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
        // The process ends here, so no caller code after exit runs.
        Process.killProcess(Process.myPid());
    }

    /**
     * Finishes every screen but the one opened last.
     */
    public void killBefore() {
        // With screens [A, B, C], A and B are finished and the list becomes [C]; the last entry is
        // kept even if its screen has already been collected.
        for (int i = 0; i < activities.size() - 1; i++) {
            Activity activity = activities.get(i).get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        if (!activities.isEmpty()) {
            WeakReference<Activity> last = activities.get(activities.size() - 1);
            activities.clear();
            activities.add(last);
        }
    }

    public void addJsonRequest(Activity activity, JsonRequest request) {
        // Requests build up for each screen until destroyJsonRequest; a request added twice is
        // cancelled twice.
        List<JsonRequest> requests = jsonRequests.get(activity);
        if (requests == null) {
            requests = new ArrayList<>();
            jsonRequests.put(activity, requests);
        }
        requests.add(request);
    }

    /**
     * Cancels the requests the screen started (it is being destroyed).
     */
    public void destroyJsonRequest(Activity activity) {
        // remove drops the entry and returns its list, so a second call for the same screen does
        // nothing.
        List<JsonRequest> requests = jsonRequests.remove(activity);
        if (requests != null) {
            for (JsonRequest request : requests) {
                request.cancelRequest();
            }
        }
    }

    public void initHawk() {
        Hawk.init(this);
    }

    public void loadLocalData() {
        lastLoginUser = Hawk.get("lastLoginUser", new UserInfo());
        // The explicit type argument sets the generic list type of the stored value.
        historyLoginUsers = Hawk.<List<UserInfo>>get("historyLoginUsers", new ArrayList<UserInfo>());
        // every login puts its account in front again: keep the latest entry of each account
        Set<String> userIds = new HashSet<>();
        // Earlier entries win: ids [u2, u1, u2] become [u2, u1]. Entries with a null id are all
        // kept, because they are never added to the set.
        for (Iterator<UserInfo> it = historyLoginUsers.iterator(); it.hasNext(); ) {
            String userId = it.next().getUserID();
            if (userId != null && !userIds.add(userId)) {
                it.remove();
            }
        }
        lastCompanyInfo = Hawk.get("lastCompanyInfo", new CompanyInfo());
        fingerprints = Hawk.<List<Map<String, Object>>>get("fingerprints", new ArrayList<Map<String, Object>>());
    }

    public void initTencentAndWx() {
        mTencent = Tencent.createInstance(QQ_APP_ID, this);
        // The third argument asks the SDK to check the app's signature; registerApp then registers
        // the same id.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
    }

    public void initWbSdk() {
        WbSdk.install(this, new AuthInfo(this, WB_APP_KEY, WB_REDIRECT_URL, WB_SCOPE));
    }

    /**
     * Counts disabledFingerprintTime up once a second; after disabledSeconds the fingerprint
     * failures are forgiven and the count starts over.
     */
    public void disabledFingerprintCountDown(Activity activity, final int disabledSeconds) {
        // Each call starts its own chain of ticks; two calls before the first chain ends both
        // increment disabledFingerprintTime, so the limit is reached sooner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                disabledFingerprintTime++;
                // With disabledSeconds 30 there are 30 ticks about a second apart; the 30th resets
                // the fields and posts nothing more.
                if (disabledFingerprintTime >= disabledSeconds) {
                    disabledFingerprintTime = 0;
                    failureFingerprintCount = 0;
                    isFirstFingerprintFailure = false;
                    isFirstDisabledFingerprintTimer = false;
                } else {
                    // Posting this runnable again, instead of waiting in a loop, leaves the main
                    // thread free between ticks.
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }
}
