/*
 * Logs a user in with a phone number and an SMS verification code, then either returns to the
 * caller or sends the user on to set up fingerprint or gesture unlock. The send-code button checks
 * the phone number, starts its countdown and asks the server for a code; the login button checks
 * both fields and posts them to the server. A successful reply fills the shared userInfoSave and
 * app.lastLoginUser, and end() records the outcome in the "login_success" intent extra before
 * finishing. Text watchers keep the login button enabled only while both fields hold text, and
 * onResume builds the fingerprint helper once when "isGranted" is set.
 */
package com.selrovex.jzrealestateregistrationapp.activity.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.WHawkTimerBtn;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.statebar.StatusBarUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.apply.ApplyActivityContainer;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.finger.FingerprintCore2;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 登录模块
 */
@Inject(value = R.layout.a_login)
public class LoginActivity extends ClickActivity {
	/**
	 * 手机号输入框
	 */
	@Inject(R.id.phone)
	private EditText et_phone;
	/**
	 * 验证码输入框
	 */
	@Inject(R.id.validateCode)
	private EditText et_validateCode;
	/**
	 * 发送验证码
	 */
	@Inject(value = R.id.sendValidate, click = true)
	private WHawkTimerBtn sendValidate;
	/**
	 * 登录按钮
	 */
	@Inject(value = R.id.login, click = true)
	private Button login;
	@Inject(R.id.nav)
	private LinearLayout ll_nav;
	@Inject(R.id.sms_container)
	private LinearLayout ll_sms_container;
	@Inject(value = R.id.nav_left, click = true)
	private LinearLayout ll_nav_left;

	/**
	 * Read from the phone field again on every send-code or login tap; the response callbacks then
	 * use it to stamp the login id onto the user copies.
	 */
	private String loginId;
	private String pwd;

	boolean hasValuePhone = false;
	boolean hasValueOther = false;
	/**
	 * Last code the server returned in a successful send-code reply.
	 */
	private String code;
	private FingerprintCore2 mFingerprintCore;
	/**
	 * Set on the first resume that builds mFingerprintCore, so later resumes keep the same helper
	 * instead of creating another one.
	 */
	private boolean isFirst;

	@Override
	protected void beforeViewAppear() {
		super.beforeViewAppear();
		StatusBarUtil.setTransparentForImageView(this,null);
	}

