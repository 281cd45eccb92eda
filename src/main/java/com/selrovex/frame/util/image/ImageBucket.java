package com.selrovex.frame.util.image;

import java.util.List;

/**
 * 功能: 相册相关操作类
 */
public class ImageBucket {

	/**
	 * 相册中照片的数量
	 */
  public int count = 0;
	/**
	 * 相册的名字
	 */
  public String bucketName;
  /**
   * 相册中的照片集合
   */
  public List<ImageItem> imageList;
}
