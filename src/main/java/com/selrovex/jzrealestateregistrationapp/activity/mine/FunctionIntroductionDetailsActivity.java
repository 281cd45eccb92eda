/*
 * Shows one version history entry chosen on the list screen. The entry's title goes into the title
 * bar, and each string in its content list becomes one row. The entry arrives through the static
 * functionIntroductionBean field, which must be set before this activity starts, because init()
 * reads it right away. Pull gestures are off, and the refresh callback only closes the header
 * after 500 ms.
 */
package com.selrovex.jzrealestateregistrationapp.activity.mine;

import android.os.Handler;
import android.view.View;

import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.adapter.BaseAdapterHelper;
import com.selrovex.frame.adapter.WhawkScrollJsonAdapter;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.component.OnWheelViewListener;
import com.selrovex.frame.component.SwipeMenuListView;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.bean.FunctionIntroductionBean;

/**
 * Desc: 功能介绍 详情页面
 */
@Inject(value = R.layout.a_function_introduction_details, back = true)
public class FunctionIntroductionDetailsActivity extends ClickActivity implements OnWheelViewListener {

    /**
     * Static hand-off set by the list screen just before it navigates here; it is never cleared in
     * this class.
     */
    public static FunctionIntroductionBean functionIntroductionBean;

    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;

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
        listView.setHeaderComplete();

        // Nothing is reloaded; the refresh indicator is only stopped after a 500 ms delay.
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
        // The title goes through StringUtil.toString before it is set on the title bar.
        baseTitleView.getTextViewTitle().setText(StringUtil.toString(functionIntroductionBean.getTitle()));

        // Each string in the content list becomes one row; e.g. a three-item list shows three
        // rows.
        mAdapter = new WhawkScrollJsonAdapter<String>(this, R.layout.ad_function_introduction_details) {
            @Override
            protected void convert(BaseAdapterHelper helper, final String item) {

                helper.setText(R.id.content, item);

            }
        };

        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(mAdapter);

        mAdapter.clear();
        // Clearing first means a second init() shows the content once instead of twice.
        mAdapter.addAll(functionIntroductionBean.getContentList());

        // An entry with no content lines shows the no-data view.
        if (mAdapter.getCount() > 0) {
            showData(listView, false);
        } else {
            showNoData(listView, false);
        }

    }
}
