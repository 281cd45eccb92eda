/*
 * Shows one image at full size inside a PhotoViewAttacher, resolving its source string in a way
 * chosen by its ImageType. newInstance packs the url and type into arguments, and onCreate reads
 * them back and builds the Universal Image Loader display options. onCreateView sets up the view,
 * the attacher and the progress dialog, and onActivityCreated picks the source and loads it.
 * mAttacher.update() is called after each image is set in the view. Tapping the image toggles the
 * title bar when the host is a ShowImageActivity.
 */
package com.selrovex.frame.util.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrovex.frame.R;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.util.FileUtil;
import com.selrovex.frame.util.ImageUtil;
import com.selrovex.frame.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Map;

/**
 * 功能: 显示大图
 */
public class ImageDetailFragment extends Fragment {

  // 图片地址
  private String mImageUrl;
  // 图片显示
  private ImageView mImageView;
  // 进度加载组件
  private LoadProgress progressBar;
  // 网络图片加载框架
  private ImageLoader imageLoader;
  // 显示图片的设置信息
  private DisplayImageOptions options;
  // 图片显示类型
  private ImageUtil.ImageType mImageType;
  // 点击监听
  private PhotoViewAttacher mAttacher;

  /**
   * The map is read with the keys held in ShowImageActivity.picUrl and picType; the type entry
   * must be an ImageType or null, otherwise the cast throws ClassCastException.
   */
  public static ImageDetailFragment newInstance(Map<String, Object> imageMap) {
    final ImageDetailFragment f = new ImageDetailFragment();
    final Bundle args = new Bundle();
    args.putString("url", StringUtil.toString(imageMap.get(ShowImageActivity.picUrl)));
    args.putSerializable("type", (ImageUtil.ImageType) imageMap.get(ShowImageActivity.picType));
    f.setArguments(args);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments live in a Bundle so they survive the fragment being recreated by the system; with
    // no arguments both fields stay null.
    mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
    mImageType = getArguments() != null ? (ImageUtil.ImageType) getArguments().getSerializable("type") : null;
    imageLoader = ImageLoader.getInstance();
    // Constants.no_pic is the placeholder for both an empty URI and a failed load, and 0 is never
    // a valid resource id, so it is rejected up front.
    if (Constants.no_pic == 0) {
      throw new RuntimeException("你必须指定Constants.no_pic所指向的图片");
    }
    // Images are cached in memory and on disk and decoded as ARGB_8888, full colour with alpha.
    options =
        new DisplayImageOptions.Builder().showImageForEmptyUri(Constants.no_pic)
            .showImageOnFail(Constants.no_pic).cacheInMemory(true).cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.common_image_detail, container, false);
    mImageView = v.findViewById(R.id.image);
    mAttacher = new PhotoViewAttacher(mImageView);

    mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
      @Override
      public void onPhotoTap(View view, float x, float y) {
        // Only a ShowImageActivity host has the title bar, so taps in other hosts do nothing.
        if (getActivity() instanceof ShowImageActivity) { // 判断是否来自在线浏览图片的Activity
          ShowImageActivity showImageActivity = (ShowImageActivity) getActivity();
          if (showImageActivity.ll_title_container.getVisibility() == View.GONE) {
            showImageActivity.ll_title_container.setVisibility(View.VISIBLE);
          } else {
            showImageActivity.ll_title_container.setVisibility(View.GONE);
          }
        }
      }
    });

    progressBar = LoadProgress.createDialog(inflater.getContext());
    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Dispatch on the image type: each branch either sets the view directly and updates the
    // attacher, or rewrites mImageUrl into a form that loadImage can fetch.
    if (!StringUtil.isEmpty(mImageUrl)) {
      if (mImageType == ImageUtil.ImageType.ImageTypeByte) {
        ImageUtil.convertStringToIcon(mImageUrl, mImageView);
        mAttacher.update();
      } else if (mImageType == ImageUtil.ImageType.ImageTypeNormal || mImageType == ImageUtil.ImageType.ImageTypeSmall) { // 通过图片路径来查找图片
        // Relative paths are appended to the saved server URL.
        mImageUrl = WhawkApplication.userInfoSave.serviceUrl + mImageUrl;
        loadImage();
      } else if (mImageType == ImageUtil.ImageType.ImageTypeCustomer) { // 自定义的图片来源
        loadImage();
      } else if (mImageType == ImageUtil.ImageType.ImageTypeLocalRes) { // 图片资源ID
        // The string is converted to an int drawable resource id.
        mImageView.setImageResource(StringUtil.toInt(mImageUrl));
        mAttacher.update();
      } else if (mImageType == ImageUtil.ImageType.ImageTypeLocal) { // 调用本地图片浏览Activity时，传过来本地图片的文件路径参数
        mImageUrl = FileUtil.getUri(getActivity(), new File(mImageUrl), false).toString();
        loadImage();
      } else {
        if (!mImageUrl.startsWith("http")) {
          if (new File(mImageUrl).exists()) {
            mImageUrl =  "file:///" + mImageUrl;
          } else {
            mImageUrl = "" + mImageUrl;
          }
        }
        loadImage();
      }
    }
  }

  private void loadImage() {
    // The progress dialog shows when loading starts and is dismissed on failure or completion; on
    // success the attacher is updated for the new bitmap.
    imageLoader.displayImage(mImageUrl, mImageView, options, new SimpleImageLoadingListener() {
      @Override
      public void onLoadingStarted(String imageUri, View view) {
        progressBar.show();
      }

      @Override
      public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        String message;
        // Each failure type maps to a short user message, with a generic one for types not listed.
        switch (failReason.getType()) {
          case IO_ERROR:
            message = "下载错误";
            break;
          case DECODING_ERROR:
            message = "图片无法显示";
            break;
          case NETWORK_DENIED:
            message = "网络有问题，无法下载";
            break;
          case OUT_OF_MEMORY:
            message = "图片太大无法显示";
            break;
          default:
            message = "未知的错误";
            break;
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        progressBar.dismiss();
      }

      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        progressBar.dismiss();
        mAttacher.update();
      }
    });
  }
}
