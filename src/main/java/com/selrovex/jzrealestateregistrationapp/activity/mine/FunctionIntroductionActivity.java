/*
 * Lists version history entries parsed from "versions_history_data.json" with FileUtil.getJson and
 * Gson. Each row shows a title and time. Tapping a row stores the entry in a static field of the
 * details screen and then opens it, so that order must be kept. Pull-to-refresh and load-more are
 * disabled. The refresh callback only closes the header after 500 ms.
 */
package com.selrovex.jzrealestateregistrationapp.activity.mine;

import android.os.Handler;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.adapter.BaseAdapterHelper;
import com.selrovex.frame.adapter.WhawkScrollJsonAdapter;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.OnWheelViewListener;
import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.component.SwipeMenuListView;
import com.selrovex.frame.util.FileUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.bean.FunctionIntroductionBean;

import java.util.List;

/**
 * Desc: 功能介绍
 */
@Inject(value = R.layout.a_function_introduction, back = true)
public class FunctionIntroductionActivity extends ClickActivity implements OnWheelViewListener {


    @Inject(R.id.list_view)
    private SwipeMenuListView listView;

    private WhawkScrollJsonAdapter mAdapter;

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        // 将状态栏改为白底黑字
        GDBarTool.StatusBarLightMode(this);
    }

    @Override
    public void onDTListRefresh() {
        // No data is reloaded; the header is marked complete, and the refresh indicator is stopped
        // after a 500 ms delay.
        listView.setHeaderComplete();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.stopRefresh();
            }
        }, 500);
    }

    @Override
    public void onDTListLoadMore() {

    }

    @Override
    public void onSingleClick(View v) {
    }

    @Override
    protected void init() {
        mAdapter = new WhawkScrollJsonAdapter<FunctionIntroductionBean>(this, R.layout.ad_function_introduction) {
            @Override
            protected void convert(BaseAdapterHelper helper, final FunctionIntroductionBean item) {

                helper.setText(R.id.title, item.getTitle());
                helper.setText(R.id.time, item.getTime());

                helper.getView().setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        // The details screen reads this static field in its init(), so it must be
                        // assigned before jump2Activity.
                        FunctionIntroductionDetailsActivity.functionIntroductionBean = item;
                        jump2Activity(FunctionIntroductionDetailsActivity.class);
                    }
                });

            }
        };

        // Both pull gestures are switched off, since the whole list comes from one local file.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(mAdapter);

        String json = FileUtil.getJson(mContext,"versions_history_data.json");
        // Gson maps the JSON array straight into FunctionIntroductionBean items.
        List<FunctionIntroductionBean> functionIntroductionBeanList = GsonUtil.jsonToObject(json, new TypeToken<List<FunctionIntroductionBean>>() {});
        // Clearing first means a second init() replaces the rows instead of doubling them.
        mAdapter.clear();
        mAdapter.addAll(functionIntroductionBeanList);
        // An empty list shows the no-data view instead of the list.
        if (mAdapter.getCount() > 0) {
            showData(listView, false);
        } else {
            showNoData(listView, false);
        }
    }
}
