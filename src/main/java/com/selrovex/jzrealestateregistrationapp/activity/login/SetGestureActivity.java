/*
 * Lets the user set or change a gesture unlock pattern. In init, the user's stored gesture flag
 * picks the mode. With no gesture set yet, drawing starts at once; otherwise the old pattern must
 * first be checked, either by drawing it (verifyGesturesPwd) or through the validate popup, and
 * both clear isValidate. In setting mode the first accepted pattern is kept in pwd and marked on a
 * nine-cell preview grid. A matching second drawing calls doSubmit, which saves the pattern's MD5
 * and, on success, updates the stored user, finishes the activities in
 * ApplyActivityContainer.willClearAct and closes this screen.
 */
package com.selrovex.jzrealestateregistrationapp.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.milaria.encrypt.Md5Utils;
import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.adapter.BaseAdapterHelper;
import com.selrovex.frame.adapter.QuickAdapter;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.gesturelibrary.GestureLockView;
import com.selrovex.gesturelibrary.listener.OnGestureLockListener;
import com.selrovex.gesturelibrary.util.DimensionUtil;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.apply.ApplyActivityContainer;
import com.selrovex.jzrealestateregistrationapp.utils.PopValidateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Inject(value = R.layout.a_set_gesture, back = true)
public class SetGestureActivity extends ClickActivity {

