package com.selrovex.frame.util.image;

import java.io.Serializable;

/**功能: 相册中保存图片的实体类*/
public class ImageItem implements Serializable {

	/**
	 * 图片的路径
	 */
  public String imagePath;
  /**
   * 图片的缩略图位置
   */
  public String thumbnailPath;

  /**
   * Identifier of the image; its format is not checked here.
   */
  public String imageId;
  /**
   * 照片是否选中
   */
  public boolean isSelected = false;


}
