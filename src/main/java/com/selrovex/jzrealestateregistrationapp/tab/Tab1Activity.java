/*
 * Builds a home tab as a fragment: a list view with two header views holding a banner, a function
 * menu, a helper carousel and a pager of article tabs, topped by a company picker bar that fades
 * in and a tab bar that pins as the list scrolls. Control starts in init, which registers a local
 * broadcast receiver and builds the views, then calls loadData if a company ID and company list
 * exist, or initPrepareChild to fetch the company list first. initPrepareChild picks a company and
 * calls loadData, which fetches home-page info, stores it in userInfoSave.homePageInfo, fills the
 * banner, functions and helpers by index type, and ends in prepareLoadData to rebuild the article
 * fragments and tabs. userInfoSave.currentCompanyID and companyInfoMapList are shared state:
 * clicks, refresh, lazyLoad and the receiver check them to decide whether to reload config, the
 * company list or the home data.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.adapter.BaseAdapterHelper;
import com.selrovex.frame.adapter.WhawkScrollJsonAdapter;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.banner.Banner;
import com.selrovex.frame.banner.listener.OnBannerListener;
import com.selrovex.frame.banner.loader.SimpleImageLoder;
import com.selrovex.frame.banner.transformer.DefaultTransformer;
import com.selrovex.frame.component.CustomCanScrollPager;
import com.selrovex.frame.component.CustomRecyclerAdapter;
import com.selrovex.frame.component.CustomViewHolderHelper;
import com.selrovex.frame.component.OnWheelViewListener;
import com.selrovex.frame.component.SuperSwipeRefreshLayout;
import com.selrovex.frame.data.VersionInfo;
import com.selrovex.frame.data.user.APPIndex;
import com.selrovex.frame.data.user.CompanyInfo;
import com.selrovex.frame.data.user.HomePageInfo;
import com.selrovex.frame.data.user.HomePageModel;
import com.selrovex.frame.fragment.BaseFragment;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.statebar.StatusBarUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.ImageUtil;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.frame.util.xtablayout.XTabLayout;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.application.GDApplication;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.fragment.ArticleFragment;
import com.selrovex.jzrealestateregistrationapp.utils.CommonBusinessUtil;
import com.selrovex.jzrealestateregistrationapp.utils.DecorateUtil;
import com.selrovex.jzrealestateregistrationapp.utils.JumpActivityPrepareUtil;
import com.selrovex.jzrealestateregistrationapp.utils.OptionUtil;
import com.selrovex.jzrealestateregistrationapp.utils.SuperSwipeRefreshLayoutUtils;
import com.selrovex.jzrealestateregistrationapp.utils.ViewPagerUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The layout value binds a_tab1 as this fragment's content, and the field annotations below bind
 * views from it; ll_nav gets no listener anywhere in this class, so its clicks can only reach
 * onSingleClick through the click = true injection.
 */
