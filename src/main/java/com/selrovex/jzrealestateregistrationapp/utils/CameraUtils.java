/*
 * Picks a camera preview or picture size whose long-to-short ratio best matches the screen's,
 * taking the largest area among sizes within 0.01 of the best ratio error.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

/**
 * 相机尺寸选择：取与屏幕宽高比最接近、面积最大的支持尺寸
 */
public class CameraUtils {

    public static Point findBestPreviewSizeValue(Camera.Parameters parameters, Point screenResolution) {
        Camera.Size current = parameters.getPreviewSize();
        return findBest(parameters.getSupportedPreviewSizes(), screenResolution, current);
    }

    public static Point findBestPictureSizeValue(Camera.Parameters parameters, Point screenResolution) {
        Camera.Size current = parameters.getPictureSize();
        return findBest(parameters.getSupportedPictureSizes(), screenResolution, current);
    }

    private static Point findBest(List<Camera.Size> sizes, Point screen, Camera.Size current) {
        // camera sizes are landscape; compare with the screen's long side over its short side
        double screenRatio = (double) Math.max(screen.x, screen.y) / Math.min(screen.x, screen.y);
        Camera.Size best = null;
        double bestDistortion = Double.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                double distortion = Math.abs((double) Math.max(size.width, size.height) / Math.min(size.width, size.height) - screenRatio);
                // Ties within 0.01 go to the bigger size: for a 1080 × 1920 screen (ratio 1.778),
                // 1280 × 720 and 1920 × 1080 both score 0, so 1920 × 1080 wins.
                if (best == null || distortion < bestDistortion - 0.01
                        || (Math.abs(distortion - bestDistortion) <= 0.01 && size.width * size.height > best.width * best.height)) {
                    best = size;
                    bestDistortion = distortion;
                }
            }
        }
        if (best == null) {
            best = current;
        }
        // With no supported sizes and no current size it falls back to the screen swapped to
        // landscape, e.g. 1080 × 1920 becomes 1920 × 1080.
        return best == null ? new Point(screen.y, screen.x) : new Point(best.width, best.height);
    }
}
