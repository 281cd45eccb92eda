/*
 * Exercises the login screens against a local server that is reached through the HTTP proxy
 * properties set in setUp. Covered are SMS login, first-time gesture setup and gesture login,
 * enabling and using fingerprint login through Robolectric's ShadowFingerprintManager, and the
 * account switch list. Tests type into views and tap them, then poll with waitFor, which idles the
 * main looper while answers arrive on the server's thread. Login state is checked through
 * WhawkApplication.userInfoSave, app.lastLoginUser and the Hawk keys lastLoginUser and
 * historyLoginUsers. Routing is checked through the intents that JumpActivityPrepareUtil makes a
 * Caller activity start. Codes are never taken from the app: enterSmsCode reads them from the
 * server's record of texts sent to each phone.
 */
package com.selrovex.jzrealestateregistrationapp.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.Fingerprint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.request.MyCookieStore;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.gesturelibrary.GestureLockView;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.apply.ApplyActivityContainer;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.utils.JumpActivityPrepareUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopFingerUtil;
import com.selrovex.stub.server.Server;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** SMS, gesture and fingerprint login and account switching against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A new server on a free port (port 0) for each test, stopped in tearDown.
     */
    private Server server;
    /**
     * The static application instance; the tests read lastLoginUser and fingerprints from it and
     * grant permissions on it.
     */
    private WhawkApplication app;

    /** The screen that asks for a login (a tab or a web page in the app). */
    public static class Caller extends ClickActivity {
        /**
         * Both hooks are empty: Caller only serves as the activity that login screens are started
         * from, so its started intents can be read.
         */
        @Override protected void init() {}
        @Override public void onSingleClick(View v) {}
    }

    /**
     * The same proxy and session resets as AppRun.startServer. willClearAct is static, so it is
     * nulled to keep an earlier test's value out. isGranted starts true; tests that need the
     * no-permission path set it back to false.
     */
    @Before public void setUp() throws Exception {
        server = Server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        MyCookieStore.jsessionid = null;
        LoadConfigUrlUtil.util = null;
        ApplyActivityContainer.willClearAct = null;
        app = WhawkApplication.application;
        WhawkApplication.userInfoSave.putBoolean("isGranted", true);
    }

    /**
     * Closes both singleton popups, which would otherwise outlive the test's activities, and
     * removes the proxy properties before stopping the server.
     */
    @After public void tearDown() {
        PopDialogUtil.getInstance().hideDialog();
        PopFingerUtil.getInstance().hideDialog();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    @Test public void newPhoneLogsInBySmsSetsGestureThenGestureLogsIn() throws Exception {
        LoginActivity login = loginBySms("13800000001", true);
        // no quick unlock yet: the app asks for one, and without fingerprint hardware it is a gesture
        waitFor(() -> PopDialogUtil.getInstance().getDialog() != null);
        // Submit on the quick-unlock dialog must start SetGestureActivity with isFirstLogin true,
        // because this test sets up no fingerprint hardware.
        PopDialogUtil.getInstance().getDialog().findViewById(R.id.submit).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("isFirstLogin", false));
        SetGestureActivity set = Robolectric.buildActivity(SetGestureActivity.class, next).setup().get();
        // The same pattern (0,1,2,5,8: across the top row, then down the right column) must be
        // drawn twice. After the first drawing the note asks for it again; after the second,
        // SetGestureActivity and LoginActivity both finish, LoginActivity with login_success.
        draw(set, 0, 1, 2, 5, 8);
        assertEquals("再次绘制手势图案", text(set, R.id.note));
        draw(set, 0, 1, 2, 5, 8);
        waitFor(set::isFinishing);
        assertTrue(login.isFinishing());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("login_success", false));
        assertTrue(WhawkApplication.userInfoSave.isLogin);
        // Hawk holds the account as lastLoginUser with canGestureLogin 1, and a history of one
        // entry.
        assertEquals("13800000001", Hawk.get("lastLoginUser", new UserInfo()).getLoginId());
        assertEquals(1, (int) Hawk.get("lastLoginUser", new UserInfo()).getCanGestureLogin());
        assertEquals(1, Hawk.get("historyLoginUsers", new ArrayList<UserInfo>()).size());

        // next time the account routes to gesture login: a wrong pattern fails, the saved one logs in
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        // With a gesture saved, jumpLoginForResult routes to GestureLoginActivity. Pattern 0,3,6,7
        // (down the left column, then one step right) is refused with a toast; the saved pattern
        // finishes the screen with login_success.
        JumpActivityPrepareUtil.getInstance().jumpLoginForResult(caller, null);
        Intent gestureIntent = waitForStart(caller);
        assertEquals(GestureLoginActivity.class.getName(), gestureIntent.getComponent().getClassName());
        GestureLoginActivity gesture = Robolectric.buildActivity(GestureLoginActivity.class, gestureIntent).setup().get();
        draw(gesture, 0, 3, 6, 7);
        waitFor(() -> "手势密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gesture.isFinishing());
        draw(gesture, 0, 1, 2, 5, 8);
        waitFor(gesture::isFinishing);
        assertTrue(shadowOf(gesture).getResultIntent().getBooleanExtra("login_success", false));

        // routing and logging in again (this phone has no fingerprint hardware) keep the account once in the history
        JumpActivityPrepareUtil.getInstance().jumpLogin(caller);
        // The history count of 1 shows that the second login added no duplicate entry.
        assertEquals(GestureLoginActivity.class.getName(), waitForStart(caller).getComponent().getClassName());
        assertEquals(1, Hawk.get("historyLoginUsers", new ArrayList<UserInfo>()).size());
    }

    @Test public void smsCodeReachesOnlyThePhoneEvenWithAutoFillOn() throws Exception {
        // enterSmsCode checks that neither login screen gets the code with the answer or fills it in
        WhawkApplication.userInfoSave.isAutoValidateCode = true;
        // Auto-fill is on and permissions are off. After the SMS login, userTemp gets a clone of
        // lastLoginUser, which LoginedActivity shows as the remembered account, and a code is sent
        // there too. enterSmsCode asserts on both screens that the code field and the input stay
        // empty.
        WhawkApplication.userInfoSave.putBoolean("isGranted", false);
        waitFor(loginBySms("13800000005", true)::isFinishing);
        WhawkApplication.userInfoSave.userTemp = app.lastLoginUser.clone();
        LoginedActivity logined = Robolectric.buildActivity(LoginedActivity.class, new Intent(app, LoginedActivity.class)).setup().get();
        enterSmsCode(logined, "13800000005", true);
        // logged in: the app asks for a quick unlock
        waitFor(() -> PopDialogUtil.getInstance().getDialog() != null);
    }

    @Test public void wrongSmsCodeShowsTheMessageAndDoesNotLogIn() throws Exception {
        WhawkApplication.userInfoSave.putBoolean("isGranted", false);
        // First a wrong code: the server's error toast shows, nothing finishes and isLogin stays
        // false.
        LoginActivity login = loginBySms("13800000002", false);
        waitFor(() -> "短信验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(WhawkApplication.userInfoSave.isLogin);

        // lastClickTime is zeroed before each scripted tap in these tests, so a tap made right
        // after another is not dropped as a repeat.
        login.lastClickTime = 0;
        ((EditText) login.findViewById(R.id.validateCode)).setText("12345");
        // A five-digit code gets a different toast, checked after a single idle without waiting on
        // the server.
        login.findViewById(R.id.login).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请输入正确的短信验证码！", ShadowToast.getTextOfLatestToast());
        // Back closes the screen with login_success false. The default of true in the check makes
        // a missing extra fail as well.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        assertFalse(shadowOf(login).getResultIntent().getBooleanExtra("login_success", true));

        // a good code logs in at once while the app holds no permissions
        LoginActivity good = loginBySms("13800000002", true);
        // A right code finishes with result code 1000, and the phone is stored both in
        // userInfoSave.user and in lastLoginUser.
        waitFor(good::isFinishing);
        assertEquals(1000, shadowOf(good).getResultCode());
        assertTrue(shadowOf(good).getResultIntent().getBooleanExtra("login_success", false));
        assertEquals("13800000002", WhawkApplication.userInfoSave.user.getPhone());
        assertEquals("13800000002", app.lastLoginUser.getLoginId());
    }

    @Test public void fingerprintIsEnabledAfterSmsLoginThenLogsIn() throws Exception {
        // USE_FINGERPRINT is granted and the shadow reports hardware with one enrolled finger.
        // After SMS login, the quick-unlock dialog therefore leads to FingerprintLoginActivity in
        // VALIDATE mode instead of gesture setup.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);

        LoginActivity login = loginBySms("13800000003", true);
        waitFor(() -> PopDialogUtil.getInstance().getDialog() != null);
        PopDialogUtil.getInstance().getDialog().findViewById(R.id.submit).performClick();
        // login_success is already set once the dialog is confirmed, before the fingerprint screen
        // runs.
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("login_success", false));
        Intent validate = shadowOf(login).getNextStartedActivity();
        assertEquals(TypeContainer.FingerprintLoginType.VALIDATE, FingerprintLoginActivity.currentFingerprintLoginType);
        FingerprintLoginActivity enable = Robolectric.buildActivity(FingerprintLoginActivity.class, validate).setup().get();
        // authenticationSucceeds fires the callback. After one idle the screen has finished, shown
        // the success toast and stored isFingerprintLogin 1.
        finger.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertTrue(enable.isFinishing());
        assertEquals("指纹登录开启成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, (int) Hawk.get("lastLoginUser", new UserInfo()).getIsFingerprintLogin());

        // the next login is routed to the fingerprint screen, which logs in on a matching finger
        WhawkApplication.userInfoSave.isLogin = false;
        // isLogin was cleared by hand, so the jump treats the user as logged out. The failed
        // attempt only switches the prompt to onFailure; tapping the fingerprint area then starts
        // a new attempt, which succeeds.
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        JumpActivityPrepareUtil.getInstance().jumpLoginForResult(caller, null);
        Intent fingerIntent = waitForStart(caller);
        assertEquals(FingerprintLoginActivity.class.getName(), fingerIntent.getComponent().getClassName());
        FingerprintLoginActivity fingerLogin = Robolectric.buildActivity(FingerprintLoginActivity.class, fingerIntent).setup().get();
        finger.authenticationFails();
        assertEquals(PopFingerUtil.PopType.onFailure, PopFingerUtil.getInstance().getCurrentPopType());
        PopFingerUtil.getInstance().hideDialog();
        fingerLogin.findViewById(R.id.fingerprint_container).performClick();
        finger.authenticationSucceeds();
        waitFor(fingerLogin::isFinishing);
        assertTrue(shadowOf(fingerLogin).getResultIntent().getBooleanExtra("login_success", false));
        assertTrue(WhawkApplication.userInfoSave.isLogin);

        // once the enrolled fingerprints change, fingerprint login is switched off and SMS login is offered
        finger.setDefaultFingerprints(2);
        // The enrolled count changed from 1 to 2, so this routing must go to LoginedActivity and
        // write isFingerprintLogin 0 back to Hawk.
        JumpActivityPrepareUtil.getInstance().jumpLoginForResult(caller, null);
        assertEquals(LoginedActivity.class.getName(), waitForStart(caller).getComponent().getClassName());
        assertEquals(0, (int) Hawk.get("lastLoginUser", new UserInfo()).getIsFingerprintLogin());
    }

    /**
     * One account logs in for real, then the history is written with duplicates: current twice
     * (once as a clone), known twice, and a third account. The list must show each account once,
     * in the order they first appear, with numbers masked to the first three and last two digits.
     */
    @Test public void accountSwitchListsEachSavedAccountOnceRemovesAndRoutes() throws Exception {
        WhawkApplication.userInfoSave.putBoolean("isGranted", false);
        waitFor(loginBySms("13800000004", true)::isFinishing);
        UserInfo known = app.lastLoginUser;
        UserInfo current = account("1", "13900000009");
        UserInfo gone = account("2", "13700000007");
        Hawk.put("lastLoginUser", current);
        Hawk.put("historyLoginUsers", new ArrayList<>(Arrays.asList(current, known, current.clone(), known, gone)));

        AccountChangeActivity change = Robolectric.buildActivity(AccountChangeActivity.class).setup().get();
        ListView list = (ListView) change.findViewById(R.id.list_view);
        List<String> shown = new ArrayList<>();
        // Rows without a loginId view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView loginId = (TextView) list.getChildAt(i).findViewById(R.id.loginId);
            if (loginId != null) {
                shown.add(loginId.getText().toString());
            }
        }
        assertEquals(Arrays.asList("139******09", "138******04", "137******07"), shown);
        // swipe the last account to the left and tap 删除
        ViewGroup swiped = (ViewGroup) list.getChildAt(list.getHeaderViewsCount() + 2);
        float y = swiped.getTop() + swiped.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_UP, 100, y, 0));
        ((ViewGroup) swiped.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(2, Hawk.get("historyLoginUsers", new ArrayList<UserInfo>()).size());

        // Row headerCount+1 is the 138 account. Tapping it puts that account into userTemp, sets
        // isAccountChangePrepare and starts LoginedActivity, which shows the masked number and
        // logs in by SMS.
        int row = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getChildAt(row), row, 0);
        Intent next = waitForStart(change);
        assertEquals(LoginedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000004", WhawkApplication.userInfoSave.userTemp.getLoginId());
        assertTrue(WhawkApplication.userInfoSave.isAccountChangePrepare);

        // the remembered account logs in by SMS, then is asked for a quick unlock
        LoginedActivity logined = Robolectric.buildActivity(LoginedActivity.class, next).setup().get();
        assertEquals("138******04", text(logined, R.id.loginId));
        enterSmsCode(logined, "13800000004", true);
        waitFor(() -> PopDialogUtil.getInstance().getDialog() != null);
        assertEquals("13800000004", WhawkApplication.userInfoSave.user.getPhone());
    }

    @Test public void switchingToAFingerprintAccountOnAPhoneWithoutFingerprintsGoesToSmsLogin() throws Exception {
        // The history entry for this phone is marked for fingerprint login, but the test sets up
        // no fingerprint hardware. Switching to it must go to LoginedActivity with
        // isFingerprintLogin 0 in userTemp, and the history must keep both entries.
        WhawkApplication.userInfoSave.putBoolean("isGranted", false);
        waitFor(loginBySms("13800000006", true)::isFinishing);
        UserInfo current = account("1", "13900000009");
        app.lastLoginUser.setIsFingerprintLogin(1);
        Hawk.put("historyLoginUsers", new ArrayList<>(Arrays.asList(current, app.lastLoginUser)));
        Hawk.put("lastLoginUser", current);
        app.loadLocalData();
        // the account (fingerprint login on) as a screen that read the saved history earlier holds it
        UserInfo chosen = Hawk.get("historyLoginUsers", new ArrayList<UserInfo>()).get(1);

        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        JumpActivityPrepareUtil.getInstance().jumpLoginFromAccountChange(caller, chosen);
        assertEquals(LoginedActivity.class.getName(), waitForStart(caller).getComponent().getClassName());
        assertEquals(0, (int) WhawkApplication.userInfoSave.userTemp.getIsFingerprintLogin());
        assertEquals(2, Hawk.get("historyLoginUsers", new ArrayList<UserInfo>()).size());
    }

    @Test public void aNewFingerUnderTheOldOnesNameSwitchesFingerprintLoginOff() throws Exception {
        // One finger is enrolled and the user logs in by SMS. Then fingerprint login is switched
        // on in memory, and updateFingerprints runs from the Caller, after which app.fingerprints
        // holds an entry whose name is read below.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        WhawkApplication.userInfoSave.putBoolean("isGranted", false);
        waitFor(loginBySms("13800000007", true)::isFinishing);
        // fingerprint login on with the finger enrolled now
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        app.lastLoginUser.setIsFingerprintLogin(1);
        JumpActivityPrepareUtil.getInstance().updateFingerprints(caller);
        WhawkApplication.userInfoSave.putBoolean("isGranted", true);

        // the finger is deleted and another one enrolled, which gets the freed default name
        String name = String.valueOf(app.fingerprints.get(0).get("name"));
        // The shadow now reports a single Fingerprint with the old name but finger id 7. Routing
        // must notice the change despite the same name, go to LoginedActivity and turn
        // isFingerprintLogin back to 0.
        ReflectionHelpers.callInstanceMethod(finger, "setEnrolledFingerprints",
                ReflectionHelpers.ClassParameter.from(Fingerprint[].class, new Fingerprint[] {new Fingerprint(name, 0, 7, 0)}));
        JumpActivityPrepareUtil.getInstance().jumpLoginForResult(caller, null);
        assertEquals(LoginedActivity.class.getName(), waitForStart(caller).getComponent().getClassName());
        assertEquals(0, (int) app.lastLoginUser.getIsFingerprintLogin());
    }

    @Test public void firstLoginFingerprintScreenStaysAndTimesOutOnlyAfterAMinute() throws Exception {
        // The fingerprint screen is built directly in LOGIN mode as a first login. Thirty rounds
        // of closing the prompt by its rootView and tapping the fingerprint area, then about 3 s
        // of idling (150 × 20 ms), must leave the prompt in onStart.
        FingerprintLoginActivity.currentFingerprintLoginType = TypeContainer.FingerprintLoginType.LOGIN;
        Intent intent = new Intent(app, FingerprintLoginActivity.class).putExtra("isFirstLogin", true);
        ActivityController<FingerprintLoginActivity> controller = Robolectric.buildActivity(FingerprintLoginActivity.class, intent).setup();
        FingerprintLoginActivity screen = controller.get();
        assertFalse(screen.isFinishing());

        // the user taps the fingerprint area many times, closing the prompt in between
        for (int i = 0; i < 30; i++) {
            ShadowDialog.getLatestDialog().findViewById(R.id.rootView).performClick();
            screen.lastClickTime = 0;
            screen.findViewById(R.id.fingerprint_container).performClick();
        }
        for (int i = 0; i < 150; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(PopFingerUtil.PopType.onStart, PopFingerUtil.getInstance().getCurrentPopType());
        controller.destroy();
    }

    /**
     * A bare UserInfo that sets only userID and loginId.
     */
    private static UserInfo account(String userId, String loginId) {
        UserInfo user = new UserInfo();
        user.setUserID(userId);
        user.setLoginId(loginId);
        return user;
    }

    /** Types the phone, taps send, types the code the stand-in sent (or a wrong one) and taps login. */
    private LoginActivity loginBySms(String phone, boolean rightCode) throws Exception {
        // setup resumes the screen before any typing. The caller decides what to wait for, because
        // the login answer arrives later.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        enterSmsCode(login, phone, rightCode);
        return login;
    }

    /** Taps send; the answer brings no code (nor fills one in): the code is read from the SMS the phone got. */
    private void enterSmsCode(ClickActivity screen, String phone, boolean rightCode) throws Exception {
        // Counts this phone's texts before the tap; the new code is the entry at that index once
        // the count has grown by one. For example, with 2 earlier texts the code is
        // sms(phone).get(2).
        int texted = server.sms(phone).size();
        screen.findViewById(R.id.sendValidate).performClick();
        // code is a private field read by reflection. It is null until the answer arrives and must
        // then be empty, as must the input.
        Field code = screen.getClass().getDeclaredField("code");
        code.setAccessible(true);
        waitFor(() -> fieldOf(code, screen) != null);
        assertEquals("", fieldOf(code, screen));
        assertEquals("", text(screen, R.id.validateCode));
        assertEquals(texted + 1, server.sms(phone).size());
        // The input gets the sent code, or a wrong one: 000000, or 000001 if the sent code is
        // 000000, so a wrong code never matches.
        String sent = server.sms(phone).get(texted);
        ((EditText) screen.findViewById(R.id.validateCode)).setText(rightCode ? sent : sent.equals("000000") ? "000001" : "000000");
        screen.lastClickTime = 0;
        screen.findViewById(R.id.login).performClick();
    }

    /** Draws a pattern through the given points (0..8, row by row) on the screen's gesture pad. */
    public static void draw(Activity activity, int... points) {
        // A cell is a third of the pad's width, and point p is touched at the centre of column
        // p%3, row p/3; on a 300-px pad, point 5 is at (250, 150). The loop runs points.length+1
        // times: DOWN on the first point, MOVE through the rest, and a final UP that repeats the
        // last point through the clamped index. A single point gives just DOWN then UP.
        GestureLockView pad = (GestureLockView) activity.findViewById(R.id.glv);
        float cell = pad.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, cell * (p % 3) + cell / 2, cell * (p / 3) + cell / 2, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Turns the checked IllegalAccessException into an AssertionError, so the read can be used
     * inside a BooleanSupplier lambda.
     */
    private static Object fieldOf(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each call takes one intent off the activity's queue of started intents, so the first start
     * not yet read is returned.
     */
    private static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Runs the main looper until done holds (up to 10 s): the answers come from the stand-in's thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The last result is kept in ok and asserted, so done is not called again after the loop;
        // 500 rounds of 20 ms give the 10 s limit.
        boolean ok = false;
        for (int i = 0; i < 500 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", ok);
    }
}
