/*
 * Adapter that shows local image paths as thumbnails, each with a checkbox. Checked state lives in
 * the shared static Utility.mSelectTemp, keyed by list position, so other screens read the same
 * selection. A checkbox change records the state, counts selections against the limit in count,
 * reverts the change if over, and broadcasts "cn.cqspw.photo.select" with isSelf 1 in horizontal
 * mode or 2 otherwise. Tapping a thumbnail hands every path to ShowSelectImageActivity through its
 * static fields. Both handlers do nothing while isExeOnClick is false.
 */
package com.selrovex.frame.util.photo;

import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selrovex.frame.R;
import com.selrovex.frame.util.ImageUtil;
import com.selrovex.frame.util.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoWallAdapter extends BaseAdapter {

    private Context context;
    /**
     * Maximum number of selected images. It is enforced in the checkbox listener and passed to the
     * preview activity.
     */
    private int count;
    /**
     * Chooses the thumbnail sizing, the checkbox drawable and the isSelf value sent in the
     * broadcast.
     */
    private boolean isHorizontal;
    /**
     * Public gate for both click handlers. It starts false, so checkbox changes and image taps are
     * ignored until a caller sets it.
     */
    public boolean isExeOnClick;

    /**
     * Positions in this list are the keys used in Utility.mSelectTemp. Reordering the list would
     * attach selections to other images.
     */
    private List<String> imagePathList = null;

    public PhotoWallAdapter(Context context, List<String> imagePathList, int count) {
        isHorizontal = false;
        this.context = context;
        this.imagePathList = imagePathList;
        this.count = count;
        // The shared map is created only if absent, so selections made elsewhere survive creating
        // a new adapter.
        if (Utility.mSelectTemp == null) {
            Utility.mSelectTemp = new SparseBooleanArray();
        }
    }

    private Display getDisplay(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }


    public void setHorizontal(boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    public boolean isHorizontal() {
        return isHorizontal;
    }

    @Override
    public int getCount() {
        return imagePathList == null ? 0 : imagePathList.size();
    }

    @Override
    public Object getItem(int position) {
        // This is only called for positions below getCount, so a null list is never read here.
        return imagePathList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        String path = (String) getItem(position);
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.photo_wall_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = contentView
                    .findViewById(R.id.photo_wall_item_photo);
            viewHolder.checkBox = contentView
                    .findViewById(R.id.photo_wall_item_cb);
            if (isHorizontal) {
                viewHolder.checkBox.setBackgroundResource(R.drawable.selector_checkbox_h);
                // The horizontal cell is two thirds of the display width at a 5:3 ratio. For
                // example, a 1080 px display gives 720 x 432 px.
                int width = (int) (getDisplay(context).getWidth() * 2.0 / 3.0);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, (int) (width * 3.0 / 5.0));
                layoutParams.rightMargin = NumberUtil.dip2px(context, 5);
                ((ViewGroup) viewHolder.imageView.getParent()).setLayoutParams(layoutParams);
            } else {
                viewHolder.checkBox.setBackgroundResource(R.drawable.selector_checkbox_v);
                // Three square cells share the width minus 40 dp. For example, if dip2px(40)
                // yields 80 px on a 1080 px display, each cell is (1080 - 80) / 3 = 333 px.
                int width = (int) ((getDisplay(context).getWidth() - NumberUtil.dip2px(context, 40)) / 3F);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
                ((ViewGroup) viewHolder.imageView.getParent()).setLayoutParams(layoutParams);
            }

            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }

        // Horizontal params are rebuilt on every bind because the left margin depends on position.
        // Only item 0 gets the 15 dp lead margin, and a recycled view would otherwise keep the
        // margin of its previous position.
        if (isHorizontal) {
            int width = (int) (getDisplay(context).getWidth() * 2.0 / 3.0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, (int) (width * 3.0 / 5.0));
            layoutParams.rightMargin = NumberUtil.dip2px(context, 5);
            if (position == 0) {
                layoutParams.leftMargin = NumberUtil.dip2px(context, 15);
            } else {
                layoutParams.leftMargin = NumberUtil.dip2px(context, 0);
            }

            ((ViewGroup) viewHolder.imageView.getParent()).setLayoutParams(layoutParams);
        }

        // Tags on the checkbox hold the current position and image view. The listener therefore
        // reads the latest binding of a recycled row.
        viewHolder.checkBox.setTag(R.id.tag_first, position);
        viewHolder.checkBox.setTag(R.id.tag_second, viewHolder.imageView);
        final ViewHolder capturedHolder = viewHolder;
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isExeOnClick) {
                    Integer index = (Integer) compoundButton.getTag(R.id.tag_first);
                    ImageView imageView = (ImageView) compoundButton.getTag(R.id.tag_second);

                    if (Utility.mSelectTemp == null) {
                        Utility.mSelectTemp = new SparseBooleanArray();
                    }

                    Intent intent = new Intent("cn.cqspw.photo.select");
                    // The new state is stored before counting, so this change is included in
                    // selectCount.
                    Utility.mSelectTemp.put(index, isChecked);

                    // Only keys 0 to size-1 are counted. Entries beyond the list, or keys never
                    // set, count as unchecked.
                    int selectCount = 0;
                    for (int i = 0; i < imagePathList.size(); i++) {
                        if (Utility.mSelectTemp.get(i)) {
                            selectCount++;
                        }
                    }
                    // When over the limit the change is undone. For example, with count 3 a fourth
                    // check gives selectCount 4, so the box is unchecked and stored false.
                    // setChecked(false) re-enters this listener with false before the put below
                    // runs.
                    if (selectCount > count) {
                        capturedHolder.checkBox.setChecked(false);
                        Toast.makeText(context, "最多选择" + count + "张图片", Toast.LENGTH_LONG).show();
                        Utility.mSelectTemp.put(index, false);
                    }
                    // A broadcast goes out even after a revert so listeners refresh their
                    // counters. The isSelf value tells the receiver which adapter changed.
                    if (isHorizontal) {
                        intent.putExtra("isSelf", 1);
                        context.sendBroadcast(intent);
                    } else {
                        intent.putExtra("isSelf", 2);
                        context.sendBroadcast(intent);
                    }

                }
            }
        });

        if (Utility.mSelectTemp == null) {
            Utility.mSelectTemp = new SparseBooleanArray();
        }
        // Restores the checked state from the shared map, with a missing key reading as false.
        // This runs after the listener is attached.
        viewHolder.checkBox.setChecked(Utility.mSelectTemp.get(position));
        viewHolder.imageView.setTag(path);

        // The path tag set just above pairs the image view with the path being loaded for it.
        ImageUtil.loadingLocalImagePath(context, path, viewHolder.imageView);

        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isExeOnClick) {
                    // Rebuilds every path as a map under the key "pic", matching the picUrl set in
                    // showPir.
                    List<Map<String, Object>> datas = new ArrayList<>();
                    for (String imagePath : imagePathList) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("pic", imagePath);
                        datas.add(map);
                    }
                    // "now" is one-based, so the first thumbnail is sent as 1.
                    showPir(datas, position + 1);
                }
            }
        });

        return contentView;
    }

    private void showPir(List<Map<String, Object>> datas, int now) {
        // The preview activity reads its data from these static fields, so they must be set before
        // startActivity.
        ShowSelectImageActivity.picUrl = "pic";
        ShowSelectImageActivity.datas = datas;
        Intent intent = new Intent(context.getApplicationContext(), ShowSelectImageActivity.class);
        intent.putExtra("count", count);
        intent.putExtra("now", now);
        context.startActivity(intent);
    }

    private class ViewHolder {
        ImageView imageView;
        CheckBox checkBox;
    }
}
