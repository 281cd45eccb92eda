/*
 * Shows the accounts stored in the login history so the user can switch between them, delete them,
 * or add a new one. Each history entry becomes a map holding the UserInfo, and the entry whose ID
 * matches the last logged-in user is flagged as selected. Tapping an unselected row moves the tick
 * and hands that user to JumpActivityPrepareUtil. Swiping reveals a delete item, and deleting also
 * updates app.historyLoginUsers and persists it with Hawk. The activity adds itself to
 * ApplyActivityContainer.willClearAct, which GestureLoginActivity's init walks to finish every
 * registered activity.
 */
package com.selrovex.jzrealestateregistrationapp.activity.login;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.adapter.BaseAdapterHelper;
import com.selrovex.frame.adapter.WhawkScrollAdapter;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.SwipeMenu;
import com.selrovex.frame.component.SwipeMenuCreator;
import com.selrovex.frame.component.SwipeMenuItem;
import com.selrovex.frame.component.SwipeMenuListView;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.apply.ApplyActivityContainer;
import com.selrovex.jzrealestateregistrationapp.utils.JumpActivityPrepareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Inject(back = true, value = R.layout.a_account_change)
public class AccountChangeActivity extends ClickActivity {
    @Inject(R.id.top_view)
    private View v_top_view;
    @Inject(R.id.list_view)
    private SwipeMenuListView listView;

    private WhawkScrollAdapter mAdapter;

    /**
     * Backing list for the adapter; each map has "userInfo" and, for the current user, "selected"
     * set to 1; a tap later sets every entry's "selected" to 0 before marking the new one.
     */
    private List<Map<String, Object>> datas;
    /**
     * Scratch field reassigned once per history user while building datas.
     */
    private Map<String, Object> map;

    @Override
    public void onSingleClick(View v) {

    }

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        GDBarTool.StatusBarLightMode(this);
    }

    @Override
    protected void init() {
        // The shared list is created lazily so the first activity to register does not hit null.
        if (ApplyActivityContainer.willClearAct == null) {
            ApplyActivityContainer.willClearAct = new LinkedList<>();
        }
        ApplyActivityContainer.willClearAct.add(this);

        WhawkApplication.application.loadLocalData();

        datas = new ArrayList<>();
        for (UserInfo userInfo : app.historyLoginUsers) {
            map = new HashMap<>();
            map.put("userInfo", userInfo);
            // Marks the row as current only when the last user's ID is non-empty and equal to this
            // row's ID, so an empty stored ID marks no row.
            if (StringUtil.isNotEmpty(app.lastLoginUser.getUserID()) && app.lastLoginUser.getUserID().equals(userInfo.getUserID())) {
                map.put("selected", 1);
            }
            datas.add(map);
        }
        // The top view appears only when at least one stored account exists.
        if (datas.size() > 0) {
            v_top_view.setVisibility(View.VISIBLE);
        } else {
            v_top_view.setVisibility(View.GONE);
        }

        View footerView = LayoutInflater.from(this).inflate(R.layout.layout_account_change_footer, null, false);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces userTemp with an empty UserInfo so the login screen starts without the
                // previous account's data.
                userInfoSave.userTemp = new UserInfo();
                jump2Activity(LoginActivity.class);
            }
        });
        listView.addFooterView(footerView);

        // Menu creator and listeners are attached before the adapter is set.
        initSidesLip();

        mAdapter = new WhawkScrollAdapter(AccountChangeActivity.this, R.layout.ad_account_change, datas) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                UserInfo userInfo = (UserInfo) item.get("userInfo");
                // Divider is hidden on the last row only: with 3 accounts, positions 0 and 1 show
                // it and position 2 hides it.
                helper.setVisible(R.id.bottom_line, helper.getPosition() != datas.size() - 1);
                // The login ID is shown through StringUtil.showStar with 3 and 2 rather than in
                // full.
                helper.setText(R.id.loginId, StringUtil.showStar(userInfo.getLoginId(), 3, 2));
                helper.setVisible(R.id.selectPic, StringUtil.toInt(item.get("selected")) == 1);
            }
        };
        // Pull-to-refresh and load-more are turned off because the list comes from local history,
        // not a request.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is reduced by one before indexing the adapter, unlike the
                // swipe callbacks below which use position directly.
                Map<String, Object> item = (Map<String, Object>) mAdapter.getItem(position - 1);
                UserInfo userInfo = (UserInfo) item.get("userInfo");
                // Tapping the row that is already selected does nothing; otherwise the tick moves
                // here and the list is redrawn before the switch is started.
                if (StringUtil.toInt(item.get("selected")) != 1) {
                    for (Map<String, Object> map : datas) {
                        map.put("selected", 0);
                    }
                    item.put("selected", 1);
                    mAdapter.notifyDataSetChanged();

                    JumpActivityPrepareUtil.getInstance().jumpLoginFromAccountChange(AccountChangeActivity.this, userInfo);
                }
            }
        });
    }

    private void initSidesLip() {
        // Every row gets the same single red delete item, 90 dp wide.
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                deleteItem.setBackground(new ColorDrawable(
                        Color.parseColor("#F5443A")));
                deleteItem.setWidth(NumberUtil.dip2px(mContext, 90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }

            @Override
            public boolean isSwipeEnable(int position) {
                // Rows marked selected cannot be swiped, so the current user normally never
                // reaches the delete handler.
                return StringUtil.toInt(((Map<String, Object>) mAdapter.getItem(position)).get("selected")) != 1;
            }
        };

        listView.setMenuCreator(menuCreator);
        listView.setSwipeMenuEnable(true);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                Map<String, Object> item = (Map<String, Object>) mAdapter.getItem(position);
                UserInfo userInfo = (UserInfo) item.get("userInfo");
                // Index 0 is the only menu item that create adds, the delete button.
                switch (index) {
                    case 0:
                        // The selected check is repeated here so the current user is still refused
                        // if the swipe guard is bypassed.
                        if (StringUtil.toInt(item.get("selected")) != 1) {
                            // Removes the row from the adapter and the user from app history, then
                            // saves history under the same "historyLoginUsers" key that
                            // GestureLoginActivity writes.
                            mAdapter.remove(item);
                            app.historyLoginUsers.remove(userInfo);
                            Hawk.put("historyLoginUsers", app.historyLoginUsers);
                        } else {
                            toastWarning("禁止删除当前登录用户");
                        }
                        break;
                }
                // false : 关闭菜单 - 默认；   true : 不关闭菜单
                return false;
            }
        });
    }
}
