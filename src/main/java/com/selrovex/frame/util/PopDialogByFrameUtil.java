/*
 * Shows one general prompt dialog at a time through a shared instance. initDialog dismisses any
 * current dialog, builds a new one from the pop_frame_dialog layout and keeps its title, content,
 * button and divider views in fields. The chained setters then fill those views, and showDialog
 * displays the dialog. Setters called before initDialog do nothing because the view fields are
 * still null. The confirm and cancel listeners are fields that initDialog does not reset, so a
 * listener set for an earlier dialog still fires on later ones unless it is replaced.
 */
package com.selrovex.frame.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.component.SingleClickListener;

/**
 * 提示框，通用
 * 
 */
public class PopDialogByFrameUtil {

    /**
     * Shared instance that every setter returns, so chained calls keep working on it.
     */
    private static PopDialogByFrameUtil popUtil;

    private Dialog mCustomProgressDialog;

    private Button btn_cancel;

    private Button btn_submit;

    private TextView dialog_title;

    private TextView dialog_content;

    private View bottom_line;

    /**
     * 点击确定监听
     */
    private OnDialogClickListener mConfirmClickListener;

    /**
     * 点击取消监听
     */
    private OnDialogClickListener mCancelClickListener;

    public static PopDialogByFrameUtil getInstance() {
        if (popUtil == null) {
            popUtil = new PopDialogByFrameUtil();
        }
        return popUtil;
    }

    public PopDialogByFrameUtil initDialog(Context context) {
        return initDialog(context, false);
    }

    /**
     * When isNotClose is false, setCanceledOnTouchOutside(true) also makes an Android Dialog
     * cancelable, so the earlier setCancelable(false) holds only when isNotClose is true.
     */
    public PopDialogByFrameUtil initDialog(Context context, boolean isNotClose) {
        // Dismisses the previous dialog first, so the fields never refer to two live dialogs.
        hideDialog();
        mCustomProgressDialog = new Dialog(context, R.style.CustomProgressFadeDialog);
        mCustomProgressDialog.setContentView(R.layout.pop_frame_dialog);
        mCustomProgressDialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
        mCustomProgressDialog.getWindow().setDimAmount(0.7f);
        // 设置是否可以被退出
        mCustomProgressDialog.setCancelable(false);
        // 是否允许点击背影退出
        mCustomProgressDialog.setCanceledOnTouchOutside(!isNotClose);
        mCustomProgressDialog.findViewById(R.id.rootView).setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
            }
        });
        mCustomProgressDialog.getWindow().setGravity(Gravity.CENTER);
        this.dialog_title = mCustomProgressDialog.findViewById(R.id.dialog_title);
        dialog_content = mCustomProgressDialog.findViewById(R.id.dialog_content);
        btn_cancel = mCustomProgressDialog.findViewById(R.id.cancel);
        bottom_line = mCustomProgressDialog.findViewById(R.id.bottom_line);
        btn_submit = mCustomProgressDialog.findViewById(R.id.submit);
        // 标题文字
        dialog_title.setVisibility(View.GONE);
        // When a cancel listener is set, the dialog is not hidden here. The listener gets the
        // Dialog and must dismiss it itself.
        btn_cancel.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
              if(mCancelClickListener != null){
            	  mCancelClickListener.onClick(mCustomProgressDialog);
              }else{
            	  hideDialog();
              }
            }
        });
        // Same rule as cancel: a confirm listener replaces the default hide, as in
        // LoadConfigUrlUtil, where the listener dismisses the dialog.
        btn_submit.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                if (mConfirmClickListener != null) {
                    mConfirmClickListener.onClick(mCustomProgressDialog);
                }else{
                	hideDialog();
                }
            }
        });
        // Returns the shared instance rather than this, so the chain stays on the object that
        // getInstance hands out.
        return popUtil;
    }

    /**
     * Returns null before initDialog and after hideDialog.
     */
    public Dialog getDialog(){
    	return mCustomProgressDialog;
    }

    public PopDialogByFrameUtil setTitleText(String titleText) {
        // Null or empty text is ignored, so the title stays hidden.
        if (dialog_title != null && StringUtil.isNotEmpty(titleText)) {
            dialog_title.setText(titleText);
            dialog_title.setVisibility(View.VISIBLE);
        }
        return popUtil;
    }

    public PopDialogByFrameUtil setContentText(String contentText) {
        if (dialog_content != null && StringUtil.isNotEmpty(contentText)) {
            dialog_content.setText(contentText);
        }
     return popUtil;
    }

    /**
     * Non-empty text also shows the cancel button and the divider, so a later
     * showCancelButton(false) is needed to hide them.
     */
    public PopDialogByFrameUtil setCancelText(String cancelText) {
        if (btn_cancel != null && StringUtil.isNotEmpty(cancelText)) {
        	showCancelButton(true);
            btn_cancel.setText(cancelText);
        }
     return popUtil;
    }
    
    /**
     * Returns "" before the first initDialog. After hideDialog it still reads the dismissed
     * dialog's button, because the view fields are not cleared.
     */
    public String getCancelText(){
    	String text = "";
    	if(btn_cancel != null){
    		text = btn_cancel.getText().toString();
    	}
    	return text;
    }

    public PopDialogByFrameUtil setConfirmText(String confirmText) {
        if (btn_submit != null && StringUtil.isNotEmpty(confirmText)) {
            btn_submit.setText(confirmText);
        }
        return popUtil;
    }

    /**
     * 是否显示取消按钮
     * 
     * @param isShow
     */
    public PopDialogByFrameUtil showCancelButton(boolean isShow) {

        // The divider is changed without a null check, so the layout must contain bottom_line
        // whenever it contains the cancel button.
        if (btn_cancel != null) {
        	btn_cancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
        	bottom_line.setVisibility(isShow ? View.VISIBLE: View.GONE);
        }
        return popUtil;
    }

   /** 取消点击监听对象
    * @param cancelClickListener
    */
   public PopDialogByFrameUtil setCancelClickListener(OnDialogClickListener cancelClickListener) {
        mCancelClickListener = cancelClickListener;
        return popUtil;
    }

	/**
	 * 确认点击监听对象
	 * 
	 * @param confirmClick
	 */
	public PopDialogByFrameUtil setConfirmClickListener(
			OnDialogClickListener confirmClick) {
		mConfirmClickListener = confirmClick;
		return popUtil;
	}

	/**
	 * Does nothing before initDialog, after hideDialog, or when the dialog is already showing.
	 */
	public void showDialog() {
		if (mCustomProgressDialog != null && !mCustomProgressDialog.isShowing()) {
			mCustomProgressDialog.show();
		} 
	}

	/**
	 * The dialog reference is dropped, but the view fields are kept, so setters called afterwards
	 * change the dismissed dialog's views.
	 */
	public void hideDialog() {
		if (mCustomProgressDialog != null) {
			mCustomProgressDialog.dismiss();
			mCustomProgressDialog = null;
		}
	}
	
	public interface OnDialogClickListener{
		
		void onClick(Dialog dialog);
	}
}
