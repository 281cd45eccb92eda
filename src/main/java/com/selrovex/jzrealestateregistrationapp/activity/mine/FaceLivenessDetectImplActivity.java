/*
 * Runs the face SDK's liveness and detection screen and reports the outcome to a caller through
 * the static handler. A success gives the base64 best image, and cancel or timeout gives an empty
 * string. The caller must assign handler before this activity starts, because every exit path
 * shown here calls handler.complete. A successful liveness check also stores the image in the
 * shared userInfoSave.bestImage.
 */
package com.selrovex.jzrealestateregistrationapp.activity.mine;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessDetectActivity;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.toast.Toasty;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.dsbridge.CompletionHandler;

import java.util.HashMap;

public class FaceLivenessDetectImplActivity extends FaceLivenessDetectActivity {

    /**
     * Static, so it outlives one screen and must be reassigned for each launch. It is read on
     * close, on success and on timeout.
     */
    public static CompletionHandler<String> handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass must run first, because it creates mRootView, which holds the close
        // button.
        super.onCreate(savedInstanceState);
        // 关闭时返回空结果
        mRootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string tells the caller that the user closed the screen without a
                // result.
                handler.complete("");
                onBackPressed();
            }
        });
    }

    /**
     * 活体检测状态检测完成回调接口
     * 根据检测的不同状态，界面个性化提示
     *
     * @param status         检测状态
     * @param message        检测状态提示文案
     * @param base64ImageMap 检测得到的图片，图片编码的格式为 base64
     */
    @Override
    public void onLivenessCompletion(final FaceStatusEnum status, final String message, final HashMap<String, String> base64ImageMap) {
        // The superclass handles the status first; only OK and the three timeout statuses get
        // extra handling here.
        super.onLivenessCompletion(status, message, base64ImageMap);
        if (status == FaceStatusEnum.OK) {
            // The SDK map key "bestImage0" is read both into the shared user info and into the
            // handler result.
            WhawkApplication.userInfoSave.bestImage = base64ImageMap.get("bestImage0");
            handler.complete(WhawkApplication.userInfoSave.bestImage);

            Toasty.success("活体检测成功");
            finish();
        } else if (status == FaceStatusEnum.Error_DetectTimeout || status == FaceStatusEnum.Error_LivenessTimeout || status == FaceStatusEnum.Error_Timeout) {
            // Any of the three timeout statuses shows a single-button dialog. Confirming completes
            // with "" and closes the screen.
            PopDialogUtil.getInstance().initDialog(this).setTitleText("温馨提示")
                    .setContentText("活体采集超时").setCancelText("取消")
                    .setConfirmText("确定").showCancelButton(false)
                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();

                    handler.complete("");
                    finish();
                }
            }).showDialog();
        }
    }

    /**
     * 在采集后回调采集到的图片
     *
     * @param status           检测状态
     * @param message          提示信息。
     * @param base64ImageCropMap 采集到的图片，图片编码格式是base 64。
     */
    @Override
    public void onDetectCompletion(FaceStatusEnum status, String message, final HashMap<String, String> base64ImageCropMap) {
        // Needs both an OK status and the inherited mIsIDetectCompletion flag before the success
        // dialog is shown.
        super.onDetectCompletion(status, message, base64ImageCropMap);
        // Confirming either dialog completes the handler, with the best image or "", and closes
        // the activity.
        if (status == FaceStatusEnum.OK && mIsIDetectCompletion) {
            PopDialogUtil.getInstance().initDialog(this).setTitleText("温馨提示")
                    .setContentText("人脸图像采集成功").setCancelText("取消")
                    .setConfirmText("确定").showCancelButton(false)
                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    // The image goes through StringUtil.toString before it is handed to the
                    // caller; unlike the liveness path, nothing is stored in userInfoSave.
                    handler.complete(StringUtil.toString(base64ImageCropMap.get("bestImage0")));
                    finish();
                }
            }).showDialog();
        } else if (status == FaceStatusEnum.Error_DetectTimeout || status == FaceStatusEnum.Error_LivenessTimeout || status == FaceStatusEnum.Error_Timeout) {
            PopDialogUtil.getInstance().initDialog(this).setTitleText("温馨提示")
                    .setContentText("人脸图像采集超时").setCancelText("取消")
                    .setConfirmText("确定").showCancelButton(false)
                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    handler.complete("");
                    finish();
                }
            }).showDialog();
        }
    }

}
