/*
 * Builds a centred confirm dialog on one shared instance through chained calls. initDialog creates
 * the dialog and finds its title, content, cancel and confirm views, the set methods adjust those
 * views, and showDialog displays the result. Each setter returns the shared instance and does
 * nothing while the views are null, which is the case before the first initDialog and after
 * hideDialog. A button with a listener hands the dialog to that listener and leaves closing to it;
 * a button without one closes the dialog itself.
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

public class PopDialogUtil {
    /**
     * The static instance holds views and listeners, and through them the Activity, until
     * hideDialog clears them.
     */
    @SuppressLint("StaticFieldLeak")
    private static PopDialogUtil popUtil;

    public static PopDialogUtil getInstance() {
        if (popUtil == null) {
            popUtil = new PopDialogUtil();
        }
        return popUtil;
    }

    private Dialog mCustomProgressDialog;
    private TextView dialog_title, dialog_content;
    private Button btn_cancel, btn_submit;
    private View bottom_line;
    /**
     * The listeners are cleared by hideDialog, which initDialog also runs, so each dialog starts
     * without them.
     */
    private OnDialogClickListener mCancelClickListener, mConfirmClickListener;

    /**
     * Same as initDialog(ctx, true), so touching outside does not close the dialog.
     */
    public PopDialogUtil initDialog(Activity ctx) {
        return initDialog(ctx, true);
    }

    public PopDialogUtil initDialog(Activity ctx, boolean noClose) {
        // Clears any earlier dialog, along with its views and listeners, before the new one
        // replaces them.
        hideDialog();
        mCustomProgressDialog = new Dialog(ctx, R.style.CustomProgressFadeDialog);
        mCustomProgressDialog.setContentView(R.layout.pop_dialog);
        mCustomProgressDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        mCustomProgressDialog.getWindow().setDimAmount(0.7f);
        mCustomProgressDialog.setCancelable(false);
        // With noClose true the dialog stays open on outside touches; with false those touches
        // close it.
        mCustomProgressDialog.setCanceledOnTouchOutside(!noClose);
        // Gives the content root a click handler that does nothing, so taps on it are consumed
        // there.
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
        // The title starts hidden; setTitleText changes only its text, not its visibility.
        dialog_title.setVisibility(View.GONE);
        btn_cancel.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The listener receives the current dialog and must close it itself, for example
                // through hideDialog.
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
        // Returns the shared instance rather than this; they are the same object when the caller
        // got it from getInstance.
        return popUtil;
    }

    public Dialog getDialog() {
        return mCustomProgressDialog;
    }

    public PopDialogUtil setTitleText(String title) {
        // Text is applied only when StringUtil.isNotEmpty accepts it; otherwise the layout's text
        // stays.
        if (dialog_title != null && StringUtil.isNotEmpty(title)) {
            dialog_title.setText(title);
        }
        return popUtil;
    }

    public PopDialogUtil setContentText(String content) {
        if (dialog_content != null && StringUtil.isNotEmpty(content)) {
            dialog_content.setText(content);
        }
        return popUtil;
    }

    public PopDialogUtil setContentText(SpannableStringBuilder spannableStringBuilder) {
        // An empty builder leaves the current content unchanged.
        if (dialog_content != null && spannableStringBuilder.length() > 0) {
            dialog_content.setText(spannableStringBuilder);
        }
        return popUtil;
    }

    public PopDialogUtil setContentMovementMethod() {
        if (dialog_content != null) {
            // Link movement lets clickable spans in the content respond to taps, and the line
            // spacing adds 8dp with a multiplier of 1.
            dialog_content.setMovementMethod(LinkMovementMethod.getInstance());
            dialog_content.setLineSpacing(NumberUtil.dip2px(dialog_content.getContext(), 8), 1);
        }
        return popUtil;
    }

    public PopDialogUtil setCancelText(String cancelText) {
        if (btn_cancel != null && StringUtil.isNotEmpty(cancelText)) {
            // Supplying cancel text also makes the cancel button and its divider visible.
            showCancelButton(true);
            btn_cancel.setText(cancelText);
        }
        return popUtil;
    }

    public String getCancelText() {
        // Returns an empty string when no dialog views are held.
        String cancelText = "";
        if (btn_cancel != null) {
            cancelText = btn_cancel.getText().toString();
        }
        return cancelText;
    }

    public PopDialogUtil setConfirmText(String confirmText) {
        if (btn_submit != null && StringUtil.isNotEmpty(confirmText)) {
            btn_submit.setText(confirmText);
        }
        return popUtil;
    }

    public PopDialogUtil showCancelButton(boolean isShow) {
        if (btn_cancel != null) {
            btn_cancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
            // The divider next to the cancel button follows the button's visibility.
            bottom_line.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        return popUtil;
    }

    public PopDialogUtil setCancelClickListener(OnDialogClickListener l) {
        mCancelClickListener = l;
        return popUtil;
    }

    public PopDialogUtil setConfirmClickListener(OnDialogClickListener l) {
        mConfirmClickListener = l;
        return popUtil;
    }

    public void showDialog() {
        // Shows only a built dialog that is not already on screen, so repeated calls do not show
        // it twice.
        if (mCustomProgressDialog != null && !mCustomProgressDialog.isShowing()) {
            mCustomProgressDialog.show();
        }
    }

    public void hideDialog() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
            mCustomProgressDialog = null;
            // Because the views are dropped here, later setters do nothing until the next
            // initDialog.
            dialog_title = dialog_content = null;
            btn_cancel = btn_submit = null;
            bottom_line = null;
            mCancelClickListener = mConfirmClickListener = null;
        }
    }

    public interface OnDialogClickListener {
        void onClick(Dialog dialog);
    }
}
