/*
 * Builds a scrolling home page inside a pager tab: a ListView whose two header views hold a
 * banner, a two-line marquee, a paged grid of shortcut icons and an article pager with its tab
 * strip. init inflates and wires the views, then loadData fetches the page description and sends
 * each section to initMarquee, initBanner or initHelper by its type code and the current layout
 * template, storing the article list in the shared userInfoSave. prepareLoadData must run after
 * that, because initFragmentList reads userInfoSave.homePageInfo to build one ArticleFragment per
 * article tab. Pull-to-refresh reloads the config, the company list or the page data, depending on
 * which of serviceUrl and currentCompanyID are set. A scroll listener moves the tab strip between
 * its header slot and a pinned container at the top.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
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
import com.selrovex.frame.banner.Banner;
import com.selrovex.frame.banner.listener.OnBannerListener;
import com.selrovex.frame.banner.loader.SimpleImageLoder;
import com.selrovex.frame.banner.transformer.DefaultTransformer;
import com.selrovex.frame.component.CustomCanScrollPager;
import com.selrovex.frame.component.OnWheelViewListener;
import com.selrovex.frame.component.SingleClickListener;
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
import com.selrovex.frame.util.marqueeview.MarqueeView;
import com.selrovex.frame.util.marqueeview.base.ItemViewDelegate;
import com.selrovex.frame.util.marqueeview.base.MultiItemTypeAdapter;
import com.selrovex.frame.util.marqueeview.base.ViewHolder;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.frame.util.xtablayout.XTabLayout;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.fragment.ArticleFragment;
import com.selrovex.jzrealestateregistrationapp.utils.CommonBusinessUtil;
import com.selrovex.jzrealestateregistrationapp.utils.SuperSwipeRefreshLayoutUtils;
import com.selrovex.jzrealestateregistrationapp.utils.ViewPagerUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds the layout a_tab22; the fields marked with Inject take their views from that layout, while
 * every other view comes from the header layouts inflated in initView.
 */
@Inject(value = R.layout.a_tab22)
public class Tab22Activity extends BaseFragment implements OnBannerListener, OnWheelViewListener {

    //设置适配器
    private WhawkScrollJsonAdapter mAdapter;

    /**
     * mContext is set in the Context overload of onAttach and mAct in the Activity overload; mAct
     * is later cast to BaseActivity and MainTabActivity, so the host has to be both for those
     * casts to succeed.
     */
    private Context mContext;
    private Activity mAct;

    @Inject(value = R.id.swipe_refresh)
    private SuperSwipeRefreshLayout superSwipeRefreshLayout;

    /**
     * Wires the pull listener and the refresh callbacks of this fragment onto
     * superSwipeRefreshLayout in initView.
     */
    private SuperSwipeRefreshLayoutUtils superSwipeRefreshLayoutUtils = new SuperSwipeRefreshLayoutUtils();

    @Inject(value = R.id.stateView)
    private View stateView;

    /**
     * tabLayoutView has exactly one parent at a time: fl_footerTabLayout while it scrolls with the
     * second header, or ll_fixedTabLayout while pinned; isTabLayoutFixed says which.
     */
    private View tabLayoutView;
    private FrameLayout fl_footerTabLayout;

    @Inject(value = R.id.list_view)
    private ListView listView;

    @Inject(value = R.id.fixedTabLayout)
    private LinearLayout ll_fixedTabLayout;

    private Banner banner;
    /**
     * Rebuilt on every initBanner call; image is a scratch map, replaced for each ad before it is
     * added to images.
     */
    private List<Map<String, Object>> images;
    private Map<String, Object> image;

    private LinearLayout ll_tab_layout_container;
    private XTabLayout tabLayout;
    public CustomCanScrollPager pager;
    private TextView tv_more;

    private MarqueeView marqueeView;

    private LinearLayout ll_checkIn_allTotal_container;
    private CustomCanScrollPager checkInViewPager;
    private LinearLayout ll_checkInPointGroup;

    private LinearLayout ll_noData_container;

    private FragmentManager childFragmentManager;
    /**
     * Copy of the article list; index i here matches fragment i in mFragmentList and tab i in
     * tabLayout, which getPageTitle relies on.
     */
    private List<HomePageModel> titles;

    private List<BaseFragment> mFragmentList = new ArrayList<>();
    private Fragment mCurrentFragment;

    private ArticleFragment articleFragment;
    private Bundle bundle;
    private PagerAdapter pagerAdapter;

    /**
     * Index of the selected article tab; the more button uses it to pick which article link to
     * open.
     */
    private int currentPosition;
    private boolean isTabLayoutFixed;

    /**
     * Set true when the home page request times out and false when it succeeds; lazyLoad uses it
     * to retry once the tab becomes visible again.
     */
    private boolean isLoadingFailed;