	@Override
	public void onSingleClick(View v) {
		switch (v.getId()) {
			case R.id.nav_left:
				end(false);
				break;
			case R.id.sendValidate:
				sendValidate();
				break;
			case R.id.login:
				doLogin();
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fingerprint helper exists only when "isGranted" is true; the login dialog that uses
		// it is likewise reached only when "isGranted" is true.
		if (userInfoSave.getBoolean("isGranted") && !isFirst) {
			isFirst = true;
			mFingerprintCore = new FingerprintCore2(mAct, false, null);
			mFingerprintCore.setFingerprintManagerCompat(mResultListener);
		}
	}

	@Override
	protected void init() {
		//沉浸式状态栏设置
		LinearLayout.LayoutParams vParams = (LinearLayout.LayoutParams) ll_nav.getLayoutParams();
		// Moving the nav bar down by the status bar height keeps it clear of the transparent
		// status bar set up in beforeViewAppear.
		vParams.setMargins(0, StatusBarUtil.getStatusBarHeight(mContext), 0, 0);
		ll_nav.setLayoutParams(vParams);
		// willClearAct is a static list shared across screens: the first login screen creates it,
		// and each later one first finishes every activity already listed, then adds itself.
		if (ApplyActivityContainer.willClearAct == null) {
			ApplyActivityContainer.willClearAct = new LinkedList<Activity>();
		}
		else {
			for (Activity activity : ApplyActivityContainer.willClearAct) {
				activity.finish();
			}
		}
		ApplyActivityContainer.willClearAct.add(this);
		et_phone.addTextChangedListener(new MyTextWatcher(et_phone));
		et_validateCode.addTextChangedListener(new MyTextWatcher(et_validateCode));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		// ACTION_DOWN (0) is below ACTION_UP (1), so only the key-down of Back calls end(false)
		// and is consumed; its key-up and all other keys go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() < KeyEvent.ACTION_UP) {
			end(false);
		}
		else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	private void end(boolean loginSuccess) {
		// On a cancelled or failed login, an earlier session gets last login user back, otherwise
		// the user fields are reset to empty objects and the logged-out state is kept.
		if (!loginSuccess) {
			if (userInfoSave.isLogin) {
				userInfoSave.user = app.lastLoginUser;
			}
			else {
				userInfoSave.user = new UserInfo();
				userInfoSave.userTemp = new UserInfo();
				userInfoSave.isLogin = false;
			}
		}
		// An account switch counts as done only when a prepared switch ends in success; the
		// prepare flag is cleared either way.
		if (userInfoSave.isAccountChangePrepare && loginSuccess) {
			userInfoSave.isAccountChangeSuccess = true;
		}
		userInfoSave.isAccountChangePrepare = false;
		Intent intent = getIntent();
		intent.putExtra("login_success", loginSuccess);
		finish(1000, intent);
	}

	/**
	 * 发送验证码
	 */
	private void sendValidate() {
		JsonRequest validateCodeRequest = new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
			@Override
			public void onSuccess(List<Map<String, Object>> obj) {
				// The reply is read by position: entry 0 holds the success flag, 1 the code and 2
				// an error note, each as a JSON string under "PV".
				boolean state = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<Boolean>() {});
				String note  =  GsonUtil.jsonToObject(StringUtil.toString(obj.get(2).get("PV")), new TypeToken<String>() {});
				if (state) {
					code = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {});
					// With auto-fill enabled the returned code goes straight into the code field,
					// which through its watcher can enable the login button.
					if (userInfoSave.isAutoValidateCode) {
						et_validateCode.setText(code);
					}
				}
				else {
					toastError(note);
				}
			}

