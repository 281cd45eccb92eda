/*
 * Shows a bottom dialog for picking images. It loads up to 100 of the newest MediaStore images
 * into a horizontal PhotoWallAdapter and edits a working selection in Utility.mSelectTemp, copied
 * from Utility.mSelect. The adapter's "cn.cqspw.photo.select" broadcast drives a receiver that
 * updates the counter and the camera/complete button. With nothing selected the button launches
 * the camera; otherwise it commits mSelectTemp to mSelect and hands the chosen paths to
 * SelectLisenter. The receiver is registered in showSelectImage and unregistered when the dialog
 * is dismissed.
 */
package com.selrovex.frame.util.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.component.HorizontalListView;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.constants.RequestCode;
import com.selrovex.frame.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class SelectImage {

    private String currentFolder = null;
    private boolean isLatest = true;
    private Dialog mDialog;
    private PhotoWallAdapter adapter;
    private HorizontalListView mListView;
    /**
     * Paths shown by the adapter; selection key i maps to list.get(i). It is set only by
     * showSelectImage, so both selection getters need that call first.
     */
    private ArrayList<String> list;
    /**
     * Selection limit. showSelectImage reads it when building the adapter and the counter, so it
     * must be set before that call.
     */
    public int count;
    private Context mContext;
    /**
     * Target file of the most recent camera launch, set just before the capture intent starts.
     */
    public File mFileSdCard;

    public SelectImage(Activity activity) {
        this.mContext = activity;
    }

    /**
     * 初始化view关于数量相关
     */
    @SuppressLint("SetTextI18n")
    private void initDataView() {
        // A null result means the selection map has no entries, and then the views are left as
        // they are. A map with only false entries yields an empty list, which shows "0/count" and
        // the take-picture text.
        ArrayList<String> list = getSelectImagePaths();
        if (list != null) {
            TextView camare = mDialog.findViewById(R.id.camare);
            TextView img_count = mDialog.findViewById(R.id.photo_count);
            img_count.setText(list.size() + "/" + count);

            img_count.setVisibility(View.VISIBLE);
            if (list != null && list.size() > 0) {
                img_count.setText(list.size() + "/" + count);
                img_count.setVisibility(View.VISIBLE);
                // The button text doubles as its mode, because the click handler compares the text
                // against these same string resources.
                camare.setText(R.string.complete);
                camare.setTextColor(Color.parseColor("#01B9FF"));
            } else {
                camare.setText(R.string.takePicture);
                camare.setTextColor(Color.parseColor("#212121"));
            }
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        @SuppressLint("SetTextI18n")
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> list = getSelectImagePaths();
            TextView camare = mDialog.findViewById(R.id.camare);
            TextView img_count = mDialog.findViewById(R.id.photo_count);
            // isSelf 1 comes from this dialog's own horizontal adapter, whose checkbox already
            // shows the change. Any other value, such as 2 from the vertical adapter or -1 when
            // missing, means the selection changed elsewhere, so the horizontal list is redrawn.
            if (intent.getIntExtra("isSelf", -1) != 1) {
                adapter.notifyDataSetChanged();
            }
            // For example, two selected with count 9 shows "2/9".
            img_count.setText((list == null ? 0 : list.size()) + "/" + count);
            img_count.setVisibility(View.VISIBLE);
            if (list != null && list.size() > 0) {
                img_count.setText(list.size() + "/" + count);
                img_count.setVisibility(View.VISIBLE);
                camare.setText(R.string.complete);
                camare.setTextColor(Color.parseColor("#01B9FF"));
            } else {
                camare.setText(R.string.takePicture);
                camare.setTextColor(Color.parseColor("#212121"));
            }

        }
    };

    /**
     * 显示选择图片的dialog
     *
     * @param selectLisenter 选择完成后的回调
     */
    @SuppressLint("SetTextI18n")
    public void showSelectImage(final SelectLisenter selectLisenter) {
        // The dialog edits a copy, so cancelling leaves Utility.mSelect unchanged and only the
        // complete action copies back. Utility.mSelect must be non-null here.
        Utility.mSelectTemp = Utility.mSelect.clone();
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mDialog = new Dialog(mContext, R.style.CustomProgressDialog);
        View view = View.inflate(mContext, R.layout.select_image, null);
        mListView = view.findViewById(R.id.horizontaList);

        ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
        // The list gets the full display width and wraps its height.
        layoutParams.width = manager.getDefaultDisplay().getWidth();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);

        // Selection keys are indexes into this list, so it must be the same list the adapter
        // shows; with no images it is empty.
        list = getLatestImagePaths(100);
        if (list == null) list = new ArrayList<>();

        adapter = new PhotoWallAdapter(mContext, list, count);
        // Horizontal mode makes the adapter broadcast isSelf 1, which the receiver uses to skip a
        // redundant refresh.
        adapter.setHorizontal(true);
        mListView.setAdapter(adapter);

        mDialog.setContentView(view);
        Window window = mDialog.getWindow();


        // The back key does not close the dialog. It closes only through the cancel or complete
        // buttons or dismiss().
        mDialog.setCancelable(false);
        window.setGravity(Gravity.BOTTOM);

        IntentFilter filter = new IntentFilter("cn.cqspw.photo.select");
        // Registered on each show and removed in the dismiss listener. Each dismiss thus balances
        // one registration.
        mContext.registerReceiver(mReceiver, filter);

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                mContext.unregisterReceiver(mReceiver);
            }
        });

        // The capture folder must exist before the camera writes mFileSdCard into it.
        File path = new File(Constants.SDCARD_IMG_PATH);
        if (!path.exists()) {
            path.mkdirs();
        }

        ArrayList<String> selectList = getSelectImagePaths();
        TextView img_count = mDialog.findViewById(R.id.photo_count);
        // With no selection map the counter starts at "0/count".
        String countStr = "0";
        if (selectList != null) {
            countStr = selectList.size() + "";
        }
        img_count.setText(countStr + "/" + count);

        mDialog.findViewById(R.id.camare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is chosen by matching the current text against the take-picture and
                // complete strings. Any other text does nothing.
                if (view instanceof TextView) {
                    String value = (((TextView) view).getText()).toString();
                    if (value.equals(mContext.getResources().getString(R.string.takePicture))) {
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

                        // The timestamp name keeps each capture distinct; the file is kept in
                        // mFileSdCard, and the camera request code is RESULT_CAMERA (91).
                        mFileSdCard = new File(Constants.SDCARD_IMG_PATH + File.separator,
                                System.currentTimeMillis() + ".jpg");

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUri(mContext, mFileSdCard, false));
                        ((Activity) mContext).startActivityForResult(intent, RequestCode.RESULT_CAMERA);
                    } else if (value.equals(mContext.getResources().getString(R.string.complete))) {
                        // Commits the working selection. The paths below are read from the
                        // committed map.
                        Utility.mSelect = Utility.mSelectTemp.clone();
                        ArrayList<String> list = getSelectImagePathsComplete();

                        // The callback runs only when at least one path is selected, but the
                        // dialog is dismissed either way.
                        if (list != null && list.size() > 0) {
                            if (selectLisenter != null) {
                                selectLisenter.selectImages(list);
                            }
                        }

                        dismiss();
                    }
                }
            }
        });
        mDialog.findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PhotoWallActivity.class);
                // PhotoWallActivity reads the limit from its static field, so it is set before the
                // start. Its result comes back under request code 92.
                PhotoWallActivity.count = count;
                ((Activity) mContext).startActivityForResult(intent, 92);
            }
        });
        mDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling keeps edits only in mSelectTemp, which the next showSelectImage
                // overwrites from mSelect.
                dismiss();
            }
        });

        // Runs after all views are in place, so the button starts in the right mode for any
        // carried-over selection.
        initDataView();
        mDialog.show();
    }

    public void dismiss() {
        // Does nothing when showSelectImage has not run or the dialog is already hidden.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Find all image paths in folderPath
     *
     * @param folderPath folder to scan
     * @return image paths, or null if the folder is empty or unreadable
     */
    private ArrayList<String> getAllImagePathsByFolder(String folderPath) {
        File folder = new File(folderPath);
        String[] allFileNames = folder.list();
        if (allFileNames == null || allFileNames.length == 0)
            return null;
        ArrayList<String> imageFilePaths = new ArrayList<>();
        // Names are walked from last to first, so the result is in the reverse of File.list order.
        // A name is kept when Utility.isImage accepts it.
        for (int i = allFileNames.length - 1; i >= 0; i--) {
            if (Utility.isImage(allFileNames[i])) {
                imageFilePaths.add(folderPath + File.separator + allFileNames[i]);
            }
        }
        return imageFilePaths;
    }

    /**
     * Get latest image paths
     *
     * @param maxCount Max count
     * @return newest image paths first, or null if none found
     */
    public ArrayList<String> getLatestImagePaths(int maxCount) {

        Uri mImageUri = Images.Media.EXTERNAL_CONTENT_URI;
        String key_DATA = Images.ImageColumns.DATA;
        String key_MIME_TYPE = Images.ImageColumns.MIME_TYPE;
        ContentResolver mContentResolver = mContext.getContentResolver();
        // Matches three image MIME types, sorted ascending by DATE_MODIFIED, so reading backward
        // from the last row yields the newest first.
        Cursor mCursor = mContentResolver.query(mImageUri, new String[]{key_DATA}, key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=?",
                new String[]{"image/jpg", "image/jpeg", "image/png"}, Images.ImageColumns.DATE_MODIFIED);
        ArrayList<String> imagePaths = null;

        if (mCursor != null) {
            // With no matching rows moveToLast fails and the method returns null rather than an
            // empty list.
            if (mCursor.moveToLast()) {
                imagePaths = new ArrayList<>();
                do {
                    String path = mCursor.getString(0);
                    imagePaths.add(path);

                } while (imagePaths.size() < maxCount && mCursor.moveToPrevious());
            }
            mCursor.close();
        }

        return imagePaths;
    }

    /**
     * 获取所选择的图片
     */
    private ArrayList<String> getSelectImagePaths() {

        // Returns null when the working map is null or has no entries, and an empty list when
        // every entry is false. Keys at or beyond list.size() are ignored.
        SparseBooleanArray map = Utility.mSelectTemp;
        if (map == null || map.size() == 0) {
            return null;
        }

        ArrayList<String> selectedImageList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (map.get(i)) {
                selectedImageList.add(list.get(i));
            }
        }
        return selectedImageList;

    }

    private ArrayList<String> getSelectImagePathsComplete() {

        // Same walk as getSelectImagePaths, but over the committed Utility.mSelect, so it reflects
        // the state after the complete action.
        SparseBooleanArray map = Utility.mSelect;
        if (map == null || map.size() == 0) {
            return null;
        }

        ArrayList<String> selectedImageList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (map.get(i)) {
                selectedImageList.add(list.get(i));
            }
        }
        return selectedImageList;
    }

}