@Inject(R.layout.a_tab1)
public class Tab1Activity extends BaseFragment implements OnBannerListener, OnWheelViewListener {
    /**
     * Joins the swipe layout to this fragment's refresh and load-more callbacks in initView, and
     * reports pull distance so the nav bars can be swapped while pulling.
     */
    private SuperSwipeRefreshLayoutUtils superSwipeRefreshLayoutUtils = new SuperSwipeRefreshLayoutUtils();
    /**
     * Kept in fields so onDestroy can unregister the same receiver instance that init registered.
     */
    private LocalReceiver localReceiver;
    private IntentFilter intentFilter;
    /**
     * Set in onAttach(Activity); it is cast to BaseActivity and MainTabActivity throughout, so the
     * host activity must be both.
     */
    public Activity mAct;
    private Context mContext;
    @Inject(R.id.stateView)
    private View stateView;
    @Inject(click = true, value = R.id.nav)
    private LinearLayout ll_nav;
    @Inject(R.id.organ)
    private ImageView iv_organ;
    @Inject(R.id.organName)
    public TextView tv_organName;
    @Inject(R.id.arrow_d)
    private ImageView iv_arrow_d;
    @Inject(R.id.list_view)
    private ListView listView;
    /**
     * Its rows only toggle a bottom spacer; the visible content of this tab lives in the two list
     * header views.
     */
    private WhawkScrollJsonAdapter mAdapter;
    /**
     * Copy of the company name inside the first header, shown while the list is pulled down; every
     * company change updates it together with tv_organName.
     */
    public TextView tv_organNameHeader;
    private Banner banner;
    private LinearLayout ll_function_total_container;
    private LinearLayout ll_function_container;
    private LinearLayout ll_function_child_container;
    private LinearLayout ll_navHeader_container;
    private TextView tv_more;
    private RecyclerView helperRv;
    private CustomRecyclerAdapter<HomePageModel> mHelperAdapter;
    /**
     * Shows the helper entries two per page; built in initHelper together with
     * ll_checkInPointGroup as its page dots.
     */
    private CustomCanScrollPager checkInViewPager;
    private LinearLayout ll_checkInPointGroup;
    private ViewPagerUtil viewPagerUtil;
    private LinearLayout ll_noData_container;
    private FragmentManager childFragmentManager;
    @Inject(R.id.swipe_refresh)
    private SuperSwipeRefreshLayout superSwipeRefreshLayout;
    private List<Map<String, Object>> images;
    private Map<String, Object> image;
    /**
     * Replaced with a new instance each time prepareLoadData runs.
     */
    private PagerAdapter pagerAdapter;
    public CustomCanScrollPager pager;
    private XTabLayout tabLayout;
    /**
     * Rebuilt by initFragmentList with one ArticleFragment per article entry, so index i is the
     * page for tab i.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<>();             //声明Fragment集合用于存放视图层
    /**
     * Article models whose indexes match mFragmentList; getPageTitle reads tab titles from here.
     */
    private List<HomePageModel> titles;
    /**
     * Index of the selected tab, set in onTabSelected and read by the "more" click to pick the
     * article link.
     */
    private int currentPosition;
    /**
     * True while tabLayoutView sits in ll_fixedTabLayout instead of fl_footerTabLayout; it keeps
     * the move from repeating on each scroll event.
     */
    private boolean isTabLayoutFixed;
    private FrameLayout fl_footerTabLayout;
    @Inject(R.id.fixedTabLayout)
    private LinearLayout ll_fixedTabLayout;
    private TextView tv_helperTitle;
    /**
     * A single inflated view that the scroll listener moves between fl_footerTabLayout and
     * ll_fixedTabLayout.
     */
    private View tabLayoutView;
    private LinearLayout ll_helper_container;
    /**
     * Last fragment handed out by PagerAdapter.getItem.
     */
    private Fragment mCurrentFragment;
    private Bundle bundle;
    private ArticleFragment articleFragment;
    private LinearLayout ll_tab_layout_container;
    /**
     * Scratch map reused by initPrepareChild while building companyInfoMapList.
     */
    public Map<String, Object> companyInfoMap;
    /**
     * Created on the first loadData call and reused, so its callbacks are bound only once.
     */
    public JsonRequest getHomePageInfoRequest;
    public JsonRequest getCompanyInfoListRequest;
    /**
     * Name/code maps for the company picker; while it is empty, clicks, refresh, lazyLoad and init
     * all fall back to initPrepareChild.
     */
    public List<Map<String, Object>> companyInfoMapList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = activity;
    }

    @Override
    public void onSingleClick(View v) {
        if (v.getId() != R.id.nav) {
            if (StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl)) {
                initPrepare();
                return;
            } else if (StringUtil.isEmpty(userInfoSave.currentCompanyID) || companyInfoMapList.size() == 0) {
                initPrepareChild();
                return;
            }
        }
        switch (v.getId()) {
            case R.id.nav:
                // With no companies loaded the picker is not shown and the click does nothing.
                if (companyInfoMapList.size() != 0) {
                    // OptionUtil is a shared instance, so it is re-initialised and refilled with
                    // the current list before each popup.
                    OptionUtil.getInstance().initData();
                    OptionUtil.getInstance().putAllData(companyInfoMapList);
                    OptionUtil.getInstance().showPopWin(mAct, "单位选择", "", new OptionUtil.OnOptionItemClickListener() {
                        @Override
                        public void onClickOptionItem(Map<String, Object> itemObj, String name, String code) {
                            // The picked code becomes the current company, both name labels
                            // follow, and loadData fetches home data for that company.
                            userInfoSave.currentCompanyID = code;
                            tv_organName.setText(StringUtil.toString(name));
                            tv_organNameHeader.setText(StringUtil.toString(name));
                            loadData();
                        }
                    });
                }
                break;
            // Menu entries 1 to 8 follow one pattern: do nothing until the main list has entries,
            // send a user with no user ID to login, otherwise set WebActivity.url to docViewUrl
            // plus a fixed path and start WebActivity. The URL is a static field, so it has to be
            // set before jump2Activity.
            case R.id.menu1_container:
                if (userInfoSave.homePageInfo.getMain_List().size() != 0) {
                    if (StringUtil.isEmpty(userInfoSave.user.getUserID())) {
                        JumpActivityPrepareUtil.getInstance().jumpLoginForResult((BaseActivity) mAct, null);
                    } else {
                        WebActivity.url = userInfoSave.docViewUrl + "/Biz/Cert1Query";
                        jump2Activity(WebActivity.class);
                    }
                }
                break;
            case R.id.menu2_container:
                if (userInfoSave.homePageInfo.getMain_List().size() != 0) {
                    if (StringUtil.isEmpty(userInfoSave.user.getUserID())) {
                        JumpActivityPrepareUtil.getInstance().jumpLoginForResult((BaseActivity) mAct, null);
                    } else {
                        WebActivity.url = userInfoSave.docViewUrl + "/Biz/Cert2Query";
                        jump2Activity(WebActivity.class);
                    }
                }
                break;
            case R.id.menu3_container:
                if (userInfoSave.homePageInfo.getMain_List().size() != 0) {
                    if (StringUtil.isEmpty(userInfoSave.user.getUserID())) {
                        JumpActivityPrepareUtil.getInstance().jumpLoginForResult((BaseActivity) mAct, null);
                    } else {
                        WebActivity.url = userInfoSave.docViewUrl + "/Biz/ProgressQuery";
                        jump2Activity(WebActivity.class);
                    }
                }
                break;
            case R.id.menu4_container:
                if (userInfoSave.homePageInfo.getMain_List().size() != 0) {
                    if (StringUtil.isEmpty(userInfoSave.user.getUserID())) {
                        JumpActivityPrepareUtil.getInstance().jumpLoginForResult((BaseActivity) mAct, null);
                    } else {
                        WebActivity.url = userInfoSave.docViewUrl + "/Biz/Cert3Query";
                        jump2Activity(WebActivity.class);
                    }
                }
                break;
            case R.id.menu5_container:
                if (userInfoSave.homePageInfo.getMain_List().size() != 0) {
                    if (StringUtil.isEmpty(userInfoSave.user.getUserID())) {
                        JumpActivityPrepareUtil.getInstance().jumpLoginForResult((BaseActivity) mAct, null);
                    } else {
                        WebActivity.url = userInfoSave.docViewUrl + "/Biz/Notice?bt=104003&bm=1";
                        jump2Activity(WebActivity.class);
                    }
                }
                break;
            case R.id.menu6_container:
                if (userInfoSave.homePageInfo.getMain_List().size() != 0) {
                    if (StringUtil.isEmpty(userInfoSave.user.getUserID())) {
                        JumpActivityPrepareUtil.getInstance().jumpLoginForResult((BaseActivity) mAct, null);
                    } else {
                        WebActivity.url = userInfoSave.docViewUrl + "/Biz/Notice?bt=104002";
                        jump2Activity(WebActivity.class);
                    }
                }
                break;
            case R.id.menu7_container:
                if (userInfoSave.homePageInfo.getMain_List().size() != 0) {
                    if (StringUtil.isEmpty(userInfoSave.user.getUserID())) {
                        JumpActivityPrepareUtil.getInstance().jumpLoginForResult((BaseActivity) mAct, null);
                    } else {
                        WebActivity.url = userInfoSave.docViewUrl + "/Biz/Notice?bt=104001";
                        jump2Activity(WebActivity.class);
                    }
                }
                break;
            case R.id.menu8_container:
                if (userInfoSave.homePageInfo.getMain_List().size() != 0) {
                    if (StringUtil.isEmpty(userInfoSave.user.getUserID())) {
                        JumpActivityPrepareUtil.getInstance().jumpLoginForResult((BaseActivity) mAct, null);
                    } else {
                        WebActivity.url = userInfoSave.docViewUrl + "/Biz/Notice?bt=104008";
                        jump2Activity(WebActivity.class);
                    }
                }
                break;
            case R.id.helper1_container:
                if (userInfoSave.homePageInfo.getHelper_List().size() != 0) {
                    if (userInfoSave.homePageInfo.getHelper_List().size() > 0) {
                        // Opens the first helper entry by appending its link to docViewUrl.
                        WebActivity.url = userInfoSave.docViewUrl + userInfoSave.homePageInfo.getHelper_List().get(0).getLinkAddr();
                    } else {
                        WebActivity.url = userInfoSave.docViewUrl + "/Content/NoticeList";
                    }
                    jump2Activity(WebActivity.class);
                }
                break;
            case R.id.helper2_container:
                if (userInfoSave.homePageInfo.getHelper_List().size() != 1) {
                    if (userInfoSave.homePageInfo.getHelper_List().size() > 1) {
                        WebActivity.url = userInfoSave.docViewUrl + userInfoSave.homePageInfo.getHelper_List().get(1).getLinkAddr();
                    } else {
                        WebActivity.url = userInfoSave.docViewUrl + "/Content/BizGuideList";
                    }
                    jump2Activity(WebActivity.class);
                }
                break;
            case R.id.more:
                // The size check keeps currentPosition inside the article list: with 3 articles,
                // positions 0 to 2 open a link and 3 is ignored.
                if (userInfoSave.homePageInfo.getArticle_List().size() >= currentPosition + 1) {
                    WebActivity.url = userInfoSave.docViewUrl + userInfoSave.homePageInfo.getArticle_List().get(currentPosition).getLinkAddr();
                    jump2Activity(WebActivity.class);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDTListRefresh() {
        superSwipeRefreshLayout.setRefreshing(false);
        if (StringUtil.isEmpty(userInfoSave.serviceUrl)) {
            initPrepare();
        } else if (StringUtil.isEmpty(userInfoSave.currentCompanyID) || companyInfoMapList.size() == 0) {
            initPrepareChild();
        } else {
            initPrepare2();
        }
    }

    @Override
    public void onDTListLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                superSwipeRefreshLayout.setLoadMore(false);
            }
        }, 500);
    }

    @Override
    public void lazyLoad() {
        StatusBarUtil.setTransparentForImageViewInFragment(mAct, null);
        if (StringUtil.isEmpty(userInfoSave.currentCompanyID) || companyInfoMapList.size() == 0) {
            initPrepareChild();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void init() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(GDApplication.LocalBroadcastActionTab1CompanyInfo);
        localReceiver = new LocalReceiver();
        // The broadcast manager is stored on GDApplication and created here only if no earlier
        // code set it, so all users share one instance.
        if (GDApplication.localBroadcastManager == null) {
            GDApplication.localBroadcastManager = LocalBroadcastManager.getInstance(mAct);
        }
        GDApplication.localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        childFragmentManager = this.getChildFragmentManager();
        initView();
        // banner is assigned in initView, so this has to come after it; the height is screenWidth
        // / 1.7, e.g. 1080 px wide gives 635 px tall.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = (int) (screenWidth / 1.7);
        banner.setLayoutParams(layoutParams);
        // Both a company ID and a loaded company list are needed to go straight to loadData;
        // otherwise the company list is fetched first and its success path calls loadData.
        if (!StringUtil.isEmpty(userInfoSave.currentCompanyID) && companyInfoMapList.size() != 0) {
            loadData();
        } else {
            initPrepareChild();
        }
    }

    /**
     * Inflates both list headers and the tab bar view, looks up their children, wires clicks, adds
     * the headers to the list and installs the pull and scroll listeners.
     */
    private void initView() {
        View headerView1 = LayoutInflater.from(mAct).inflate(R.layout.layout_tab1_header1, null, false);
        View headerView2 = LayoutInflater.from(mAct).inflate(R.layout.layout_tab1_header2, null, false);
        tabLayoutView = LayoutInflater.from(mAct).inflate(R.layout.layout_tab1_tablayout, null, false);
        ll_navHeader_container = headerView1.findViewById(R.id.navHeader_container);
        View stateViewHeader = headerView1.findViewById(R.id.stateViewHeader);
        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The fixed status view and its copy in the header both take the status-bar height so the
        // content below them starts under the status bar.
        vParams.height = StatusBarUtil.getStatusBarHeight(mContext);
        stateView.setLayoutParams(vParams);
        stateViewHeader.setLayoutParams(vParams);
        tv_organNameHeader = headerView1.findViewById(R.id.organNameHeader);
        banner = headerView1.findViewById(R.id.banner);
        ll_function_total_container = headerView1.findViewById(R.id.function_total_container);
        ll_function_container = headerView1.findViewById(R.id.function_container);
        LinearLayout ll_menu1_container = headerView1.findViewById(R.id.menu1_container);
        LinearLayout ll_menu2_container = headerView1.findViewById(R.id.menu2_container);
        LinearLayout ll_menu3_container = headerView1.findViewById(R.id.menu3_container);
        LinearLayout ll_menu4_container = headerView1.findViewById(R.id.menu4_container);
        ll_function_child_container = headerView1.findViewById(R.id.function_child_container);
        LinearLayout ll_menu5_container = headerView1.findViewById(R.id.menu5_container);
        LinearLayout ll_menu6_container = headerView1.findViewById(R.id.menu6_container);
        LinearLayout ll_menu7_container = headerView1.findViewById(R.id.menu7_container);
        LinearLayout ll_menu8_container = headerView1.findViewById(R.id.menu8_container);
        tv_helperTitle = headerView1.findViewById(R.id.helperTitle);
        helperRv = headerView1.findViewById(R.id.helperRv);
        checkInViewPager = headerView1.findViewById(R.id.checkInViewPager);
        ll_checkInPointGroup = headerView1.findViewById(R.id.checkInPointGroup);
        ll_helper_container = headerView1.findViewById(R.id.helper_container);
        RelativeLayout rl_helper1_container = headerView1.findViewById(R.id.helper1_container);
        RelativeLayout rl_helper2_container = headerView1.findViewById(R.id.helper2_container);
        fl_footerTabLayout = headerView2.findViewById(R.id.footerTabLayout);
        pager = headerView2.findViewById(R.id.pager);
        ll_noData_container = headerView2.findViewById(R.id.noData_container);
        ll_tab_layout_container = tabLayoutView.findViewById(R.id.tab_layout_container);
        tabLayout = tabLayoutView.findViewById(R.id.tab_layout);
        tv_more = tabLayoutView.findViewById(R.id.more);

        // All these views use this fragment as listener, so their clicks go through onSingleClick
        // and its gate.
        ll_menu1_container.setOnClickListener(this);
        ll_menu2_container.setOnClickListener(this);
        ll_menu3_container.setOnClickListener(this);
        ll_menu4_container.setOnClickListener(this);
        ll_menu5_container.setOnClickListener(this);
        ll_menu6_container.setOnClickListener(this);
        ll_menu7_container.setOnClickListener(this);
        ll_menu8_container.setOnClickListener(this);
        rl_helper1_container.setOnClickListener(this);
        rl_helper2_container.setOnClickListener(this);
        tv_more.setOnClickListener(this);

        // The tab bar starts inside the second header and scrolls with it until the scroll
        // listener pins it.
        fl_footerTabLayout.addView(tabLayoutView);

        // The headers are added before setAdapter, which ListView requires on older platform
        // versions.
        listView.addHeaderView(headerView1);
        listView.addHeaderView(headerView2);

        mAdapter = new WhawkScrollJsonAdapter<Object>((BaseActivity) mAct, R.layout.ad_article) {
            @Override
            protected void convert(BaseAdapterHelper helper, Object item) {
                // Only the last row shows bottom_space.
                helper.setVisible(R.id.bottom_space, helper.getPosition() == mAdapter.getCount() - 1);
            }
        };
        listView.setAdapter(mAdapter);

        // Only pull-to-refresh is used; push loading stays off.
        superSwipeRefreshLayout.setPushLoadEnable(false);

        superSwipeRefreshLayoutUtils.setOnPullRefreshingListener(new SuperSwipeRefreshLayoutUtils.OnPullRefreshingListener() {
            @Override
            public void onPullDistance(int distance) {
                // While pulled down, the fixed nav bar and status view are hidden and the header
                // copy shown, so the company name moves with the pulled content; at distance 0
                // they swap back.
                if (distance > 0) {
                    stateView.setVisibility(View.GONE);
                    ll_nav.setVisibility(View.GONE);
                    ll_navHeader_container.setVisibility(View.VISIBLE);
                } else {
                    stateView.setVisibility(View.VISIBLE);
                    ll_nav.setVisibility(View.VISIBLE);
                    ll_navHeader_container.setVisibility(View.GONE);
                }
            }
        });
        superSwipeRefreshLayoutUtils.init(mAct, superSwipeRefreshLayout, this);

        // Same value as the banner height in init; it is the scroll distance over which the nav
        // bar fades in.
        int mSuspensionHeight = (int) (screenWidth / 1.7);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(mContext);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //当前页面可见item项的首项。从0开始
                View headerView1 = view.getChildAt(0);
                // getChildAt uses indexes among the visible rows, so child 0 is the first header
                // only while firstVisibleItem is 0; the firstVisibleItem check below relies on
                // this.
                View headerView2 = view.getChildAt(1);
                // fade the navigation bar in while the first header scrolls out
                if (headerView1 != null && headerView1.getTop() < 0) {
                    // Example with a 1080 px screen, a 72 px status bar and density 3:
                    // mSuspensionHeight is 635, 44 dp is 132 px, so the limit is -635 + 72 + 132 =
                    // -431. A header top from -431 up to just below 0 takes this fading branch; a
                    // higher scroll takes the solid branch.
                    if (-mSuspensionHeight + statusBarHeight + NumberUtil.dip2px(mContext, 44) <= headerView1.getTop() && (firstVisibleItem == 0 || (firstVisibleItem == 1 && headerView2 != null))) {
                        // Share of the banner scrolled away; e.g. a top of -300 gives 300 / 635 =
                        // 0.472 and an alpha of 120.
                        float percent = Float.valueOf(Math.abs(headerView1.getTop())) / Float.valueOf(mSuspensionHeight);
                        int alpha = (int) (255 * percent);
                        stateView.setBackgroundColor(Color.parseColor("#88000000"));
                        ll_nav.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                        iv_organ.setImageResource(R.mipmap.organ);
                        tv_organName.setTextColor(Color.parseColor("#ffffff"));
                        iv_arrow_d.setImageResource(R.mipmap.arrow_d1);
                    } else {
                        stateView.setBackgroundColor(Color.parseColor("#000000"));
                        ll_nav.setBackgroundColor(Color.parseColor("#f9f9f9"));
                        iv_organ.setImageResource(R.mipmap.organ2);
                        tv_organName.setTextColor(Color.parseColor("#000000"));
                        iv_arrow_d.setImageResource(R.mipmap.arrow_d2);
                    }
                } else {
                    // The first header is not scrolled up, so the nav bar is left transparent with
                    // light icons and text.
                    stateView.setBackgroundColor(Color.parseColor("#88000000"));
                    ll_nav.setBackgroundColor(Color.parseColor("#00f9f9f9"));
                    iv_organ.setImageResource(R.mipmap.organ);
                    tv_organName.setTextColor(Color.parseColor("#ffffff"));
                    iv_arrow_d.setImageResource(R.mipmap.arrow_d1);
                }

                // pin the tab bar below the navigation bar once the second header reaches it
                if (headerView2 != null) {
                    // Pins the tab bar once the second header's top reaches the status-bar height
                    // plus 44 dp, e.g. 72 + 132 = 204 px with the numbers above.
                    if (statusBarHeight + NumberUtil.dip2px(mContext, 44) >= headerView2.getTop()) {
                        // isTabLayoutFixed keeps the view from being moved again on every scroll
                        // event. A View can have only one parent, so it must be removed from one
                        // container before it is added to the other.
                        if (!isTabLayoutFixed) {
                            isTabLayoutFixed = true;
                            fl_footerTabLayout.removeView(tabLayoutView);
                            ll_tab_layout_container.setBackgroundColor(Color.parseColor("#f9f9f9"));
                            tabLayout.setBackgroundColor(Color.parseColor("#f9f9f9"));
                            ll_fixedTabLayout.addView(tabLayoutView);
                        }
                    } else {
                        if (isTabLayoutFixed) {
                            isTabLayoutFixed = false;
                            // Clearing the fixed container detaches tabLayoutView so it can be
                            // added back to the footer.
                            ll_fixedTabLayout.removeAllViews();
                            ll_tab_layout_container.setBackgroundColor(Color.parseColor("#ffffff"));
                            tabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                            fl_footerTabLayout.addView(tabLayoutView);
                        }
                    }
                }
            }

        });
    }

    @SuppressLint("SetTextI18n")
    public void prepareLoadData() {

        initFragmentList();                   //1.首先初始化Fragment集合，即，创建每个Tab对应显示的视图

        pagerAdapter = new PagerAdapter(childFragmentManager); //2.初始化聚合模块
        pager.seCanScroll(true);
        pager.setAdapter(pagerAdapter);     //3.设置视图层的适配器，即产生联系
        // Keeps every article page alive; e.g. 4 articles give a limit of 4. With no articles the
        // limit is 0, which ViewPager raises to its default of 1.
        pager.setOffscreenPageLimit(mFragmentList.size());

        tabLayout.setupWithViewPager(pager);                   //4.设置TabLayout属性配置中切换的UI界面的控制
        tabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // The cast holds because initFragmentList fills mFragmentList only with
                // ArticleFragment instances.
                currentPosition = tab.getPosition();
                ((ArticleFragment) mFragmentList.get(currentPosition)).resetViewViewPagerHeight();
                Log.e("TAG", "tab position:" + currentPosition);
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
        // Must follow setupWithViewPager, since reflex adjusts the tab views that call creates.
        reflex();
    }

    /**
     * Fetches home-page info for the current user and company, then fills the header views; the
     * request object is created on the first call and reused after.
     */
    private void loadData() {
        if (getHomePageInfoRequest == null) {
            getHomePageInfoRequest = new JsonRequest(mAct, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {

                @Override
                public void onTimeout() {
                    // On timeout the banner is still started, with no images; the other sections
                    // are reset to their empty state only when there is no service URL.
                    initBanner(null, 2);

                    if (StringUtil.isEmpty(userInfoSave.serviceUrl)) {
                        initFunction(null);
                        initHelper(null);
                        prepareLoadData();
                    }
                }

                @Override
                public void onSuccess(List<Map<String, Object>> obj) {
                    // The response list holds the JSON of the page info under "PV" in entry 0 and
                    // a note string under "PV" in entry 1, so at least two entries are needed.
                    HomePageInfo homePageInfo = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<HomePageInfo>() {
                    });
                    String note = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {
                    });
                    // A null parse result shows the note as an error and leaves the views
                    // unchanged.
                    if (homePageInfo != null) {
                        userInfoSave.homePageInfo = homePageInfo;

                        // Each index block is routed by its type string: "0" feeds the banner, "1"
                        // the function menu, "2" the helpers and "3" the article tabs; other types
                        // are skipped.
                        for (APPIndex appIndex : homePageInfo.getAPPIndex_List()) {
                            if ("0".equals(appIndex.getType())) {
                                initBanner(appIndex.getAPPIndexLink_List(), 2);
                                continue;
                            }
                            if ("1".equals(appIndex.getType())) {
                                userInfoSave.homePageInfo.setMain_List(appIndex.getAPPIndexLink_List());

                                initFunction(appIndex.getAPPIndexLink_List());
                                continue;
                            }
                            if ("2".equals(appIndex.getType())) {
                                userInfoSave.homePageInfo.setHelper_List(appIndex.getAPPIndexLink_List());

                                initHelper(appIndex.getAPPIndexLink_List());
                                continue;
                            }
                            if ("3".equals(appIndex.getType())) {
                                userInfoSave.homePageInfo.setArticle_List(appIndex.getAPPIndexLink_List());
                            }
                        }
                        // Runs after the loop, so the article list set for type "3" is in place
                        // when initFragmentList reads it.
                        prepareLoadData();
                    } else {
                        toastError(note);
                    }
                }
            });
        }
        getHomePageInfoRequest.closeLoading();
        // companyId goes through StringUtil.toString so a missing ID can still be sent with the
        // request.
        getHomePageInfoRequest
                .request("OnLineServiceMS_BLL.APPAPIBLL.GetHomePageInfo",
                        "louyTemplateCode", TypeContainer.LayoutUI.OldUI.getCode(),
                        "userId", userInfoSave.user.getUserID(),
                        "companyId", StringUtil.toString(userInfoSave.currentCompanyID),
                        "note", "");
    }

    /**
     * A non-empty list shows the total container and lets DecorateUtil add the entries into it;
     * null or empty hides all three containers. ll_function_container is hidden in both branches.
     */
    public void initFunction(List<HomePageModel> funInfos) {
        if (funInfos != null && funInfos.size() != 0) {
            ll_function_container.setVisibility(View.GONE);
            ll_function_total_container.setVisibility(View.VISIBLE);
            DecorateUtil.addFunctionInfo((BaseActivity) mAct, funInfos, ll_function_total_container);
        } else {
            ll_function_container.setVisibility(View.GONE);
            ll_function_child_container.setVisibility(View.GONE);
            ll_function_total_container.setVisibility(View.GONE);
        }
    }

    public void initHelper(List<HomePageModel> helperList) {

        // A non-empty list shows the title, pager and dots; null or empty hides them.
        // ll_helper_container is hidden in both branches.
        if (helperList != null && helperList.size() != 0) {
            tv_helperTitle.setVisibility(View.VISIBLE);
            ll_helper_container.setVisibility(View.GONE);
            checkInViewPager.setVisibility(View.VISIBLE);
            ll_checkInPointGroup.setVisibility(View.VISIBLE);
        } else {
            tv_helperTitle.setVisibility(View.GONE);
            ll_helper_container.setVisibility(View.GONE);
            checkInViewPager.setVisibility(View.GONE);
            ll_checkInPointGroup.setVisibility(View.GONE);
        }

        // Horizontal list of helper cards with spacer views at both ends, each card linking to its
        // entry's page.
        mHelperAdapter = new CustomRecyclerAdapter<HomePageModel>(mAct, R.layout.ad_index_helper, helperList) {

            @Override
            public void getNewView(CustomViewHolderHelper holder) {
            }

            @Override
            protected void displayContents(CustomViewHolderHelper holder, int position, HomePageModel item) {
                holder.setVisible(R.id.leftView, position == 0);
                holder.setVisible(R.id.rightView, position == mHelperAdapter.getItemCount() - 1);
                if (StringUtil.isNotEmpty(item.getDisplayLinkName())) {
                    holder.setText(R.id.helperName, item.getDisplayLinkName());
                }
                // With more than two items each card is narrower so the next one shows; e.g. 1080
                // px at density 3: (1080 - 153) / 2 = 463 px, minus 30 gives 433 px.
                if (mHelperAdapter.getItemCount() > 2) {
                    holder.getView(R.id.rootView).getLayoutParams().width = (screenWidth - NumberUtil.dip2px(mAct, 51)) / 2 - NumberUtil.dip2px(mAct, 10);
                } else {
                    holder.getView(R.id.rootView).getLayoutParams().width = (screenWidth - NumberUtil.dip2px(mAct, 51)) / 2;
                }
                holder.getView(R.id.rootView).requestLayout();
                if (position == 0) {
                    // Local placeholders, pic01 for the first card and pic02 for the rest, are
                    // replaced when an entry has a picture URL.
                    holder.setImageResource(R.id.helperPic, R.mipmap.pic01);
                } else {
                    holder.setImageResource(R.id.helperPic, R.mipmap.pic02);
                }
                if (StringUtil.isNotEmpty(item.getPictureUrl())) {
                    ImageUtil.simpleLoadImage(mContext, StringUtil.toString(item.getPictureUrl()), (ImageView) holder.getView(R.id.helperPic),
                            ImageUtil.ImageType.ImageTypeNormal);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, item, false);
                    }
                });
            }
        };

        helperRv.setLayoutManager(new LinearLayoutManager(mAct, LinearLayoutManager.HORIZONTAL, false));
        helperRv.setAdapter(mHelperAdapter);

        // group the helper entries into pages of two
        List<Map<String, HomePageModel>> checkInInfoList = new ArrayList<>();
        // Pairs the entries into pages; e.g. 5 entries give pages {0,1}, {2,3} and {4}, and the
        // last page has only homePageModel1.
        if (helperList != null) {
            for (int i = 0; i < helperList.size(); ) {
                Map<String, HomePageModel> checkInInfoMap = new HashMap<>();
                checkInInfoMap.put("homePageModel1", helperList.get(i));
                if (i < helperList.size() - 1) {
                    checkInInfoMap.put("homePageModel2", helperList.get(i + 1));
                }
                checkInInfoList.add(checkInInfoMap);
                i = i + 2;
            }
        }
        // Dots show, and the pager scrolls, only when there is more than one page.
        ll_checkInPointGroup.setVisibility(checkInInfoList.size() > 1 ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams checkInViewPagerLayoutParams = (LinearLayout.LayoutParams) checkInViewPager.getLayoutParams();
        // Example at 1080 px and density 3: (1080 - 135) / 2 = 472 in integer division, / 2.1
        // gives 224, plus 45 gives 269 px.
        checkInViewPagerLayoutParams.height = (int) ((screenWidth - NumberUtil.dip2px(mAct, 45)) / 2 / 2.1) + NumberUtil.dip2px(mAct, 15);
        // A single page gets a 10 dp bottom margin.
        if (checkInInfoList.size() == 1) {
            checkInViewPagerLayoutParams.bottomMargin = NumberUtil.dip2px(mAct, 10);
        }
        checkInViewPager.setLayoutParams(checkInViewPagerLayoutParams);
        checkInViewPager.seCanScroll(checkInInfoList.size() > 1);
        // A new ViewPagerUtil is built for each call with the paired list; convert fills the two
        // slots of each page.
        viewPagerUtil = new ViewPagerUtil<Map<String, HomePageModel>>(mContext, checkInViewPager, ll_checkInPointGroup, R.layout.ad_index_helper2, checkInInfoList, false, false) {

            @Override
            protected void onPageViewClicked(View view, int position, Map<String, HomePageModel> item) {
            }

            @Override
            @SuppressLint("SetTextI18n")
            protected void convert(final View view, final int position, final Map<String, HomePageModel> item) {
                final HomePageModel homePageModel1 = item.get("homePageModel1");
                final HomePageModel homePageModel2 = item.get("homePageModel2");
                FrameLayout fl_helper1_container = view.findViewById(R.id.helper1_container);
                ImageView iv_helper1Pic = view.findViewById(R.id.helper1Pic);
                TextView tv_helper1Name = view.findViewById(R.id.helper1Name);
                FrameLayout fl_helper2_container = view.findViewById(R.id.helper2_container);
                ImageView iv_helper2Pic = view.findViewById(R.id.helper2Pic);
                TextView tv_helper2Name = view.findViewById(R.id.helper2Name);
                iv_helper1Pic.setImageResource(R.mipmap.pic01);
                iv_helper2Pic.setImageResource(R.mipmap.pic02);
                // INVISIBLE rather than GONE keeps the empty slot's space, so a lone first card
                // sits where it does on full pages.
                fl_helper2_container.setVisibility(homePageModel2 != null ? View.VISIBLE : View.INVISIBLE);
                if (StringUtil.isNotEmpty(homePageModel1.getPictureUrl())) {
                    ImageUtil.simpleLoadImage(mContext, StringUtil.toString(homePageModel1.getPictureUrl()), iv_helper1Pic, ImageUtil.ImageType.ImageTypeNormal);
                }
                if (StringUtil.isNotEmpty(homePageModel1.getDisplayLinkName())) {
                    tv_helper1Name.setText(homePageModel1.getDisplayLinkName());
                }
                if (homePageModel2 != null) {
                    if (StringUtil.isNotEmpty(homePageModel2.getPictureUrl())) {
                        ImageUtil.simpleLoadImage(mContext, StringUtil.toString(homePageModel2.getPictureUrl()), iv_helper2Pic, ImageUtil.ImageType.ImageTypeNormal);
                    }
                    if (StringUtil.isNotEmpty(homePageModel2.getDisplayLinkName())) {
                        tv_helper2Name.setText(homePageModel2.getDisplayLinkName());
                    }
                }
                fl_helper1_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, homePageModel1, false);
                    }
                });
                fl_helper2_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, homePageModel2, false);
                    }
                });
            }

            @Override
            protected void onPageViewSelected(int position, Map<String, HomePageModel> item) {
            }
        };
    }

    /**
     * Copies the article list into titles, sets the no-data state, and creates one ArticleFragment
     * per article.
     */
    private void initFragmentList() {
        mFragmentList.clear();
        titles = new ArrayList<>();
        if (userInfoSave.homePageInfo != null && userInfoSave.homePageInfo.getArticle_List() != null) {
            titles.addAll(userInfoSave.homePageInfo.getArticle_List());
        }
        // With no articles the pager is collapsed to height 0, "more" is hidden while keeping its
        // space, and the no-data view shows.
        if (titles.size() == 0) {
            pager.getLayoutParams().height = 0;
            pager.requestLayout();
            tv_more.setVisibility(View.INVISIBLE);
            ll_noData_container.setVisibility(View.VISIBLE);
        } else {
            tv_more.setVisibility(View.VISIBLE);
            ll_noData_container.setVisibility(View.GONE);
        }
        for (int position = 0; position < titles.size(); position++) {
            articleFragment = new ArticleFragment();
            // Each fragment gets a reference back to this fragment and its index as the "position"
            // argument, matching its index in titles.
            articleFragment.tab1Activity = this;
            bundle = new Bundle();
            bundle.putInt("position", position);
            articleFragment.setArguments(bundle);
            mFragmentList.add(articleFragment);
        }
    }

    /**
     * Builds one map per ad with keys pic, type, adTitle and adUrl, applies the settings and
     * starts the banner; null ads give an empty image list with R.mipmap.banner as placeholder.
     */
    public void initBanner(List<HomePageModel> adInfos, int showTime) {
        images = new ArrayList<>();
        banner.setImageLoader(new SimpleImageLoder());
        if (adInfos != null) {
            for (HomePageModel ad : adInfos) {
                image = new HashMap<>();
                image.put("pic", StringUtil.toString(ad.getPictureUrl()));
                image.put("type", ImageUtil.ImageType.ImageTypeNormal);
                image.put("adTitle", StringUtil.toString(ad.getDisplayLinkName()));
                image.put("adUrl", ad.getLinkAddr());
                images.add(image);
            }
        }
        // showTime is in seconds: 2 gives a 2000 ms delay; zero or less keeps the banner's current
        // delay.
        if (showTime > 0) {
            banner.setDelayTime(showTime * 1000);
        }
        //设置banner样式
        banner.setBannerStyle(1);
        //设置banner占位图
        banner.setBannerDefaultImage(R.mipmap.banner);
        //设置图片集合
        banner.setImages(images);
        banner.setOnBannerListener(this);
        banner.setBannerAnimation(DefaultTransformer.class);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    @Override
    public void OnBannerClick(int position) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            banner.startAutoPlay();
            lazyLoad();
        } else {
            banner.stopAutoPlay();
        }
    }

    public void reflex() {
        // Posted so it runs after the tab bar has been laid out with its tabs.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的mTextView属性
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);

                        //测量mTextView的宽度，使tab与文字等宽
                        int width = mTextView.getWidth();
                        // A width of 0 means the text has not been laid out; measure(0, 0) uses
                        // UNSPECIFIED specs, which give the text's natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab左右间距
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Each tab becomes exactly as wide as its text, with no left margin and a
                        // 25 dp gap on the right.
                        params.width = width;
                        params.leftMargin = 0;
                        params.rightMargin = NumberUtil.dip2px(tabLayout.getContext(), 25);
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the config URL with a loading indicator; when it finishes and the template-change flag
     * is set, the flag is cleared and MainTabActivity rebuilds its view.
     */
    public void initPrepare() {
        LoadConfigUrlUtil.getInstance().loadConfigUrlByLoading(mAct, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
            @Override
            public void onFinish(VersionInfo version) {
                MainTabActivity mainTabActivity = (MainTabActivity) mAct;
                if (userInfoSave.loutTemplateChange) {
                    userInfoSave.loutTemplateChange = false;
                    mainTabActivity.resetView();
                }
            }

            @Override
            public void onTimeout() {
                // On timeout with still no service URL, every section is reset to its empty state;
                // prepareLoadData then shows the no-data view if no articles are stored.
                if (StringUtil.isEmpty(userInfoSave.serviceUrl)) {
                    initBanner(null, 2);
                    initFunction(null);
                    initHelper(null);
                    prepareLoadData();
                }
            }
        });
    }

    /**
     * Loads the config URL without the loading variant; a template change rebuilds
     * MainTabActivity, otherwise the home data is reloaded. A timeout does nothing here.
     */
    public void initPrepare2() {
        LoadConfigUrlUtil.getInstance().loadConfigUrl(mAct, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
            @Override
            public void onFinish(VersionInfo version) {
                MainTabActivity mainTabActivity = (MainTabActivity) mAct;
                if (userInfoSave.loutTemplateChange) {
                    userInfoSave.loutTemplateChange = false;
                    mainTabActivity.resetView();
                } else {
                    loadData();
                }
            }

            @Override
            public void onTimeout() {
            }
        });
    }

    /**
     * Fetches the company list, rebuilds companyInfoMapList, picks the current company and then
     * calls loadData; the request object is created once and reused.
     */
    public void initPrepareChild() {
        if (getCompanyInfoListRequest == null) {
            getCompanyInfoListRequest = new JsonRequest(mAct, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {

                @Override
                public void onTimeout() {
                    initBanner(null, 2);
                    if (StringUtil.isEmpty(userInfoSave.serviceUrl)) {
                        initFunction(null);
                        initHelper(null);
                        prepareLoadData();
                    }
                }

                @Override
                public void onSuccess(List<Map<String, Object>> obj) {
                    // The response holds the company list JSON under "PV" in entry 0 and a note
                    // under "PV" in entry 1; a null list shows the note as an error.
                    List<CompanyInfo> companyInfoList = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<List<CompanyInfo>>() {
                    });
                    String note = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {
                    });
                    if (companyInfoList != null) {
                        companyInfoMapList.clear();
                        for (CompanyInfo companyInfo : companyInfoList) {
                            companyInfoMap = new HashMap<>();
                            companyInfoMap.put("name", companyInfo.getCompanyName());
                            companyInfoMap.put("code", companyInfo.getCompanyID());
                            companyInfoMapList.add(companyInfoMap);
                        }
                        // The last company is reused only if its ID is in the new list; otherwise
                        // the first company replaces it. E.g. list [A, B] with last B keeps B,
                        // with last C picks A. An empty list selects nothing and skips loadData.
                        if (app.lastCompanyInfo != null && StringUtil.isNotEmpty(app.lastCompanyInfo.getCompanyName())) {
                            boolean hasValue = false;
                            for (CompanyInfo companyInfo : companyInfoList) {
                                // The comparison calls equals on each listed company's ID, so
                                // those IDs must not be null.
                                if (StringUtil.isNotEmpty(app.lastCompanyInfo.getCompanyID())
                                        && companyInfo.getCompanyID().equals(app.lastCompanyInfo.getCompanyID())) {
                                    hasValue = true;
                                    break;
                                }
                            }
                            if (hasValue) {
                                userInfoSave.currentCompanyID = app.lastCompanyInfo.getCompanyID();
                                tv_organName.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                tv_organNameHeader.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                loadData();
                            } else if (companyInfoList.size() > 0) {
                                app.lastCompanyInfo = companyInfoList.get(0);
                                userInfoSave.currentCompanyID = app.lastCompanyInfo.getCompanyID();
                                tv_organName.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                tv_organNameHeader.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                // The picked company is persisted through Hawk only when the
                                // isGranted flag is set; otherwise it lives only in
                                // app.lastCompanyInfo.
                                if (userInfoSave.getBoolean("isGranted")) {
                                    Hawk.put("lastCompanyInfo", app.lastCompanyInfo);
                                }
                                loadData();
                            }
                        } else if (companyInfoList.size() > 0) {
                            app.lastCompanyInfo = companyInfoList.get(0);
                            userInfoSave.currentCompanyID = app.lastCompanyInfo.getCompanyID();
                            tv_organName.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                            tv_organNameHeader.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                            if (userInfoSave.getBoolean("isGranted")) {
                                Hawk.put("lastCompanyInfo", app.lastCompanyInfo);
                            }
                            loadData();
                        }
                    } else {
                        toastError(note);
                    }
                }
            });
        }
        getCompanyInfoListRequest.closeLoading();
        getCompanyInfoListRequest
                .request("OnLineServiceMS_BLL.APPAPIBLL.GetCompanyInfoList",
                        "note", "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GDApplication.localBroadcastManager.unregisterReceiver(localReceiver);
    }

    /**
     * Serves pages from mFragmentList; getCount is its size, so getItem is called only for valid
     * positions and the first-entry fallback is not reached then.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position < mFragmentList.size()) {
                mCurrentFragment = mFragmentList.get(position);
            } else {
                mCurrentFragment = mFragmentList.get(0);
            }
            return mCurrentFragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();        //返回加载的item数
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come from the article entries, whose indexes match the fragments.
            return titles != null && titles.size() > 0 ? titles.get(position).getDisplayLinkName() : "";
        }
    }

    /**
     * Handles company-change broadcasts carrying a serializable "companyInfo" extra; null extras
     * and the already current company ID are ignored.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CompanyInfo companyInfo = (CompanyInfo) intent.getSerializableExtra("companyInfo");
            if (companyInfo != null && !companyInfo.getCompanyID().equals(userInfoSave.currentCompanyID)) {
                // A new company becomes the last company, is persisted only when isGranted is set,
                // becomes the current ID, updates both labels and reloads the home data.
                app.lastCompanyInfo = companyInfo;
                if (userInfoSave.getBoolean("isGranted")) {
                    Hawk.put("lastCompanyInfo", app.lastCompanyInfo);
                }
                userInfoSave.currentCompanyID = companyInfo.getCompanyID();
                tv_organName.setText(StringUtil.toString(companyInfo.getCompanyName()));
                tv_organNameHeader.setText(StringUtil.toString(companyInfo.getCompanyName()));
                loadData();
            }
        }
    }
}
