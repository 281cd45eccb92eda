/*
 * Callback that receives the chosen image paths when the picker completes.
 */
package com.selrovex.frame.util.photo;

import java.util.List;

public interface SelectLisenter {
    void selectImages(List<String> imagePaths);
}
