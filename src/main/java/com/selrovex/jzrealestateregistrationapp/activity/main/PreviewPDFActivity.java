/*
 * Opens a local PDF with the platform PdfRenderer and shows each page as a bitmap row in a
 * ListView, with a back button and a share button in the title bar. The file name and path come
 * from public static fields set before the activity starts. init opens the file, and onDestroy
 * closes the renderer and then its descriptor. Activity results are passed on to the QQ share SDK.
 */
package com.selrovex.jzrealestateregistrationapp.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.utils.DownloadSaveFileUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;

/**
 * 预览下载的PDF文件，可分享
 * Shows the file DownloadSaveFileUtil set in the statics, one page per row.
 */
@Inject(R.layout.a_preview_pdf)
public class PreviewPDFActivity extends ClickActivity {
    /**
     * Static and read in init, so a caller sets them before starting the activity; they keep their
     * last values across instances.
     */
    public static String fileName;
    public static String filePath;
    public static String filePathUrl;
    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;
    @Inject(R.id.pdf_pages)
    private ListView lv_pages;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    // 分享
    public String shareUrl = "";
    public String shareTitle = "\u7126\u4f5c\u4e0d\u52a8\u4ea7";
    public String shareContent = "\u7126\u4f5c\u5e02\u4e0d\u52a8\u4ea7\u767b\u8bb0\u4ea4\u6613\u5e73\u53f0APP";
    public String sharePicUrl = "";

    // QQ
    public IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        GDBarTool.StatusBarLightMode(mAct);
    }

    @Override
    public void onSingleClick(View v) {
    }

    @Override
    protected void init() {
        baseTitleView.getTextViewTitle().setText(fileName);
        baseTitleView.getLinearLayoutLeft().setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
            }
        });
        baseTitleView.getLinearLayoutRight().setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Shares the file on disk at filePath, not the rendered pages.
                DownloadSaveFileUtil.getInstance().shareFile(mAct, filePath);
            }
        });
        // The descriptor stays open for the renderer's whole life; both are released in onDestroy.
        try {
            descriptor = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException e) {
            toastError("\u6587\u4ef6\u6253\u5f00\u5931\u8d25\uff01");
            // On failure no adapter is set, leaving the list empty while the title bar buttons
            // still work.
            return;
        }
        lv_pages.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // renderer is non-null here, since the adapter is set only after it opened.
                return renderer.getPageCount();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are always ImageViews, so a recycled convertView can be cast back and
                // reused.
                ImageView imageView = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
                imageView.setAdjustViewBounds(true);
                PdfRenderer.Page page = renderer.openPage(position);
                // Each page is scaled to the screen width with its aspect ratio kept in integer
                // maths, e.g. width 1080 and a 612 × 792 page give a 1080 × 1397 bitmap.
                Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenWidth * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                // The page is drawn onto white, since a new bitmap starts transparent and render
                // leaves uncovered pixels as they were.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so the page is closed before
                // the next row opens another.
                page.close();
                imageView.setImageBitmap(bitmap);
                return imageView;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the QQ SDK deliver a share result to qqShareListener, whose callbacks do nothing
        // here.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
    }

    @Override
    protected void onDestroy() {
        // The renderer is closed first because it reads through the descriptor.
        if (renderer != null) {
            renderer.close();
        }
        try {
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