			@Override
			public void onTimeout() {
				sendValidate.reset();
			}
		});
		loginId = et_phone.getText().toString();
		if (!StringUtil.isPhone(loginId)) {
			toastWarning("请输入正确的手机号！");
		}
		else {
			// The countdown starts before the request is sent; a timeout resets the button so the
			// user can ask again at once.
			sendValidate.startDown();
			validateCodeRequest.requestNoLoad("OnLineServiceMS_BLL.APPAPIBLL.SendSmsPwd", "phone", loginId, "refPwd", "", "key", 4, "note", "", "waitSeconds", 0);
		}
	}

	private void doLogin() {
		JsonRequest loginRequest = new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
			@Override
			public void onSuccess(List<Map<String, Object>> obj) {
				// Entry 0 holds the user object and entry 1 the error note; a reply counts as a
				// login only when the user has a non-empty user id.
				UserInfo resultLogin = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<UserInfo>() {});
				String note  =  GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {});
				if (resultLogin != null && StringUtil.isNotEmpty(resultLogin.getUserID())) {
					userInfoSave.user = resultLogin;
					userInfoSave.userTemp = resultLogin.clone();
					userInfoSave.userTemp.setLoginId(loginId);
					// Without "isGranted" the login ends right away and nothing is written to Hawk
					// or to the login history.
					if (!userInfoSave.getBoolean("isGranted")) {
						UserInfo userInfo = userInfoSave.user.clone();
						userInfo.setLoginId(loginId);
						app.lastLoginUser = userInfo;
						// This is always true here, because the user id was already checked as
						// non-empty above.
						userInfoSave.isLogin = StringUtil.isNotEmpty(userInfoSave.user.getUserID());
						end(true);
					}
					else if (StringUtil.toInt(userInfoSave.userTemp.getCanGestureLogin()) == 0) {
						PopDialogUtil.getInstance().initDialog(mAct)
								.setTitleText("温馨提示")
								.setContentText("为保障您的个人隐私及信息安全，请至少开启一种快捷解锁方式。")
								.setCancelText("取消")
								.setConfirmText("确定")
								.showCancelButton(false)
								.setConfirmClickListener(new PopDialogUtil.OnDialogClickListener(){
									@Override
									public void onClick(Dialog dialog) {
										dialog.dismiss();
										// Fingerprint setup is used only if the device supports
										// it, has an enrolled finger and the permission is
										// granted, and only then does this screen end; otherwise
										// gesture setup opens while this screen stays.
										if (mFingerprintCore.isSupport() && mFingerprintCore.isHasEnrolledFingerprints()) {//判读是否支持指纹登录
											if(ActivityCompat.checkSelfPermission(mAct, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED){
												FingerprintLoginActivity.currentFingerprintLoginType = TypeContainer.FingerprintLoginType.VALIDATE;
												Intent intent = new Intent(mContext, FingerprintLoginActivity.class);
												intent.putExtra("isFirstLogin", true);
												startActivity(intent);
												end(true);
											}

										}
										else {
											Intent intent = new Intent(mContext, SetGestureActivity.class);
											intent.putExtra("isFirstLogin", true);
											startActivity(intent);
										}
									}
								})
								.showDialog();
					}
					else {
						UserInfo userInfo = userInfoSave.user.clone();
						userInfo.setLoginId(loginId);
						userInfo.setIsFingerprintLogin(userInfoSave.userTemp.getIsFingerprintLogin());
						app.lastLoginUser = userInfo;
						// Removing before inserting at index 0 moves this user to the head of the
						// history, dropping any entry the list treats as equal.
						app.historyLoginUsers.remove(userInfo);
						app.historyLoginUsers.add(0, userInfo);
						// Both values are saved to Hawk so that the last user and the history list
						// outlive the app process.
						Hawk.put("lastLoginUser", app.lastLoginUser);
						Hawk.put("historyLoginUsers", app.historyLoginUsers);
						userInfoSave.isLogin = StringUtil.isNotEmpty(userInfoSave.user.getUserID());
						end(true);
					}
				}
				else {
					toastError(StringUtil.toString(note));
				}
			}

			@Override
			public void onTimeout() {

			}
		});
		loginId = et_phone.getText().toString();
		if (!StringUtil.isPhone(loginId)) {
			toastWarning("请输入正确的手机号！");
		}
		else {
			pwd = et_validateCode.getText().toString();
			// The code is checked only after the phone number passes, so only the first failing
			// field gets a warning.
			if (!StringUtil.isValideValidateCode(pwd)) {
				toastWarning("请输入正确的短信验证码！");
			}
			else {
				loginRequest.request("OnLineServiceMS_BLL.APPAPIBLL.Login", "APPLoginWay", 0, "phone", loginId, "smsPwd", pwd, "gesturePwd", "", "note", "");
			}
		}
	}

	class MyTextWatcher implements TextWatcher {
		private EditText editText;

		public MyTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// One watcher class serves both fields, and the reference comparison decides which
			// flag the new text updates.
			if (editText == et_phone) {
				hasValuePhone = StringUtil.isNotEmpty(editable.toString());
			}
			if (editText == et_validateCode) {
				hasValueOther = StringUtil.isNotEmpty(editable.toString());
			}

			login.setEnabled(hasValuePhone && hasValueOther);

		}
	}

	/**
	 * 指纹识别回调
	 */
	private FingerprintCore2.IFingerprintResultListener mResultListener = new FingerprintCore2.IFingerprintResultListener() {

		// Every callback only shows a toast, so the fingerprint result never changes the login
		// state on this screen.
		@Override
		public void onAuthenticateSuccess() {
			toast("指纹识别成功");
		}

		@Override
		public void onAuthenticateFailed(int helpId) {
			toast("指纹识别失败，请重试！");
		}

		@Override
		public void onAuthenticateError(int errMsgId) {
			toast("指纹识别错误，等待几秒之后再重试");
		}

		@Override
		public void onStartAuthenticateResult(boolean isSuccess) {
		}
	};
}
