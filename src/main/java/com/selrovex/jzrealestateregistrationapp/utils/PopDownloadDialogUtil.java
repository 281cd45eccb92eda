/*
 * Builds a centred two-button dialog from the download layout on one shared instance, using
 * chained calls. initDialog creates the dialog and finds its views, the setters change text and
 * visibility, and showDialog displays it. Setters return the shared instance and skip views that
 * are null. hideDialog here drops only the dialog itself, so the found views and both listeners
 * stay referenced after it. Listeners set for one dialog therefore stay in place for the next
 * initDialog unless they are replaced.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.jzrealestateregistrationapp.R;

public class PopDownloadDialogUtil {
    /**
     * The static instance keeps the views and listeners, and through them the Activity, after
     * hideDialog, because that method leaves them set.
     */
    @SuppressLint("StaticFieldLeak")
    private static PopDownloadDialogUtil popUtil;

    public static PopDownloadDialogUtil getInstance() {
        if (popUtil == null) {
            popUtil = new PopDownloadDialogUtil();
        }
        return popUtil;
    }

    private Dialog mCustomProgressDialog;
    private TextView dialog_title, dialog_content;
    private Button btn_cancel, btn_submit;
    private View bottom_line;
    /**
     * Neither initDialog nor hideDialog resets these, so they carry over to the next dialog built
     * here.
     */
    private OnDialogClickListener mCancelClickListener, mConfirmClickListener;

    public PopDownloadDialogUtil initDialog(Activity ctx) {
        // Defaults to a dialog that outside touches cannot close.
        return initDialog(ctx, true);
    }

    public PopDownloadDialogUtil initDialog(Activity ctx, boolean noClose) {
        // Dismisses any previous dialog before the views are looked up again in the new one.
        hideDialog();
        mCustomProgressDialog = new Dialog(ctx, R.style.CustomProgressFadeDialog);
        mCustomProgressDialog.setContentView(R.layout.pop_download_dialog);
        mCustomProgressDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        mCustomProgressDialog.getWindow().setDimAmount(0.7f);
        mCustomProgressDialog.setCancelable(false);
        // Outside touches close the dialog only when noClose is false.
        mCustomProgressDialog.setCanceledOnTouchOutside(!noClose);
        // A click handler that does nothing consumes taps on the content root.
        mCustomProgressDialog.findViewById(R.id.rootView).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {

            }
        });
        mCustomProgressDialog.getWindow().setGravity(Gravity.CENTER);
        dialog_title = mCustomProgressDialog.findViewById(R.id.dialog_title);
        dialog_content = mCustomProgressDialog.findViewById(R.id.dialog_content);
        btn_cancel = mCustomProgressDialog.findViewById(R.id.cancel);
        bottom_line = mCustomProgressDialog.findViewById(R.id.bottom_line);
        btn_submit = mCustomProgressDialog.findViewById(R.id.submit);
        // The title is hidden from the start; setTitleText changes only its text.
        dialog_title.setVisibility(View.GONE);
        btn_cancel.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A set listener receives the dialog and decides whether to close it; without one,
                // the button closes the dialog.
                if (mCancelClickListener != null) {
                    mCancelClickListener.onClick(mCustomProgressDialog);
                } else {
                    hideDialog();
                }
            }
        });
        btn_submit.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mConfirmClickListener != null) {
                    mConfirmClickListener.onClick(mCustomProgressDialog);
                } else {
                    hideDialog();
                }
            }
        });
        // Returns the shared instance, which is the same object as this when reached through
        // getInstance.
        return popUtil;
    }

    public Dialog getDialog() {
        return mCustomProgressDialog;
    }

    public PopDownloadDialogUtil setTitleText(String title) {
        // Text is applied only when StringUtil.isNotEmpty accepts it.
        if (dialog_title != null && StringUtil.isNotEmpty(title)) {
            dialog_title.setText(title);
        }
        return popUtil;
    }

    public PopDownloadDialogUtil setContentText(String content) {
        if (dialog_content != null && StringUtil.isNotEmpty(content)) {
            dialog_content.setText(content);
        }
        return popUtil;
    }

    public PopDownloadDialogUtil setContentText(SpannableStringBuilder spannableStringBuilder) {
        if (dialog_content != null && spannableStringBuilder.length() > 0) {
            dialog_content.setText(spannableStringBuilder);
        }
        return popUtil;
    }

    public PopDownloadDialogUtil setContentMovementMethod() {
        if (dialog_content != null) {
            dialog_content.setMovementMethod(LinkMovementMethod.getInstance());
            // Link movement makes clickable spans tappable, and 8dp of extra spacing is added to
            // each line.
            dialog_content.setLineSpacing(NumberUtil.dip2px(dialog_content.getContext(), 8), 1);
        }
        return popUtil;
    }

    public PopDownloadDialogUtil setCancelText(String cancelText) {
        if (btn_cancel != null && StringUtil.isNotEmpty(cancelText)) {
            // Non-empty cancel text also shows the cancel button and its divider.
            showCancelButton(true);
            btn_cancel.setText(cancelText);
        }
        return popUtil;
    }

    public String getCancelText() {
        // Returns an empty string until a cancel button has been found; after hideDialog it still
        // returns the old button's text.
        String cancelText = "";
        if (btn_cancel != null) {
            cancelText = btn_cancel.getText().toString();
        }
        return cancelText;
    }

    public PopDownloadDialogUtil setConfirmText(String confirmText) {
        if (btn_submit != null && StringUtil.isNotEmpty(confirmText)) {
            btn_submit.setText(confirmText);
        }
        return popUtil;
    }

    public PopDownloadDialogUtil showCancelButton(boolean isShow) {
        if (btn_cancel != null) {
            btn_cancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
            bottom_line.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        return popUtil;
    }

    public PopDownloadDialogUtil setCancelClickListener(OnDialogClickListener l) {
        mCancelClickListener = l;
        return popUtil;
    }

    public PopDownloadDialogUtil setConfirmClickListener(OnDialogClickListener l) {
        mConfirmClickListener = l;
        return popUtil;
    }

    public void showDialog() {
        // Does nothing when no dialog is built or when it is already showing.
        if (mCustomProgressDialog != null && !mCustomProgressDialog.isShowing()) {
            mCustomProgressDialog.show();
        }
    }

    public void hideDialog() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
            // Views and listeners are left as they are, so setters called after this still act on
            // the dismissed dialog's views.
            mCustomProgressDialog = null;
        }
    }

    public interface OnDialogClickListener {
        void onClick(Dialog dialog);
    }
}
