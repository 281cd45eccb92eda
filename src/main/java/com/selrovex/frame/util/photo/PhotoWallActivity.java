/*
 * Shows a grid of recent images for the user to pick from, with the pick limit taken from the
 * static count. Done finishes with RESULT_OK. The back control finishes without setting a result,
 * so the caller receives the default cancelled code.
 */
package com.selrovex.frame.util.photo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.selrovex.frame.R;

import java.util.ArrayList;

/**
 * 功能: 照片墙。列出与 SelectImage 相同的最近图片(位置一致)，最多选 count 张，选择写入 Utility.mSelectTemp
 */
public class PhotoWallActivity extends Activity {

    /**
     * Static, so callers set it before starting the activity; it is read once, in onCreate.
     */
    public static int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_photo_wall);
        // At most 100 image paths are listed in the grid.
        ArrayList<String> paths = new SelectImage(this).getLatestImagePaths(100);
        PhotoWallAdapter adapter = new PhotoWallAdapter(this, paths, count);
        adapter.isExeOnClick = true;
        ((GridView) findViewById(R.id.photo_wall_grid)).setAdapter(adapter);
        findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