    private static final String TAG = SetGestureActivity.class.getSimpleName();
    /**
     * True while the old pattern must be checked: onComplete sends drawings to verifyGesturesPwd
     * while this holds, and to the set-and-confirm flow once it is false.
     */
    private boolean isValidate = true;
    /**
     * Read from the intent only on the first-setup path; doSubmit uses it to decide whether the
     * login user records are rebuilt and whether the cleared activities get result 1000.
     */
    private boolean isFirstLogin;
    /**
     * The first pattern drawn in setting mode. While it is empty, the next drawing is taken as the
     * first one; once set, the next drawing is the confirmation. It is never reset after a
     * mismatch.
     */
    private String pwd;
    @Inject(R.id.glv)
    private GestureLockView mGestureLockView;
    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;
    @Inject(R.id.tips)
    private TextView tv_tips;
    @Inject(R.id.note)
    private TextView tv_note;
    @Inject(click = true, value = R.id.validate)
    private TextView tv_validate;
    @Inject(R.id.gridView)
    private GridView gridView;
    /**
     * Holds nine single-entry maps, where entry i is keyed by its own index i and records whether
     * that point was in the first pattern; smallPointMap is only the last map built by init's
     * loop.
     */
    private QuickAdapter<Map<Integer, Boolean>> quickAdapter;
    private List<Map<Integer, Boolean>> smallPointData;
    private Map<Integer, Boolean> smallPointMap;

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        GDBarTool.StatusBarLightMode(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.validate:
                // The popup is a second way to prove identity. Its onFinish switches to setting
                // mode the same way a successful verifyGesturesPwd does, while onCancel leaves the
                // screen in validation mode.
                PopValidateUtil.getInstance().showPopWinByValidateLogin(SetGestureActivity.this, new PopValidateUtil.OnValidateLoginByMineListener() {
                    @Override
                    public void onFinish() {
                        tv_tips.setText("");
                        baseTitleView.getTextViewTitle().setText("设置手势密码");
                        tv_note.setText("绘制手势密码");
                        isValidate = false;
                        gridView.setVisibility(View.VISIBLE);
                        tv_validate.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
        }
    }

    @Override
    @SuppressLint("UseSparseArrays")
    protected void init() {
        // The stored flag is converted to an int, and 0 means no gesture has been saved yet, so
        // checking the old pattern is skipped.
        if (StringUtil.toInt(userInfoSave.user.getCanGestureLogin()) == 0) { //还没设置过手势登录，这是第一次设置
            isFirstLogin = getIntent().getBooleanExtra("isFirstLogin", false);
            baseTitleView.getTextViewTitle().setText("设置手势密码");
            isValidate = false;
            gridView.setVisibility(View.VISIBLE);
            tv_validate.setVisibility(View.GONE);
        } else { //已经设置为手势登录了，这是要重新修改手势密码
            baseTitleView.getTextViewTitle().setText("设置手势密码");
            tv_note.setText("请输入原手势密码");
            isValidate = true;
            gridView.setVisibility(View.GONE);
            tv_validate.setVisibility(View.VISIBLE);
        }

        //绑定gridView
        smallPointData = new ArrayList<>();
        // Nine entries, because onComplete indexes this list by the pressed point indices, so
        // every index must fall in 0..8.
        for (int i = 0; i < 9; i++) {
            smallPointMap = new HashMap<>();
            smallPointMap.put(i, false);
            smallPointData.add(smallPointMap);
        }

        quickAdapter = new QuickAdapter<Map<Integer, Boolean>>(mContext, R.layout.ad_set_gesture, smallPointData) {

            @Override
            protected void convert(BaseAdapterHelper helper, Map<Integer, Boolean> item) {
                // Looks up the map by row position, which works only because entry i is keyed by
                // i; a missing key would give null and fail on unboxing.
                helper.getView(R.id.point).setSelected(item.get(helper.getPosition()));
            }
        };
        gridView.setAdapter(quickAdapter);

        mGestureLockView.setShowLine(true);
        mGestureLockView.setLineTop(true);
        mGestureLockView.setUseAnim(false);
        mGestureLockView.setAnimationDuration(200);
        mGestureLockView.setAnimationScaleMode(0);
        mGestureLockView.setAnimationScaleRate(1.5f);
        mGestureLockView.setUseVibrate(false);
        mGestureLockView.setVibrateDuration(40);
        mGestureLockView.setRadiusRatio(0.6f);
        // Converts 2 dp to pixels so the line keeps the same physical width at any screen density.
        mGestureLockView.setLineThickness(DimensionUtil.dp2px(SetGestureActivity.this, 2));
        mGestureLockView.setGestureLockListener(new OnGestureLockListener() {
            @Override
            public void onStarted() {
                tv_tips.setText("");
            }

            @Override
            public void onProgress(String progress) {
                Log.d(TAG, "onProgress");
            }

            @Override
            public void onComplete(String result, List<Integer> pressPointIndexList) {
                // An empty result is ignored entirely, so no tip is shown and the view is not
                // cleared.
                if (!TextUtils.isEmpty(result)) {
                    // Result strings shorter than four characters are rejected and the view is
                    // cleared; pwd is left as it was, so this can happen on either the first or
                    // the confirming drawing.
                    if (result.length() < 4) {
                        tv_tips.setText("至少连接4个点，请重新输入");
                        mGestureLockView.clearView();
                    } else {
                        if (isValidate) {
                            verifyGesturesPwd(result);
                        } else {
                            if (StringUtil.isEmpty(pwd)) {
                                pwd = result;
                                //更新已选择的点
                                for (int index : pressPointIndexList) {
                                    // For example, a first pattern pressing 0, 4 and 8 sets
                                    // entries 0, 4 and 8 to true, and those grid cells show as
                                    // selected until the activity ends.
                                    smallPointData.get(index).put(index, true);
                                }
                                quickAdapter.notifyDataSetChanged();
                                mGestureLockView.clearView();
                                tv_note.setText("再次绘制手势图案");
                            } else {
                                if (pwd.equals(result)) {
                                    doSubmit();
                                } else {
                                    tv_tips.setText("两次输入不一致，请重新输入");
                                    // On a mismatch the error state shows for 2000 ms, while pwd
                                    // and the preview stay, so the user must repeat the first
                                    // pattern rather than start over.
                                    mGestureLockView.showErrorStatus(2000);
                                }
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * @description 验证手势密码 用于重设手势密码
     */
    private void verifyGesturesPwd(String gesturesPwd) {
        // Entry 0's PV holds the JSON boolean outcome and entry 1's PV holds a message that this
        // method does not use. Success switches to setting mode; a timeout only clears the drawing
        // and stays in validation mode.
        JsonRequest jsonRequest = new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> obj) {
                boolean state = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<Boolean>() {
                });
                String note = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {
                });
                if (state) {
                    isValidate = false;
                    mGestureLockView.clearView();
                    baseTitleView.getTextViewTitle().setText("设置手势密码");
                    tv_note.setText("绘制手势密码");
                    gridView.setVisibility(View.VISIBLE);
                    tv_validate.setVisibility(View.GONE);
                } else {
                    tv_tips.setText("密码错误，请重试。");
                    mGestureLockView.showErrorStatus(1000);
                }
            }

            @Override
            public void onTimeout() {
                mGestureLockView.clearView();
            }
        });
        // Only the MD5 of the drawn pattern is sent, together with the user's phone.
        jsonRequest.request("OnLineServiceMS_BLL.APPAPIBLL.CheckGesturePwd",
                "phone", userInfoSave.user.getPhone(),
                "gesturePwd", Md5Utils.getMd5(gesturesPwd),
                "note", "");
    }

    /**
     * @description 提交到服务器
     */
    private void doSubmit() {
        // Reached only after two identical drawings. The response is read in the same two-entry
        // shape as in verifyGesturesPwd.
        JsonRequest jsonRequest = new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> obj) {
                boolean state = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<Boolean>() {
                });
                String note = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {
                });
                if (state) {
                    // On first login, a copy of the user takes its login ID and fingerprint flag
                    // from userTemp and is marked gesture-enabled. It becomes the last login user
                    // and moves to the front of the history, because any equal entry is removed
                    // before the insert at index 0. Both values are persisted with Hawk, and
                    // isLogin becomes true only when the user ID is non-empty.
                    if (isFirstLogin) {
                        UserInfo userInfo = userInfoSave.user.clone();
                        userInfo.setLoginId(userInfoSave.userTemp.getLoginId());
                        userInfo.setIsFingerprintLogin(userInfoSave.userTemp.getIsFingerprintLogin());
                        userInfo.setCanGestureLogin(1);
                        app.lastLoginUser = userInfo;
                        app.historyLoginUsers.remove(userInfo);
                        app.historyLoginUsers.add(0, userInfo);
                        Hawk.put("lastLoginUser", app.lastLoginUser);
                        Hawk.put("historyLoginUsers", app.historyLoginUsers);
                        userInfoSave.isLogin = StringUtil.isNotEmpty(userInfoSave.user.getUserID());
                    }
                    toastSuccess("手势登录开启成功！");
                    // The in-memory user records the raw pattern, while the server only ever
                    // received its MD5.
                    userInfoSave.user.setCanGestureLogin(1);
                    userInfoSave.user.setGesturesPwd(pwd);
                    if (ApplyActivityContainer.willClearAct != null) {
                        for (Activity activity : ApplyActivityContainer.willClearAct) {
                            // Each pending activity finishes; on first login each also gets result
                            // 1000 with login_success set to true.
                            if (isFirstLogin) activity.setResult(1000, new android.content.Intent().putExtra("login_success", true));
                            activity.finish();
                        }
                    }
                    finish();
                } else {
                    // On failure the server's note is shown and the screen stays open; pwd stays
                    // set, so the next drawing is compared against it again.
                    toastError(note);
                }
            }

            @Override
            public void onTimeout() {

            }
        });
        // Sends the MD5 of the confirmed pattern, not the raw string.
        jsonRequest.request("OnLineServiceMS_BLL.APPAPIBLL.SaveGesturePwd",
                "phone", userInfoSave.user.getPhone(),
                "gesturePwd", Md5Utils.getMd5(pwd),
                "note", "");
    }

}
