/*
 * Builds a full-width, non-cancellable loading dialog from a fixed layout and keeps the most
 * recently built one in a static field. show starts an animation on the loading image before
 * displaying the dialog, and dismiss removes that animation before closing it. createDialog needs
 * an Activity as its context, and Constants.load_icon must be set to a nonzero image resource.
 */
package com.selrovex.frame.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.statebar.StatusBarUtil;
import com.selrovex.frame.util.AnimationUtil;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;

/**
 * 备注：通用的加载进度对话框
 */
public class LoadProgress extends Dialog {
	/**
	 * The last dialog built by createDialog; setTitile returns this one, so on an older dialog it
	 * hands back the newer instance.
	 */
	private static LoadProgress loadProgress = null;
	private AnimationUtil animationUtil;

	public LoadProgress(Context context) {
		super(context);
	}

	public LoadProgress(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 给一个方法用于创建进度对话框的实例
	 * 
	 * @param context
	 * @return
	 */
	public static LoadProgress createDialog(Context context) {
		// Shorthand with the close button hidden and an empty tip, so the layout's own tip text is
		// left in place.
		return createDialog(context, false, "", null);
	}

	/**
	 * 特殊需要使用这个方法，loadingTip为空时不设置提示文字；关闭按钮始终隐藏
	 * 
	 * @param context
	 * @return
	 */
	public static LoadProgress createDialog(Context context,
			boolean hasLoadingClose, String loadingTip,
			View.OnClickListener onClickListener) {
		// Every call replaces the shared static instance; show() and dismiss() act on their own
		// dialog.
		loadProgress = new LoadProgress(context, R.style.CustomProgressDialog2);
		loadProgress.setContentView(R.layout.custom_progress);

		loadProgress.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
		// The context is cast to Activity to read the screen height, so passing any other Context
		// throws ClassCastException.
		int screenheight = NumberUtil.getScreenHeight((Activity) context);
		int statusheight = StatusBarUtil.getStatusBarHeight(context);
		// The window height leaves out the status bar; for example, a 1920 px screen with a 72 px
		// status bar gives a 1848 px window.
		int windowHeight = screenheight - statusheight;
		loadProgress.getWindow().getAttributes().height = windowHeight;
		loadProgress.setCancelable(false);
		loadProgress.setCanceledOnTouchOutside(false);

		ImageView load_icon = loadProgress
				.findViewById(R.id.img_load_icon);
		TextView tv_loadingTip = loadProgress
				.findViewById(R.id.loadingTip);
		ImageView iv_loadingClose = loadProgress
				.findViewById(R.id.loadingClose);

		if (StringUtil.isNotEmpty(loadingTip)) {
			tv_loadingTip.setText(loadingTip);
		}
		iv_loadingClose.setVisibility(View.GONE);
		// This is checked after the dialog is built and laid out, so a missing icon throws before
		// any dialog is returned.
		if (Constants.load_icon == 0) {
			throw new RuntimeException("你必须指定Constants.load_icon所指向的图片");
		}
		load_icon.setImageResource(Constants.load_icon);
		return loadProgress;
	}

	/**
	 * 不设置标题，直接返回当前对话框
	 * 
	 * @param strTitle
	 * @return
	 */
	public LoadProgress setTitile(String strTitle) {
		return loadProgress;
	}

	@Override
	public void show() {
		ImageView iv = findViewById(R.id.loading);
		// AnimationUtil is created lazily here; dismiss sets it back to null, so each show after a
		// dismiss starts with a fresh instance.
		if (animationUtil == null) {
			animationUtil = AnimationUtil.getNewInstance();
		}
		animationUtil.playAnimation(iv);
		super.show();
	}

	@Override
	public void dismiss() {
		ImageView iv = findViewById(R.id.loading);
		if (animationUtil != null) {
			animationUtil.removeAnimation(iv);
			animationUtil = null;
		}
		super.dismiss();
	}
}
