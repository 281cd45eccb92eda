/*
 * Gives the tab viewer its own fragment type for a single image, carrying exactly the arguments
 * that ImageDetailFragment.newInstance sets.
 */
package com.selrovex.frame.util.image.fragment;

import com.selrovex.frame.util.image.ImageDetailFragment;

import java.util.Map;

/**
 * 功能: 分类(tab)看图中的一张大图，与 ImageDetailFragment 相同
 */
public class ImageDetailByTabLayoutFragment extends ImageDetailFragment {

    public static ImageDetailByTabLayoutFragment newInstance(Map<String, Object> imageMap) {
        ImageDetailByTabLayoutFragment f = new ImageDetailByTabLayoutFragment();
        // The parent-class instance built here is used only to produce the argument bundle.
        f.setArguments(ImageDetailFragment.newInstance(imageMap).getArguments());
        return f;
    }
}
