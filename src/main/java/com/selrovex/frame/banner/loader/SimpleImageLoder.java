/*
 * Banner loader that reads a map-shaped path and hands it to the ImageUtil routine chosen by its
 * image type.
 */
package com.selrovex.frame.banner.loader;

import android.content.Context;

import com.selrovex.frame.component.MLImageView;
import com.selrovex.frame.util.ImageUtil;
import com.selrovex.frame.util.StringUtil;

import java.util.Map;

public class SimpleImageLoder extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, MLImageView imageView) {
        // The path must be a Map with a "type" key holding an ImageUtil.ImageType and a "pic" key;
        // any other object, or another type under "type", throws ClassCastException.
        Map<String,Object> map = (Map<String,Object>)path;
        ImageUtil.ImageType type = (ImageUtil.ImageType)map.get("type");
        String addr = StringUtil.toString(map.get("pic"));
        // Nothing is loaded when pic fails StringUtil.isNotEmpty, when type is null, or when type
        // matches none of the branches, so the view keeps its old content.
        if(StringUtil.isNotEmpty(addr)){
            if(type != null){
                //从byte生成
                if(type == ImageUtil.ImageType.ImageTypeByte){
                    ImageUtil.convertStringToIcon(addr,imageView);
                }
                else if(type == ImageUtil.ImageType.ImageTypeNormal){
                    ImageUtil.simpleLoadImage(context,addr,imageView,ImageUtil.ImageType.ImageTypeNormal);
                }
                else if(type == ImageUtil.ImageType.ImageTypeCustomer){
                    ImageUtil.simpleLoadImage(context,addr,imageView,ImageUtil.ImageType.ImageTypeCustomer);
                }else if(type == ImageUtil.ImageType.ImageTypeLocalRes){
                    // For local resources the pic string holds a resource id, which
                    // StringUtil.toInt converts.
                    imageView.setImageResource(StringUtil.toInt(addr));
                }else if(type == ImageUtil.ImageType.ImageTypeLocal){
                    ImageUtil.loadingLocalImagePath(context,addr,imageView);
                }
            }
        }
    }
}
