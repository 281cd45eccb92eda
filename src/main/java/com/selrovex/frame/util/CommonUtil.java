/*
 * App-level helpers: device id, a network check with a settings prompt, an external storage check,
 * a deep copy through serialisation, the soft keyboard, browser and installer intents, and one
 * update dialog. The update dialog is held in a static field. So showUpdateCancel2 replaces any
 * open one, and hideDialog can close it from elsewhere.
 */
package com.selrovex.frame.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.application.WhawkApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CommonUtil {
    /** The update dialog of showUpdateCancel2, closed by hideDialog. */
    private static Dialog updateDialog;

    /**
     * The device's id (Settings.Secure.ANDROID_ID).
     */
    public static String getUUID(Context context) {
        // StringUtil.toString turns a null id into an empty string, so callers never get null.
        return StringUtil.toString(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Offers the network settings; cancelling leaves the app.
     */
    public static void setNetworkMethod(final Context context, final WhawkApplication app) {
        // The dialog is not cancelable, so back and outside taps do nothing; the user must press
        // one of the two buttons.
        new AlertDialog.Builder(context).setTitle("网络设置提示").setMessage("网络连接不可用,是否进行设置?")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        app.exit();
                    }
                }).setCancelable(false).show();
    }

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A copy made by serialising src (which must be Serializable) and reading it back.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T src) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // A non-Serializable src fails this cast with ClassCastException, and the catch turns
            // that into IllegalArgumentException. Every object reachable from src must be
            // Serializable too. A null src copies to null.
            out.writeObject((Serializable) src);
            out.close();
            // Every reachable object is rebuilt from the bytes, so the copy shares nothing with
            // src. Transient fields come back with default values.
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void showKeyboard(EditText editText) {
        // The focus flags are set first because requestFocus does nothing on a view that is not
        // focusable.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Opens url in a browser; msg titles the chooser.
     */
    public static void openBrowser(Activity activity, String url, String msg) {
        // The view intent is wrapped in a chooser, so the user picks the browser each time.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), msg));
    }

    /**
     * The update dialog: title, release notes, update and cancel buttons; noClose (a forced update)
     * hides the cancel button.
     */
    public static void showUpdateCancel2(Activity activity, boolean noClose, String title, String content,
                                         View.OnClickListener onUpdate, View.OnClickListener onCancel) {
        // Any earlier update dialog is closed first, so updateDialog only ever holds one.
        hideDialog();
        updateDialog = new Dialog(activity, R.style.CustomProgressFadeDialog);
        updateDialog.setContentView(R.layout.pop_frame_dialog);
        updateDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        updateDialog.getWindow().setDimAmount(0.7f);
        updateDialog.getWindow().setGravity(Gravity.CENTER);
        // Neither back nor outside taps close the dialog, so with noClose true the update button
        // is the only way out.
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        ((TextView) updateDialog.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) updateDialog.findViewById(R.id.dialog_content)).setText(content);
        Button submit = updateDialog.findViewById(R.id.submit);
        submit.setText("立即更新");
        submit.setOnClickListener(onUpdate);
        Button cancel = updateDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(onCancel);
        // noClose true hides both the cancel button and the line beside it, leaving update as the
        // only button; false shows both.
        cancel.setVisibility(noClose ? View.GONE : View.VISIBLE);
        updateDialog.findViewById(R.id.bottom_line).setVisibility(noClose ? View.GONE : View.VISIBLE);
        // Nothing is shown if the activity is finishing, but updateDialog is still set, so
        // hideDialog keeps working.
        if (!activity.isFinishing()) {
            updateDialog.show();
        }
    }

    public static void hideDialog() {
        if (updateDialog != null) {
            // The field is cleared after dismissing, so a second call does nothing.
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    /**
     * Hands the downloaded package to the system installer.
     */
    public static void insertSoftWare(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The Android package MIME type sends the intent to the system installer.
        intent.setDataAndType(FileUtil.getUri(context, new File(apkPath), false), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer. The read grant lets the
        // installer open a content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
