/*
 * Shows a download progress dialog with a circular progress view and a cancel button. The dialog
 * is built through a shared instance, and getNewInstance replaces that instance. showPopWin builds
 * a new dialog only when none counts as showing, rebinds the cancel button on every call, and
 * shows the dialog unless the activity is finishing. setProgress animates toward the given value
 * and hides the dialog half a second after it reaches 100. Whether the dialog counts as showing
 * comes from a flag plus a check that its owner activity still exists.
 */
package com.selrovex.frame.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.component.CircleProgressView;
import com.selrovex.frame.component.SingleClickListener;

/**
 * 下载进度条提示框
 * 
 */
public class PopDownloadProgressUtil {

    private static PopDownloadProgressUtil popUtil;

    private Dialog mCustomProgressDialog;

    private Button btn_cancel;

    private int currentProgress;

    private CircleProgressView mCircleProgress;

    private TextView tv_tips;

    public static PopDownloadProgressUtil getInstance() {
        if (popUtil == null) {
            popUtil = new PopDownloadProgressUtil();
        }
        return popUtil;
    }

    /**
     * 创建对象
     * 
     * @return 对象
     */
    public static PopDownloadProgressUtil getNewInstance() {
        // Replaces the shared instance without dismissing the old instance's dialog.
        popUtil = new PopDownloadProgressUtil();
        return popUtil;
    }

    /**
     * 显示提示框
     * 
     * @param context
     *            上下文
     */
    public void showPopWin(Activity context, final OnCancelListener onCancelListener) {

        // When the flag is false, the && in isShowing() stops before it reads the dialog, so a
        // null dialog is safe here.
        if (!isShowing()) {
            mCustomProgressDialog = new Dialog(context, R.style.CustomProgressDialog);
            // The owner activity is set here so that isShowing() can check whether it has been
            // destroyed.
            mCustomProgressDialog.setOwnerActivity(context);
            mCustomProgressDialog.setContentView(R.layout.pop_download_progress);
            mCustomProgressDialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
            mCustomProgressDialog.getWindow().setDimAmount(0.7f);
            // 设置是否可以被退出
            mCustomProgressDialog.setCancelable(false);
            // 是否允许点击背影退出
            mCustomProgressDialog.setCanceledOnTouchOutside(false);
            // Tapping the root view hides the dialog without calling onCancelListener.
            mCustomProgressDialog.findViewById(R.id.rootView).setOnClickListener(new SingleClickListener() {

                @Override
                public void onSingleClick(View v) {
                    hideDialog();
                }
            });
            mCustomProgressDialog.getWindow().setGravity(Gravity.CENTER);
            this.mCircleProgress = mCustomProgressDialog.findViewById(R.id.circle_progress);
            // 文字
            tv_tips = mCustomProgressDialog.findViewById(R.id.tips);
            btn_cancel = mCustomProgressDialog.findViewById(R.id.cancel);

            currentProgress = 0;
            isShowing = false;
        }

        // The listener is rebound even when the dialog is already showing, so the latest caller's
        // listener is the one that runs.
        btn_cancel.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                hideDialog();
                if (onCancelListener != null) {
                    onCancelListener.cancel();
                }
            }
        });

        // Skips show() for a finishing activity and leaves the flag false.
        if (!isShowing() && !context.isFinishing()) {
            if (currentProgress > 0) {
                mCircleProgress.setProgress(currentProgress);
                currentProgress = 0;
            }
            mCustomProgressDialog.show();
            isShowing = true;
        }
    }

    /**
     * Set by showPopWin and hideDialog only, not by dialog events; isShowing() also counts a
     * dialog whose activity was destroyed without hideDialog as not showing.
     */
    private boolean isShowing;

    /**
     * 是否在显示的状态
     * @return true，显示
     */
    public boolean isShowing() {
        return isShowing && !mCustomProgressDialog.getOwnerActivity().isDestroyed();
    }

    /**
     * 设置进度
     * 
     * @param progress
     *            进度值
     */
    public void setProgress(int progress) {

        // Does nothing before the first showPopWin. After hideDialog it still updates the old
        // dialog's progress view.
        if (mCircleProgress != null) {

            int startProgress = mCircleProgress.getProgress();
            mCircleProgress.setProgressInTime(startProgress, progress, 0);
            // Only exactly 100 triggers the hide; 99 or 101 leaves the dialog open.
            if (progress == 100) { // 进度条完成，隐藏弹出框
                Handler mHandler = new Handler(Looper.getMainLooper());
                // The delayed hide dismisses whatever dialog is held 500 ms later, which includes
                // one opened by showPopWin during that wait.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hideDialog();
                    }
                }, 500);

            }
        }
    }

    /**
     * 隐藏进度条展示.
     */
    public void hideDialog() {
        // Clears both the dialog and the flag, so the next showPopWin builds a fresh dialog.
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
            mCustomProgressDialog = null;
        }
        isShowing = false;
    }

    public interface OnCancelListener {

        void cancel();
    }
}
