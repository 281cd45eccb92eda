/*
 * Crops an image file chosen by the caller. init reads the source path, save path and shape flag
 * from the intent, decodes the source scaled down to about screen size, rotates it and shows it in
 * CropImageView with a rectangle or circle focus. The right title button saves the focus area to
 * saveImagePath. Success returns the file path, and failure returns RESULT_CROP_ERROR with the
 * throwable. Both the left title button and the back key return RESULT_OK with an empty path, so
 * callers must treat an empty path as a cancel.
 */
package com.selrovex.jzrealestateregistrationapp.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.component.CropImageView;
import com.selrovex.frame.constants.RequestCode;
import com.selrovex.frame.util.BitmapUtil;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.jzrealestateregistrationapp.R;

import java.io.File;

@Inject(R.layout.a_crop_image)
public class CropImageActivity extends ClickActivity implements CropImageView.OnBitmapSaveCompleteListener {

    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;
    @Inject(R.id.cv_crop_image)
    private CropImageView mCropImageView;
    private String sourceImagePath;  // 要裁剪的图片源文件 地址
    private String saveImagePath;//裁剪完保存图片 地址
    private Bitmap mBitmap;
    private Intent intent;
    private boolean isSaveRectangle;

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        GDBarTool.StatusBarLightMode(this);
    }

    @Override
    public void onSingleClick(View v) {
    }

    @Override
    protected void init() {
        baseTitleView.getLinearLayoutLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling still reports RESULT_OK; only the empty path tells it apart from a
                // saved crop.
                setResult(Activity.RESULT_OK, new Intent().putExtra("saveImagePath", ""));
                finish();
            }
        });
        intent = getIntent();
        isSaveRectangle = intent.getBooleanExtra("isSaveRectangle", false);
        sourceImagePath = intent.getStringExtra("sourceImagePath");
        saveImagePath = intent.getStringExtra("saveImagePath");
        if (isSaveRectangle) {
            mCropImageView.setFocusStyle(CropImageView.Style.RECTANGLE);
        } else {
            mCropImageView.setFocusStyle(CropImageView.Style.CIRCLE);
        }
        baseTitleView.getLinearLayoutRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCropImageView.saveBitmapToFile(saveImagePath,
                        mCropImageView.getFocusWidth(), mCropImageView.getFocusHeight(), isSaveRectangle);
            }
        });
        mCropImageView.setOnBitmapSaveCompleteListener(this);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;//只读取图片尺寸
        // With inJustDecodeBounds set, this call decodes no pixels and only fills the outWidth and
        // outHeight fields that calculateInSampleSize reads.
        BitmapFactory.decodeFile(sourceImagePath, opt);
        //根据手机分辨率计算缩放比例,否则OOM
        DisplayMetrics dm = getResources().getDisplayMetrics();
        opt.inSampleSize = BitmapUtil.calculateInSampleSize(opt, dm.widthPixels, dm.heightPixels);
        // Must be reset, or the second decode would again return no bitmap.
        opt.inJustDecodeBounds = false;
        mBitmap = BitmapFactory.decodeFile(sourceImagePath, opt);

        // The decoded bitmap is rotated by the angle BitmapUtil.getBitmapDegree gives for the
        // source file before being shown.
        mCropImageView.setImageBitmap(mCropImageView.rotate(mBitmap, BitmapUtil.getBitmapDegree(sourceImagePath)));
    }

    @Override
    public void onBitmapSaveSuccess(File file) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("saveImagePath", file.getAbsolutePath()));
        finish();
    }

    @Override
    public void onBitmapSaveError(Throwable e) {
        setResult(RequestCode.RESULT_CROP_ERROR, new Intent().putExtra("error", e));
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_DOWN is 0 and ACTION_UP is 1, so this reacts on the press. Returning true stops
        // the default back handling from running as well.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() < KeyEvent.ACTION_UP) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("saveImagePath", ""));
            finish();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the view's save callbacks before the decoded bitmap is
        // released.
        mCropImageView.setOnBitmapSaveCompleteListener(null);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
