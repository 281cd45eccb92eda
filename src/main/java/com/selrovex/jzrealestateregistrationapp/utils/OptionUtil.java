/*
 * Shows a dialog anchored to the bottom of the screen that lists options, and reports the tapped
 * option to a listener. Callers first collect the options into one shared list. Each option is a
 * map holding a display text under "name", an optional code under "code" and an "isShow" flag. The
 * put methods fill that list, initData empties it, and the list is kept between dialogs until
 * initData runs. showPopWin builds a fresh dialog from the list, sizes the list view against the
 * screen, and records that it is shown in a flag that hideDialog resets.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovex.frame.adapter.BaseAdapterHelper;
import com.selrovex.frame.adapter.QuickAdapter;
import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.statebar.StatusBarUtil;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.jzrealestateregistrationapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionUtil {
    /**
     * The single shared instance, created on the first getInstance call and reused by every later
     * call.
     */
    private static OptionUtil util;

    public static OptionUtil getInstance() {
        if (util == null) {
            util = new OptionUtil();
        }
        return util;
    }

    private View v_top_bac;
    private LinearLayout ll_title_container;
    private TextView tv_title, tv_describe;
    private ListView listView;
    private Button btn_cancel;
    private Dialog mCustomProgressDialog;
    private QuickAdapter<Map<String, Object>> quickAdapter;
    /**
     * Holds the map most recently built by a putData call; each such call replaces it.
     */
    private Map<String, Object> map;
    public static final String VALUE = "name";
    public static final String KEY = "code";
    /**
     * The option rows read by showPopWin; every adder sets "isShow", which the row binding casts
     * to boolean.
     */
    private List<Map<String, Object>> datas;
    /**
     * Set by showPopWin and cleared only by hideDialog, so closing the dialog by touching outside
     * it leaves this true.
     */
    private boolean isShowing;

    public void showPopWin(Activity ctx, String title, String describe, OnOptionItemClickListener onOptionItemClickListener) {
        // Dismisses any dialog this instance still holds before building a new one, so this
        // instance keeps at most one option list open.
        hideDialog();
        mCustomProgressDialog = new Dialog(ctx, R.style.CustomProgressBottomDialog);
        mCustomProgressDialog.setContentView(R.layout.pop_option);
        mCustomProgressDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        mCustomProgressDialog.getWindow().setDimAmount(0.7f);
        mCustomProgressDialog.setCancelable(false);
        // Touching outside the dialog closes it without going through hideDialog.
        mCustomProgressDialog.setCanceledOnTouchOutside(true);
        // Gives the content root a click handler that does nothing, so taps on blank parts of the
        // sheet are consumed by it.
        mCustomProgressDialog.findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mCustomProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
        v_top_bac = mCustomProgressDialog.findViewById(R.id.top_bac);
        ll_title_container = mCustomProgressDialog.findViewById(R.id.title_container);
        tv_title = mCustomProgressDialog.findViewById(R.id.title);
        tv_describe = mCustomProgressDialog.findViewById(R.id.describe);
        listView = mCustomProgressDialog.findViewById(R.id.list_view);
        btn_cancel = mCustomProgressDialog.findViewById(R.id.cancel);

        // 设置标题 如果title和describe都为空，则顶部折叠效果，否则正常展示
        ll_title_container.setVisibility((StringUtil.isEmpty(title) && StringUtil.isEmpty(describe)) ? View.GONE : View.VISIBLE);
        // The top_bac view is the inverse of the title container: it is shown only when both title
        // and describe are empty.
        v_top_bac.setVisibility((StringUtil.isEmpty(title) && StringUtil.isEmpty(describe)) ? View.VISIBLE : View.GONE);
        tv_title.setText(StringUtil.toString(title));
        tv_title.setVisibility(StringUtil.isEmpty(title) ? View.GONE : View.VISIBLE);
        tv_describe.setText(StringUtil.toString(describe));
        tv_describe.setVisibility(StringUtil.isEmpty(describe) ? View.GONE : View.VISIBLE);
        quickAdapter = new QuickAdapter<Map<String, Object>>(ctx, R.layout.ad_pop_option) {
            @Override
            protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {
                // The divider shows on every row except the last; with 3 rows, positions 0 and 1
                // get it and position 2 does not.
                helper.setVisible(R.id.line, helper.getPosition() < (quickAdapter.getCount() - 1));
                // Rows whose isShow is false stay in the adapter, but their root view is hidden.
                helper.setVisible(R.id.rootView, (boolean) item.get("isShow"));
                helper.setText(R.id.btn_item, StringUtil.toString(item.get(VALUE)));
                helper.setOnClickListener(R.id.btn_item, new SingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        // The dialog is closed before the listener runs, so a listener that opens
                        // another option list through this instance keeps that new list shown.
                        hideDialog();
                        if (onOptionItemClickListener != null) {
                            onOptionItemClickListener.onClickOptionItem(item, StringUtil.toString(item.get(VALUE)), StringUtil.toString(item.get(KEY)));
                        }
                    }
                });
            }
        };
        listView.setAdapter(quickAdapter);
        // Fills the rows from the shared list, which must already exist through initData or a put
        // method.
        quickAdapter.addAll(datas);
        LinearLayout.LayoutParams lvParam = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // Estimated sheet height is 45dp per row plus 300dp plus the status bar; for 10 rows that
        // is 750dp plus the status bar.
        int totalHeight = (NumberUtil.dip2px(ctx, 45) * datas.size()) + NumberUtil.dip2px(ctx, 300) + StatusBarUtil.getStatusBarHeight(ctx);
        // 最大高度，应该是屏幕高度 - top - 状态栏高度
        int screenHeight = NumberUtil.getScreenHeight(ctx);
        // The list is capped only when the estimate reaches the screen height, at screen height
        // minus 200dp minus the status bar; otherwise it keeps the height from its layout.
        if (totalHeight >= screenHeight) {
            lvParam.height = screenHeight - (NumberUtil.dip2px(ctx, 200) + StatusBarUtil.getStatusBarHeight(ctx));
        }
        listView.setLayoutParams(lvParam);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes through hideDialog, so the isShowing flag is reset as well.
                hideDialog();
            }
        });
        mCustomProgressDialog.show();
        isShowing = true;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void hideDialog() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
            mCustomProgressDialog = null;
        }
        isShowing = false;
    }

    /**
     * 清空所有数据
     */
    public void initData() {
        // Creates the list if needed, so this is the usual call before adding a new set of
        // options.
        if (datas == null) {
            datas = new ArrayList<>();
        }
        datas.clear();
    }

    public int getCount() {
        // Returns zero before any option has been added.
        return datas == null ? 0 : datas.size();
    }

    /**
     * 添加数据
     */
    public void putData(String name, boolean isShow) {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        // Options added this way carry no "code" entry.
        map = new HashMap<>();
        map.put(VALUE, name);
        map.put("isShow", isShow);
        datas.add(map);
    }

    /**
     * Adds a visible option that has only a display text.
     */
    public void putData(String name) {
        putData(name, true);
    }

    /**
     * Receives the tapped option's map along with its "name" and "code" values, each passed
     * through StringUtil.toString.
     */
    public interface OnOptionItemClickListener {
        void onClickOptionItem(Map<String, Object> item, String name, String code);
    }

    /**
     * 添加数据
     */
    public void putData(String name, String code) {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        map = new HashMap<>();
        map.put(VALUE, name);
        map.put(KEY, code);
        map.put("isShow", true);
        datas.add(map);
    }

    public void putData(Map<String, Object> m) {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        if (m == null) {
            m = new HashMap<>();
        }
        // Marks the caller's map visible in place, overwriting any "isShow" it carried; a null map
        // becomes an entry with only that flag.
        m.put("isShow", true);
        datas.add(m);
    }

    public void putAllData(List<Map<String, Object>> datasParam) {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        // Each caller map is marked visible in place and added by reference, so later changes to
        // those maps show up in the shared list.
        for (Map<String, Object> m : datasParam) {
            m.put("isShow", true);
            datas.add(m);
        }
    }
}
