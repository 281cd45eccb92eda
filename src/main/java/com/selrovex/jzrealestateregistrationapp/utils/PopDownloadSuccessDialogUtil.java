/*
 * Builds and shows one download-complete dialog with preview, share and cancel actions, through a
 * shared instance obtained from getInstance. Callers chain initDialog, then the text, visibility
 * and listener setters, then showDialog. Each setter returns the shared instance and only affects
 * the dialog built by the latest initDialog. Each button passes the current Dialog to its
 * registered listener, or dismisses through hideDialog when no listener is set. hideDialog drops
 * the Dialog reference, so initDialog must run again before the next show, while the listeners and
 * view references stay in their fields.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.jzrealestateregistrationapp.R;

public class PopDownloadSuccessDialogUtil {
    @SuppressLint("StaticFieldLeak")
    private static PopDownloadSuccessDialogUtil popUtil;
    /**
     * Null until initDialog runs and again after hideDialog; showDialog does nothing while it is
     * null.
     */
    private Dialog mCustomProgressDialog;

    private TextView dialog_content;
    private LinearLayout ll_preview_container, ll_share_container;
    private Button btn_cancel; // 取消按钮

    /**
     * Neither initDialog nor hideDialog clears these listeners, so a listener set for an earlier
     * dialog still handles clicks on later ones until it is replaced or set to null.
     */
    private OnDialogClickListener mCancelClickListener;
    private OnDialogClickListener mPreviewClickListener;
    private OnDialogClickListener mShareClickListener;

    public static PopDownloadSuccessDialogUtil getInstance() {
        if (popUtil == null) {
            popUtil = new PopDownloadSuccessDialogUtil();
        }
        return popUtil;
    }

    /**
     * The default of true means touches outside the dialog do not close it.
     */
    public PopDownloadSuccessDialogUtil initDialog(Activity ctx) {
        return initDialog(ctx, true);
    }

    public PopDownloadSuccessDialogUtil initDialog(Activity ctx, boolean noClose) {
        // 先关闭已有的弹窗
        hideDialog();

        mCustomProgressDialog = new Dialog(ctx, R.style.CustomProgressFadeDialog);
        mCustomProgressDialog.setContentView(R.layout.pop_download_success_dialog);
        mCustomProgressDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mCustomProgressDialog.getWindow().setDimAmount(0.7f);
        // With noClose false, the setCanceledOnTouchOutside(true) call below also makes the
        // Android dialog cancelable again, so the back key closes it too; with noClose true only
        // the buttons close it.
        mCustomProgressDialog.setCancelable(false);
        mCustomProgressDialog.setCanceledOnTouchOutside(!noClose);
        mCustomProgressDialog.findViewById(R.id.rootView).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 为了避免点击穿透bug，外层root中，必须将点击事件拦住
            }
        });
        mCustomProgressDialog.getWindow().setGravity(Gravity.CENTER);
        dialog_content = mCustomProgressDialog.findViewById(R.id.dialog_content);
        ll_preview_container = mCustomProgressDialog.findViewById(R.id.preview_container);
        ll_share_container = mCustomProgressDialog.findViewById(R.id.share_container);
        btn_cancel = mCustomProgressDialog.findViewById(R.id.cancel);

        // 预览点击事件
        ll_preview_container.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The listener receives the Dialog and decides whether to close it; without a
                // listener the click simply dismisses the dialog.
                if (mPreviewClickListener != null) {
                    mPreviewClickListener.onClick(mCustomProgressDialog);
                } else {
                    hideDialog();
                }
            }
        });
        // 分享点击事件
        ll_share_container.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mShareClickListener != null) {
                    mShareClickListener.onClick(mCustomProgressDialog);
                } else {
                    hideDialog();
                }
            }
        });
        // 取消按钮点击事件
        btn_cancel.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mCancelClickListener != null) {
                    mCancelClickListener.onClick(mCustomProgressDialog);
                } else {
                    hideDialog();
                }
            }
        });
        // Returns the static instance rather than this, so chaining assumes the object came from
        // getInstance.
        return popUtil;
    }

    public Dialog getDialog() {
        return mCustomProgressDialog;
    }

    public PopDownloadSuccessDialogUtil setContentText(String content) {
        // An empty string leaves the current text in place.
        if (dialog_content != null && StringUtil.isNotEmpty(content)) {
            dialog_content.setText(content);
        }
        return popUtil;
    }

    public PopDownloadSuccessDialogUtil setContentText(SpannableStringBuilder spannableStringBuilder) {
        // An empty builder leaves the text as it was.
        if (dialog_content != null && spannableStringBuilder.length() > 0) {
            dialog_content.setText(spannableStringBuilder);
        }
        return popUtil;
    }

    public PopDownloadSuccessDialogUtil setContentMovementMethod() {
        if (dialog_content != null) {
            // Makes link spans in the content respond to taps, such as spans passed through the
            // SpannableStringBuilder overload, and adds 8dp of extra spacing between lines with a
            // multiplier of 1.
            dialog_content.setMovementMethod(LinkMovementMethod.getInstance());
            dialog_content.setLineSpacing(NumberUtil.dip2px(dialog_content.getContext(), 8), 1);
        }
        return popUtil;
    }

    public PopDownloadSuccessDialogUtil setCancelText(String cancelText) {
        if (btn_cancel != null && StringUtil.isNotEmpty(cancelText)) {
            btn_cancel.setText(cancelText);
        }
        return popUtil;
    }

    public String getCancelText() {
        // Returns an empty string before any initDialog. hideDialog does not clear btn_cancel, so
        // after a hide this still reports the last dialog's button text.
        String cancelText = "";
        if (btn_cancel != null) {
            cancelText = btn_cancel.getText().toString();
        }
        return cancelText;
    }

    public PopDownloadSuccessDialogUtil showPreviewButton(boolean isShow) {
        if (ll_preview_container != null) {
            // GONE, not INVISIBLE, so a hidden preview takes up no space in the layout.
            ll_preview_container.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        return popUtil;
    }

    public PopDownloadSuccessDialogUtil setCancelClickListener(OnDialogClickListener listener) {
        mCancelClickListener = listener;
        return popUtil;
    }

    public PopDownloadSuccessDialogUtil setPreviewClickListener(OnDialogClickListener listener) {
        mPreviewClickListener = listener;
        return popUtil;
    }

    public PopDownloadSuccessDialogUtil setShareClickListener(OnDialogClickListener listener) {
        mShareClickListener = listener;
        return popUtil;
    }

    public void showDialog() {
        // Skips a second show call on a dialog that is already visible.
        if (mCustomProgressDialog != null && !mCustomProgressDialog.isShowing()) {
            mCustomProgressDialog.show();
        }
    }

    public void hideDialog() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();

            // Clearing the reference turns later showDialog calls into no-ops until initDialog
            // builds a new dialog.
            mCustomProgressDialog = null;
        }
    }

    /**
     * Callback for the three buttons; it receives the clicked dialog so it can dismiss it or leave
     * it open.
     */
    public interface OnDialogClickListener {
        void onClick(Dialog dialog);
    }
}
