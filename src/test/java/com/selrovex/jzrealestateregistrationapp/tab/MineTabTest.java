package com.selrovex.jzrealestateregistrationapp.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.EditText;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.jzrealestateregistrationapp.AppRun;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.login.FingerprintLoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginTest;
import com.selrovex.jzrealestateregistrationapp.activity.login.SetGestureActivity;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopValidateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** The mine tab of a user who logged in from it by SMS and turned fingerprint login on. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends AppRun {
    private ShadowFingerprintManager finger;
    private ActivityController<MainTabActivity> tabs;
    private View root;
    private int smsRead; // the SMS codes read on the phone so far

    @Before public void logInFromTheMineTab() throws Exception {
        grantStartPermissions();
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        MainTabActivity.tabId = 3;
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        root = tabs.get().getWindow().getDecorView();
        waitFor(() -> root.findViewById(R.id.go_login) != null && root.findViewById(R.id.go_login).isShown());

        root.findViewById(R.id.go_login).performClick();
        LoginActivity login = next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone)).setText("13800000011");
        login.findViewById(R.id.sendValidate).performClick();
        ((EditText) login.findViewById(R.id.validateCode)).setText(readSms());
        login.lastClickTime = 0;
        login.findViewById(R.id.login).performClick();
        // a first login asks for a quick unlock: with a fingerprint on the phone it is fingerprint login
        waitFor(() -> PopDialogUtil.getInstance().getDialog() != null && PopDialogUtil.getInstance().getDialog().isShowing());
        PopDialogUtil.getInstance().getDialog().findViewById(R.id.submit).performClick();
        FingerprintLoginActivity enable = next(FingerprintLoginActivity.class);
        finger.authenticationSucceeds();
        waitFor(enable::isFinishing);
        shadowOf(tabs.get()).receiveResult(new Intent(app, LoginActivity.class), 1000, shadowOf(login).getResultIntent());
        tabs.pause().resume();
        waitFor(() -> root.findViewById(R.id.account_manage_container).isShown());
    }

    /** The next SMS code the phone gets, as its owner reads it. */
    private String readSms() throws InterruptedException {
        waitFor(() -> server.sms("13800000011").size() > smsRead);
        return server.sms("13800000011").get(smsRead++);
    }

    private void passSmsCheck() throws InterruptedException {
        waitFor(() -> PopValidateUtil.getInstance().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.validateCode)).setText(readSms());
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
    }


    @Test public void fingerprintAndGestureSwitchesNeedAnSmsCheck() throws Exception {
        View fingerSwitch = root.findViewById(R.id.sb_finger);
        View gestureSwitch = root.findViewById(R.id.sb_gesture);
        assertTrue(texts(root), texts(root).contains("138******11"));
        assertFalse(root.findViewById(R.id.changeGesturePwd_container).isShown());

        // fingerprint is the only unlock way: switching it off is refused
        fingerSwitch.performClick();
        waitFor(() -> "为保障您的个人隐私及信息安全，请至少开启一种解锁方式。！".equals(ShadowToast.getTextOfLatestToast()));

        // gesture on: the SMS check, then the gesture screen
        gestureSwitch.performClick();
        passSmsCheck();
        SetGestureActivity gesture = next(SetGestureActivity.class);
        LoginTest.draw(gesture, 0, 1, 2, 5, 8);
        LoginTest.draw(gesture, 0, 1, 2, 5, 8);
        waitFor(gesture::isFinishing);

        // with gesture login on, fingerprint can go off; on again it takes the SMS check and the fingerprint screen
        fingerSwitch.performClick();
        PopDialogUtil.getInstance().getDialog().findViewById(R.id.submit).performClick();
        waitFor(() -> "指纹登录关闭成功！".equals(ShadowToast.getTextOfLatestToast()));
        fingerSwitch.performClick();
        passSmsCheck();
        nextIntent(FingerprintLoginActivity.class);
        assertEquals(TypeContainer.FingerprintLoginType.VALIDATE, FingerprintLoginActivity.currentFingerprintLoginType);
    }

    @Test public void deletingTheAccountLogsOut() throws Exception {
        Thread.sleep(1000);
        root.findViewById(R.id.deleteAccount_container).performClick();
        PopDialogUtil.getInstance().getDialog().findViewById(R.id.submit).performClick();
        passSmsCheck();
        waitFor(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
        nextIntent(MainTabActivity.class);
        assertEquals(3, MainTabActivity.tabId);
        assertFalse(WhawkApplication.userInfoSave.isLogin);
        assertTrue(StringUtil.isEmpty(WhawkApplication.userInfoSave.user.getUserID()));
        assertTrue(tabs.get().isFinishing());
    }
}