    private ViewPagerUtil viewPagerUtil;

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
    public void lazyLoad() {
        // Runs each time the tab becomes visible (setUserVisibleHint calls it), so the transparent
        // status bar is reapplied for this page.
        StatusBarUtil.setTransparentForImageViewInFragment(mAct, null);
        // Retries only after a failed load and only when a company is already chosen, because
        // loadData sends currentCompanyID as a request parameter.
        if (isLoadingFailed && StringUtil.isNotEmpty(userInfoSave.currentCompanyID)) {
            loadData();
        }
    }

    @Override
    protected void init() {
        // The article pages are nested fragments, so the pager adapter must use the child manager
        // of this fragment rather than the activity's.
        childFragmentManager = getChildFragmentManager();

        initView();
        // Sets the starting visibility from the template alone; initMarquee and initHelper later
        // hide the same views again when their data is empty.
        if (TypeContainer.LayoutUI.NewUI.getCode().equals(userInfoSave.loutTemplateCode)) {
            marqueeView.setVisibility(View.VISIBLE);
            ll_checkIn_allTotal_container.setVisibility(View.VISIBLE);
        } else {
            marqueeView.setVisibility(View.GONE);
            ll_checkIn_allTotal_container.setVisibility(View.GONE);
        }

        // The banner fills the width at a 1.7 ratio, for example 1080 px wide gives (int) 635.29 =
        // 635 px tall; initView uses the same formula for mSuspensionHeight.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = (int) (screenWidth / 1.7);
        banner.setLayoutParams(layoutParams);

        loadData();
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.more: {
                // Bounds check: a list of size 3 accepts positions 0 to 2, since 3 >= 2 + 1 but
                // not 3 >= 3 + 1.
                if (userInfoSave.homePageInfo.getArticle_List().size() >= currentPosition + 1) {
                    // The page address is docViewUrl with the article's link appended, handed to
                    // WebActivity through its static url field before the activity starts.
                    WebActivity.url = userInfoSave.docViewUrl + userInfoSave.homePageInfo.getArticle_List().get(currentPosition).getLinkAddr();
                    jump2Activity(WebActivity.class);
                }
            }
            break;
        }
    }

    @Override
    public void onDTListRefresh() {

        // The spinner is cleared at once; the methods below show their own progress while they
        // load.
        superSwipeRefreshLayout.setRefreshing(false);

        // With no service URL the config is reloaded first; with a URL but no company the company
        // list is fetched, and that picks a company before loading data; otherwise the config is
        // refreshed and then the data reloaded.
        if (StringUtil.isEmpty(userInfoSave.serviceUrl)) {
            initPrepare();
        } else {
            if (StringUtil.isEmpty(userInfoSave.currentCompanyID)) {
                initPrepareChild();
            } else {
                initPrepare2();
            }
        }
    }

    @Override
    public void onDTListLoadMore() {

        // Load-more is disabled in initView. This only clears the loading indicator after 500ms if
        // it is ever triggered.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                superSwipeRefreshLayout.setLoadMore(false);
            }
        }, 500);
    }

    private void initView() {

        // stateView gets exactly the status bar height and serves as a colored strip behind the
        // transparent status bar.
        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vParams.height = StatusBarUtil.getStatusBarHeight(mContext);//设置控件的高度
        stateView.setLayoutParams(vParams);

        // Inflated without a parent because addHeaderView below attaches them to the list.
        View headerView1 = LayoutInflater.from(mAct).inflate(R.layout.layout_tab22_header1, null, false);
        View headerView2 = LayoutInflater.from(mAct).inflate(R.layout.layout_tab22_header2, null, false);

        tabLayoutView = LayoutInflater.from(mAct).inflate(R.layout.layout_tab22_tablayout, null, false);

        banner = headerView1.findViewById(R.id.banner);

        marqueeView = headerView1.findViewById(R.id.marqueeView);

        ll_checkIn_allTotal_container = headerView1.findViewById(R.id.checkIn_allTotal_container);
        checkInViewPager = headerView1.findViewById(R.id.checkInViewPager);
        ll_checkInPointGroup = headerView1.findViewById(R.id.checkInPointGroup);

        fl_footerTabLayout = headerView2.findViewById(R.id.footerTabLayout);
        pager = headerView2.findViewById(R.id.pager);

        ll_noData_container = headerView2.findViewById(R.id.noData_container);

        ll_tab_layout_container = tabLayoutView.findViewById(R.id.tab_layout_container);
        tabLayout = tabLayoutView.findViewById(R.id.tab_layout);
        tv_more = tabLayoutView.findViewById(R.id.more);
        tv_more.setOnClickListener(this);

        // The tab strip starts inside the second header and moves to the pinned container only
        // after scrolling.
        fl_footerTabLayout.addView(tabLayoutView);

        // Header order matters: header1 is list position 0 and header2 position 1, which the
        // scroll listener relies on.
        listView.addHeaderView(headerView1);
        listView.addHeaderView(headerView2);

        // The list holds no data rows of its own here; convert only shows bottom_space on the last
        // row.
        mAdapter = new WhawkScrollJsonAdapter<Object>((BaseActivity) mAct, R.layout.ad_article) {

            @Override
            protected void convert(BaseAdapterHelper helper, Object item) {

                helper.setVisible(R.id.bottom_space, helper.getPosition() == (mAdapter.getCount() - 1));

            }
        };
        listView.setAdapter(mAdapter);
        // Push-to-load is turned off, so onDTListLoadMore only runs if something else triggers it.
        superSwipeRefreshLayout.setPushLoadEnable(false);
        superSwipeRefreshLayoutUtils.setOnPullRefreshingListener(new SuperSwipeRefreshLayoutUtils.OnPullRefreshingListener() {
            @Override
            public void onPullDistance(int distance) {

                // While the list is being pulled down the status bar strip is hidden; it returns
                // when the distance falls back to zero or below.
                if (distance > 0) {
                    stateView.setVisibility(View.GONE);
                } else {
                    stateView.setVisibility(View.VISIBLE);
                }

            }
        });
        superSwipeRefreshLayoutUtils.init(mAct, superSwipeRefreshLayout, this);

        // Same value as the banner height computed in init.
        int mSuspensionHeight = (int) (screenWidth / 1.7);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(mContext);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // getChildAt counts only attached children, so once header1 scrolls away, child 0
                // becomes header2 or a list row and the checks below apply to those views.
                View headerView1 = absListView.getChildAt(0);
                View headerView2 = absListView.getChildAt(1);

                if (headerView1 != null && headerView1.getTop() < 0) {

                    // Threshold example: screenWidth 1080, status bar 72 px and 44 dp at 3x = 132
                    // px gives -635 + 72 + 132 = -431, so the strip stays translucent while the
                    // first child's top is at -431 or lower down, and turns solid black once it
                    // scrolls above that.
                    if ((-mSuspensionHeight + statusBarHeight + NumberUtil.dip2px(mContext, 44)) <= headerView1.getTop()
                            && (firstVisibleItem == 0 || (firstVisibleItem == 1 && headerView2 != null))) {
                        stateView.setBackgroundColor(Color.parseColor("#88000000"));
                    } else {
                        stateView.setBackgroundColor(Color.parseColor("#000000"));
                    }

                } else {
                    // With the first child at or below the top of the list, or absent, the strip
                    // stays translucent.
                    stateView.setBackgroundColor(Color.parseColor("#88000000"));
                }

                if (headerView2 != null) {

                    // Pins the tab strip once header2's top reaches the bottom of the status bar
                    // plus 44 dp, for example 72 + 132 = 204 px, and unpins it when header2 moves
                    // back below that line.
                    if ((statusBarHeight + NumberUtil.dip2px(mContext, 44)) >= headerView2.getTop()) {
                        // isTabLayoutFixed records which parent currently holds tabLayoutView. It
                        // ensures the view is moved only once per crossing instead of on every
                        // scroll event.
                        if (!isTabLayoutFixed) {
                            isTabLayoutFixed = true;
                            // A view may have only one parent, so it is removed from the header
                            // slot before being added to the pinned container; adding it first
                            // would throw IllegalStateException.
                            fl_footerTabLayout.removeView(tabLayoutView);
                            ll_tab_layout_container.setBackgroundColor(Color.parseColor("#f9f9f9"));
                            tabLayout.setBackgroundColor(Color.parseColor("#f9f9f9"));
                            ll_fixedTabLayout.addView(tabLayoutView);
                        }
                    } else {
                        if (isTabLayoutFixed) {
                            isTabLayoutFixed = false;
                            // The pinned container holds only the tab strip, so clearing it is
                            // enough to release tabLayoutView before it is added back to the
                            // header.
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
    private void prepareLoadData() {

        // Must come first: the new adapter takes its count and titles from mFragmentList and
        // titles, which this call rebuilds.
        initFragmentList();
        pagerAdapter = new PagerAdapter(childFragmentManager);

        pager.seCanScroll(true);
        pager.setAdapter(pagerAdapter);

        // A limit equal to the tab count keeps every article page alive instead of recreating
        // pages as the user swipes.
        pager.setOffscreenPageLimit(mFragmentList.size());

        // Tab colors follow the same template test as the header sections: blue for the new
        // layout, red otherwise.
        if (TypeContainer.LayoutUI.NewUI.getCode().equals(userInfoSave.loutTemplateCode)) {
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#3683ff"));
            tabLayout.setTabTextColors(Color.parseColor("#333333"), Color.parseColor("#3683ff"));
        } else {
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#E8220E"));
            tabLayout.setTabTextColors(Color.parseColor("#333333"), Color.parseColor("#E8220E"));
        }

        // Creates one tab per adapter page, titled by getPageTitle.
        tabLayout.setupWithViewPager(pager);

        tabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {

                // Every entry in mFragmentList is an ArticleFragment, which makes this cast hold;
                // the selected page then has its resetViewViewPagerHeight called.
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

        /**
         * 通过反射拿到tabs的field
         * 获取tab的宽和可见文字的宽，
         * 计算间距
         * 设置宽
         */
        reflex();

    }

    /**
     * 请求首页信息
     * ======
     * 所需参数：
     * louyTemplateCode：模板code
     * userId：登录人ID
     * companyId：当前公司ID
     * note：备注
     */
    private void loadData() {

        // The response is a list whose entry 0 carries the page description JSON under "PV" and
        // entry 1 the note text under "PV"; the code reads both by index.
        JsonRequest jsonRequest = new JsonRequest(mAct, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> obj) {
                isLoadingFailed = false;
                HomePageInfo homePageInfo = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<HomePageInfo>() {
                });
                String note = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {
                });

                // A null page description means failure, and the server's note is shown as the
                // error text instead.
                if (homePageInfo != null) {
                    // Stored on the shared userInfoSave, where onSingleClick and initFragmentList
                    // read it later.
                    userInfoSave.homePageInfo = homePageInfo;

                    // Type codes pick the section: with the new template 100 is the marquee, 109
                    // the banner, 108 the icon grid and 107 the articles; otherwise only 207
                    // (banner) and 208 (articles) are used. A section missing from the response is
                    // not rebuilt, so its views keep their earlier content.
                    for (APPIndex appIndex : homePageInfo.getAPPIndex_List()) {

                        if (TypeContainer.LayoutUI.NewUI.getCode().equals(userInfoSave.loutTemplateCode)) {
                            if ("100".equals(appIndex.getType())) {
                                initMarquee(appIndex.getAPPIndexLink_List());
                            } else if ("109".equals(appIndex.getType())) {
                                // The second argument is seconds per slide, so 2 gives a 2000 ms
                                // delay in initBanner.
                                initBanner(appIndex.getAPPIndexLink_List(), 2);
                            } else if ("108".equals(appIndex.getType())) {
                                initHelper(appIndex.getAPPIndexLink_List());
                            } else if ("107".equals(appIndex.getType())) {
                                // Replaces the article list with the links of this section, which
                                // become the tab titles and pages in prepareLoadData.
                                userInfoSave.homePageInfo.setArticle_List(appIndex.getAPPIndexLink_List());
                            }
                        } else {
                            if ("207".equals(appIndex.getType())) {
                                initBanner(appIndex.getAPPIndexLink_List(), 2);
                            } else if ("208".equals(appIndex.getType())) {
                                userInfoSave.homePageInfo.setArticle_List(appIndex.getAPPIndexLink_List());
                            }
                        }

                    }

                    // Runs after all sections so that the article list set above is in place when
                    // the tabs are built.
                    prepareLoadData();
                } else {
                    toastError(note);
                }
            }

            @Override
            public void onTimeout() {
                isLoadingFailed = true;

                // Without a service URL there is nothing to fetch, so every section is built from
                // an empty list and the article area shows its no-data view.
                if (StringUtil.isEmpty(userInfoSave.serviceUrl)) {
                    initMarquee(new ArrayList<HomePageModel>());
                    initBanner(new ArrayList<HomePageModel>(), 2);
                    initHelper(new ArrayList<HomePageModel>());

                    prepareLoadData();
                }

            }
        });
        // The first argument names the remote method; the rest are key and value pairs, with the
        // company ID passed through StringUtil.toString.
        jsonRequest.request(
                "OnLineServiceMS_BLL.APPAPIBLL.GetHomePageInfo",
                "louyTemplateCode", userInfoSave.loutTemplateCode,
                "userId", userInfoSave.user.getUserID(),
                "companyId", StringUtil.toString(userInfoSave.currentCompanyID),
                "note", "");
    }

    /**
     * 初始化并启动跑马灯
     */
    private void initMarquee(List<HomePageModel> marqueeList) {

        // The marquee is hidden for a null or empty list; rows are still built below from whatever
        // the list holds.
        if (marqueeList != null && marqueeList.size() != 0) {
            marqueeView.setVisibility(View.VISIBLE);
        } else {
            marqueeView.setVisibility(View.GONE);
        }

        List<Map<String, HomePageModel>> marqueeInfoList = new ArrayList<>();
        if (marqueeList != null) {

            // Pairs two items per marquee row; for 5 items the rows are {0,1}, {2,3} and {4}, the
            // last one without homePageModel2.
            for (int i = 0; i < marqueeList.size(); i += 2) {
                Map<String, HomePageModel> marqueeInfoMap = new HashMap<>();
                marqueeInfoMap.put("homePageModel1", marqueeList.get(i));
                // i < size - 1 means item i + 1 exists; for size 5 and i = 4 the test 4 < 4 fails.
                if (i < (marqueeList.size() - 1)) {
                    marqueeInfoMap.put("homePageModel2", marqueeList.get(i + 1));
                }
                marqueeInfoList.add(marqueeInfoMap);
            }

        }

        // With no rows the marquee keeps its earlier adapter; it is already hidden above.
        if (marqueeInfoList.size() != 0) {
            MultiItemTypeAdapter<Map<String, HomePageModel>> multiItemTypeAdapter = new MultiItemTypeAdapter<>(mContext, marqueeInfoList);
            multiItemTypeAdapter.addItemViewDelegate(new MultiTextItemViewDelegate());
            multiItemTypeAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    Log.i(TAG, "onItemClick: position = " + position);
                }
            });
            marqueeView.setAdapter(multiItemTypeAdapter);
        }

    }

    /**
     * 初始化并轮播icon
     */
    private void initHelper(List<HomePageModel> helperList) {

        // Hides the whole block for a null or empty list; INVISIBLE on the pager and dots keeps
        // their space inside the hidden container.
        if (helperList != null && helperList.size() != 0) {
            ll_checkIn_allTotal_container.setVisibility(View.VISIBLE);
            checkInViewPager.setVisibility(View.VISIBLE);
            ll_checkInPointGroup.setVisibility(View.VISIBLE);
        } else {
            ll_checkIn_allTotal_container.setVisibility(View.GONE);
            checkInViewPager.setVisibility(View.INVISIBLE);
            ll_checkInPointGroup.setVisibility(View.INVISIBLE);
        }

        List<Map<String, HomePageModel>> checkInInfoList = new ArrayList<>();
        if (helperList != null) {

            // Three items per page; 7 items give pages {0,1,2}, {3,4,5} and {6}. The second test
            // (i + 1) < (size - 1) means i + 2 < size, so for 5 items the page at i = 3 holds
            // items 3 and 4 only.
            for (int i = 0; i < helperList.size(); i += 3) {
                Map<String, HomePageModel> checkInInfoMap = new HashMap<>();
                checkInInfoMap.put("homePageModel1", helperList.get(i));
                if (i < (helperList.size() - 1)) {
                    checkInInfoMap.put("homePageModel2", helperList.get(i + 1));
                }
                if ((i + 1) < (helperList.size() - 1)) {
                    checkInInfoMap.put("homePageModel3", helperList.get(i + 2));
                }
                checkInInfoList.add(checkInInfoMap);
            }

        }

        // Page indicator dots are shown only when there is more than one page. Scrolling is
        // likewise enabled only in that case, below.
        ll_checkInPointGroup.setVisibility(checkInInfoList.size() > 1 ? View.VISIBLE : View.GONE);

        LinearLayout.LayoutParams checkInViewPagerLayoutParams = (LinearLayout.LayoutParams) checkInViewPager.getLayoutParams();
        // Page height is one third of the width less 60 dp, divided by 1.62, plus 10 dp; at 3x on
        // a 1080 px screen that is (1080 - 180) / 3 = 300, 300 / 1.62 = 185.18 truncated to 185,
        // plus 30 = 215 px.
        checkInViewPagerLayoutParams.height = (int) (((screenWidth - NumberUtil.dip2px(mAct, 60)) / 3) / 1.62) + NumberUtil.dip2px(mAct, 10);
        // With exactly one page the dots row is gone, and a 10 dp bottom margin is set under the
        // pager instead.
        if (checkInInfoList.size() == 1) {
            checkInViewPagerLayoutParams.bottomMargin = NumberUtil.dip2px(mAct, 10);
        }
        checkInViewPager.setLayoutParams(checkInViewPagerLayoutParams);
        checkInViewPager.seCanScroll(checkInInfoList.size() > 1);

        // Each page is inflated from ad_tab22_checkin and filled by convert with up to three
        // shortcuts; the two false flags are passed through to ViewPagerUtil.
        viewPagerUtil = new ViewPagerUtil<Map<String, HomePageModel>>(mContext, checkInViewPager, ll_checkInPointGroup, R.layout.ad_tab22_checkin, checkInInfoList, false, false) {
            @Override
            @SuppressLint("SetTextI18n")
            protected void convert(View view, int index, Map<String, HomePageModel> item) {

                HomePageModel homePageModel1 = item.get("homePageModel1");
                HomePageModel homePageModel2 = item.get("homePageModel2");
                HomePageModel homePageModel3 = item.get("homePageModel3");

                RelativeLayout rl_checkIn1_container = view.findViewById(R.id.checkIn1_container);
                ImageView iv_checkIn1Pic = view.findViewById(R.id.checkIn1Pic);
                TextView tv_checkIn1Name = view.findViewById(R.id.checkIn1Name);
                TextView tv_checkIn1Remark = view.findViewById(R.id.checkIn1Remark);

                RelativeLayout rl_checkIn2_container = view.findViewById(R.id.checkIn2_container);
                ImageView iv_checkIn2Pic = view.findViewById(R.id.checkIn2Pic);
                TextView tv_checkIn2Name = view.findViewById(R.id.checkIn2Name);
                TextView tv_checkIn2Remark = view.findViewById(R.id.checkIn2Remark);

                RelativeLayout rl_checkIn3_container = view.findViewById(R.id.checkIn3_container);
                ImageView iv_checkIn3Pic = view.findViewById(R.id.checkIn3Pic);
                TextView tv_checkIn3Name = view.findViewById(R.id.checkIn3Name);
                TextView tv_checkIn3Remark = view.findViewById(R.id.checkIn3Remark);

                // Missing second or third items are INVISIBLE rather than GONE, so they keep their
                // space and the first item stays in the same spot.
                rl_checkIn2_container.setVisibility(homePageModel2 != null ? View.VISIBLE : View.INVISIBLE);
                rl_checkIn3_container.setVisibility(homePageModel3 != null ? View.VISIBLE : View.INVISIBLE);

                // Bundled icons are set first and replaced only when the item has a picture URL.
                iv_checkIn1Pic.setImageResource(R.mipmap.zn01);
                iv_checkIn2Pic.setImageResource(R.mipmap.zn02);
                iv_checkIn3Pic.setImageResource(R.mipmap.zn03);

                // homePageModel1 is always present, because every page map is created with it.
                if (StringUtil.isNotEmpty(homePageModel1.getPictureUrl())) {
                    ImageUtil.simpleLoadImage(mContext, StringUtil.toString(homePageModel1.getPictureUrl()), iv_checkIn1Pic, ImageUtil.ImageType.ImageTypeNormal);
                }

                if (StringUtil.isNotEmpty(homePageModel1.getDisplayLinkName())) {
                    tv_checkIn1Name.setText(homePageModel1.getDisplayLinkName());
                }

                if (StringUtil.isNotEmpty(homePageModel1.getDisplayLinkName())) {
                    tv_checkIn1Remark.setText(homePageModel1.getRemark());
                }

                if (homePageModel2 != null) {
                    if (StringUtil.isNotEmpty(homePageModel2.getPictureUrl())) {
                        ImageUtil.simpleLoadImage(mContext, StringUtil.toString(homePageModel2.getPictureUrl()), iv_checkIn2Pic, ImageUtil.ImageType.ImageTypeNormal);
                    }

                    if (StringUtil.isNotEmpty(homePageModel2.getDisplayLinkName())) {
                        tv_checkIn2Name.setText(homePageModel2.getDisplayLinkName());
                    }

                    if (StringUtil.isNotEmpty(homePageModel2.getDisplayLinkName())) {
                        tv_checkIn2Remark.setText(homePageModel2.getRemark());
                    }
                }

                if (homePageModel3 != null) {
                    if (StringUtil.isNotEmpty(homePageModel3.getPictureUrl())) {
                        ImageUtil.simpleLoadImage(mContext, StringUtil.toString(homePageModel3.getPictureUrl()), iv_checkIn3Pic, ImageUtil.ImageType.ImageTypeNormal);
                    }

                    if (StringUtil.isNotEmpty(homePageModel3.getDisplayLinkName())) {
                        tv_checkIn3Name.setText(homePageModel3.getDisplayLinkName());
                    }

                    if (StringUtil.isNotEmpty(homePageModel3.getDisplayLinkName())) {
                        tv_checkIn3Remark.setText(homePageModel3.getRemark());
                    }
                }

                // Each tap opens the web page of the item it shows through CommonBusinessUtil; the
                // containers of the second and third slots are invisible when their item is null.
                rl_checkIn1_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, homePageModel1, false);
                    }
                });

                rl_checkIn2_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, homePageModel2, false);
                    }
                });

                rl_checkIn3_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, homePageModel3, false);
                    }
                });

            }

            @Override
            protected void onPageViewSelected(int position, Map<String, HomePageModel> item) {

            }

            @Override
            protected void onPageViewClicked(View view, int index, Map<String, HomePageModel> item) {

            }
        };

    }

    /**
     * Reloads the config through loadConfigUrlByLoading; on finish it only reacts to a template
     * change, by clearing the flag and asking MainTabActivity to reset its views.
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

                // As in loadData, a timeout with no service URL leaves the page built from empty
                // sections.
                if (StringUtil.isEmpty(userInfoSave.serviceUrl)) {
                    initMarquee(new ArrayList<HomePageModel>());
                    initBanner(new ArrayList<HomePageModel>(), 2);
                    initHelper(new ArrayList<HomePageModel>());

                    prepareLoadData();
                }

            }
        });

    }

    /**
     * Same config reload but through loadConfigUrl; when the template is unchanged it reloads the
     * page data, and a timeout is ignored.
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
     * Fetches the companies of the user, settles currentCompanyID and then calls loadData; the
     * response has the same two-entry shape as in loadData.
     */
    public void initPrepareChild() {

        JsonRequest jsonRequest = new JsonRequest(mAct, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> obj) {
                List<CompanyInfo> companyInfoList = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<List<CompanyInfo>>() {
                });
                String note = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {
                });

                if (companyInfoList != null) {

                    //判断该集合中是否有该用户上次选择切换的公司信息
                    if (app.lastCompanyInfo != null && StringUtil.isNotEmpty(app.lastCompanyInfo.getCompanyName())) {
                        boolean hasValue = false;
                        for (CompanyInfo companyInfo : companyInfoList) {
                            // This inner check does not depend on companyInfo. When the last company
                            // has no ID, hasValue stays false and the first company is used.
                            if (StringUtil.isNotEmpty(app.lastCompanyInfo.getCompanyID())) {
                                if (companyInfo.getCompanyID().equals(app.lastCompanyInfo.getCompanyID())) {
                                    hasValue = true;
                                    break;
                                }
                            }
                        }
                        // A match keeps the remembered company, so only currentCompanyID needs
                        // setting before the reload.
                        if (hasValue) {
                            userInfoSave.currentCompanyID = app.lastCompanyInfo.getCompanyID();
                            loadData();
                        } else {
                            // An empty list leaves the company unset and loads nothing, with no
                            // message shown.
                            if (companyInfoList.size() > 0) {
                                //如果集合中没有上次选择的那个公司信息，则赋值上该用户所属的第一个公司为上次选择公司信息
                                app.lastCompanyInfo = companyInfoList.get(0);
                                userInfoSave.currentCompanyID = app.lastCompanyInfo.getCompanyID();

                                // The chosen company is saved with Hawk only when the stored flag
                                // "isGranted" is true; otherwise it lives only in memory on app.
                                if (userInfoSave.getBoolean("isGranted")) {
                                    Hawk.put("lastCompanyInfo", app.lastCompanyInfo);
                                }

                                loadData();
                            }
                        }
                    } else {
                        // With no remembered company, the first company of the list is chosen and
                        // saved the same way as above.
                        if (companyInfoList.size() > 0) {
                            //赋值上该用户所属的第一个公司为上次选择公司信息
                            app.lastCompanyInfo = companyInfoList.get(0);
                            userInfoSave.currentCompanyID = app.lastCompanyInfo.getCompanyID();

                            if (userInfoSave.getBoolean("isGranted")) {
                                Hawk.put("lastCompanyInfo", app.lastCompanyInfo);
                            }

                            loadData();
                        }
                    }

                } else {
                    toastError(note);
                }

            }

            @Override
            public void onTimeout() {

                if (StringUtil.isEmpty(userInfoSave.serviceUrl)) {
                    initMarquee(new ArrayList<HomePageModel>());
                    initBanner(new ArrayList<HomePageModel>(), 2);
                    initHelper(new ArrayList<HomePageModel>());

                    prepareLoadData();
                }

            }
        });
        // This request takes only the empty note parameter, so it can run before any company is
        // known.
        jsonRequest.request("OnLineServiceMS_BLL.APPAPIBLL.GetCompanyInfoList", "note", "");
    }

    //====================自定义方法====================================================================================

    private void initFragmentList() {

        // Cleared so that repeated loads replace the tabs instead of appending to them.
        mFragmentList.clear();

        titles = new ArrayList<>();

        if (userInfoSave.homePageInfo != null && userInfoSave.homePageInfo.getArticle_List() != null) {
            titles.addAll(userInfoSave.homePageInfo.getArticle_List());
        }

        // No articles: the pager collapses to zero height, the more button is hidden but keeps its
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

            // Each page gets a reference back to this fragment and its own tab index in its
            // arguments.
            articleFragment.tab22Activity = this;

            /**
             * 如果再要传入参数，使用bundle传输
             */
            bundle = new Bundle();
            bundle.putInt("position", position);
            articleFragment.setArguments(bundle);

            mFragmentList.add(articleFragment);
        }

    }

    /**
     * Turns each ad into a map with keys "pic", "type", "adTitle" and "adUrl" for the banner's
     * image loader; a null list gives an empty banner.
     */
    private void initBanner(List<HomePageModel> adInfos, int showTime) {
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

        // showTime is in seconds, for example 2 becomes 2000 ms; zero or less keeps the banner's
        // existing delay.
        if (showTime > 0) {
            banner.setDelayTime(showTime * 1000);
        }

        banner.setBannerStyle(1);
        banner.setBannerDefaultImage(R.mipmap.banner02);
        banner.setImages(images);
        banner.setOnBannerListener(this);
        banner.setBannerAnimation(DefaultTransformer.class);
        banner.start();
    }

    /**
     * Autoplay runs only while this tab is visible; becoming visible also calls lazyLoad for a
     * pending retry.
     */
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

    @Override
    public void OnBannerClick(int position) {

    }

    /**
     * 通过反射拿到tabs的field
     * 获取tab的宽和可见文字的宽，
     * 计算间距
     * 设置宽
     */
    public void reflex() {

        // Posted so the loop runs after the tab views are laid out and their text widths are
        // known.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到mTextView属性（用来拿到可见文字宽度）
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        // Padding is cleared, the width set to the text width and the right margin
                        // to 25 dp; a 120 px label at 3x gives a 120 px tab followed by a 75 px
                        // gap.
                        tabView.setPadding(0, 0, 0, 0);

                        int width = 0;
                        width = mTextView.getWidth();
                        // A width of zero means the text is not laid out yet; measure(0, 0) uses
                        // UNSPECIFIED in both directions and yields its natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab的宽
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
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
     * Serves the fragments prebuilt in mFragmentList instead of creating them in getItem; a
     * position past the end falls back to the first fragment.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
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
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles come from the article at the same index, so titles and mFragmentList must
            // hold the same number of entries.
            return (titles != null && titles.size() > 0) ? titles.get(position).getDisplayLinkName() : "";
        }

    }

    /**
     * The only delegate, and isForViewType always returns true, so every marquee row uses
     * ad_tab22_marquee and shows one or two items.
     */
    class MultiTextItemViewDelegate implements ItemViewDelegate<Map<String, HomePageModel>> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.ad_tab22_marquee;
        }

        @Override
        public boolean isForViewType(Map<String, HomePageModel> item, int position) {
            return true;
        }

        @Override
        public void convert(ViewHolder holder, final Map<String, HomePageModel> item, int position) {

            final HomePageModel homePageModel1 = item.get("homePageModel1");
            final HomePageModel homePageModel2 = item.get("homePageModel2");

            LinearLayout ll_info1_container = holder.getView(R.id.info1_container);
            TextView tv_remark1 = holder.getView(R.id.remark1);
            TextView tv_name1 = holder.getView(R.id.name1);

            LinearLayout ll_info2_container = holder.getView(R.id.info2_container);
            TextView tv_remark2 = holder.getView(R.id.remark2);
            TextView tv_name2 = holder.getView(R.id.name2);

            // A non-empty remark is shown at size 10 and cut to its first four characters, so
            // "ABCDEF" becomes "ABCD"; an empty remark gets size 2.
            tv_remark1.setTextSize(StringUtil.isNotEmpty(homePageModel1.getRemark()) ? 10.0f : 2.0f);
            if (homePageModel1.getRemark().length() > 4) {
                tv_remark1.setText(homePageModel1.getRemark().substring(0, 4));
            } else {
                tv_remark1.setText(StringUtil.toString(homePageModel1.getRemark()));
            }
            tv_name1.setText(StringUtil.toString(homePageModel1.getDisplayLinkName()));

            // The second slot is GONE on a row holding a single item, such as the last row of an
            // odd-sized list.
            ll_info2_container.setVisibility(homePageModel2 != null ? View.VISIBLE : View.GONE);
            if (homePageModel2 != null) {
                tv_remark2.setTextSize(StringUtil.isNotEmpty(homePageModel2.getRemark()) ? 10.0f : 2.0f);
                if (homePageModel2.getRemark().length() > 4) {
                    tv_remark2.setText(homePageModel2.getRemark().substring(0, 4));
                } else {
                    tv_remark2.setText(StringUtil.toString(homePageModel2.getRemark()));
                }
                tv_name2.setText(StringUtil.toString(homePageModel2.getDisplayLinkName()));
            }

            // Taps open the web page of the clicked item through CommonBusinessUtil with the flag
            // false.
            ll_info1_container.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, homePageModel1, false);
                }
            });

            ll_info2_container.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, homePageModel2, false);
                }
            });

        }

    }

}
