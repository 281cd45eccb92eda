/*
 * Runs a home-tab fragment that lets the user pick a company, fetches that company's home-page
 * configuration and fills a list header in one of two layouts, chosen by comparing
 * userInfoSave.loutTemplateCode with the NewUI code. init registers a local broadcast receiver and
 * builds the header in initView. It then sizes either the NewUI variant (tall top picture with the
 * business block overlapping it) or the split variant (rounded banner card). After that it calls
 * loadData directly, or first fetches companies through initPrepareChild, which fills
 * companyInfoMapList, picks a current company and then calls loadData. loadData's success callback
 * dispatches each APPIndex block by type code to one init* method that shows, hides or populates a
 * section container. userInfoSave.currentCompanyID, app.lastCompanyInfo and the three
 * organization-name labels are shared state, kept in step by the company picker, the receiver and
 * the company-list callback.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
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
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.application.GDApplication;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.utils.CommonBusinessUtil;
import com.selrovex.jzrealestateregistrationapp.utils.DecorateUtil;
import com.selrovex.jzrealestateregistrationapp.utils.OptionUtil;
import com.selrovex.jzrealestateregistrationapp.utils.SuperSwipeRefreshLayoutUtils;
import com.selrovex.jzrealestateregistrationapp.utils.ViewPagerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Inject(R.layout.a_tab11)
public class Tab11Activity extends BaseFragment implements
        OnBannerListener,
        OnWheelViewListener {

    /**
     * Organization icon on the floating top bar; onScroll swaps it between the organ and organ2
     * images together with the name color and arrow icon.
     */
    @Inject(R.id.organ)
    private ImageView iv_organ;
    /**
     * The only injected view marked click = true; onSingleClick handles it under R.id.nav by
     * opening the company picker, and pulls toggle its visibility.
     */
    @Inject(value = R.id.nav, click = true)
    private LinearLayout ll_nav;
    /**
     * Every path that changes the company writes the same name to this label and to
     * tv_organNameHeader and tv_organNameHeader111, so all three show one name.
     */
    @Inject(R.id.organName)
    public TextView tv_organName;
    /**
     * Spacer given the status bar height in initView; it is hidden while the list is pulled down
     * and recolored by onScroll.
     */
    @Inject(R.id.stateView)
    private View stateView;
    @Inject(R.id.myRootView)
    private RelativeLayout rl_myRootView;
    @Inject(R.id.arrow_d)
    private ImageView iv_arrow_d;
    /**
     * Swipe container whose refresh spinner onDTListRefresh stops at once; push-to-load is turned
     * off in initView.
     */
    @Inject(R.id.swipe_refresh)
    private SuperSwipeRefreshLayout superSwipeRefreshLayout;
    /**
     * Hosts the inflated header view; its scroll events drive the top bar's colors and alpha under
     * NewUI.
     */
    @Inject(R.id.list_view)
    private ListView listView;

    /**
     * Replaced by a new instance on every initCheckIn call, around the same pager and dot group.
     */
    private ViewPagerUtil viewPagerUtil;
    /**
     * Row adapter whose convert only toggles bottom_space, showing it on the last row alone.
     */
    private WhawkScrollJsonAdapter mAdapter;
    /**
     * Helper that turns pull distance into callbacks; it is configured and attached to the swipe
     * layout in initView.
     */
    private SuperSwipeRefreshLayoutUtils superSwipeRefreshLayoutUtils = new SuperSwipeRefreshLayoutUtils();
    /**
     * Registered in init and unregistered in onDestroy through the shared GDApplication manager.
     */
    private LocalReceiver localReceiver;
    private IntentFilter intentFilter;
    /**
     * Set in onAttach(Context) and read for status bar height, dp conversion and image loading.
     */
    private Context mContext;
    /**
     * Set in onAttach(Activity); it is cast to BaseActivity for the adapter and DecorateUtil and
     * to MainTabActivity in the config callbacks, so the host must be a MainTabActivity.
     */
    public Activity mAct;
    /**
     * Company picker entries, each map holding "name" and "code"; refilled by initPrepareChild,
     * and an empty list is treated like having no selected company, which triggers a new company
     * fetch.
     */
    public List<Map<String, Object>> companyInfoMapList = new ArrayList<>();

    // 头部布局
    private LinearLayout ll_navHeader_container;
    /**
     * Company name label inside the NewUI header's nav row, which is shown only while the list is
     * pulled down.
     */
    public TextView tv_organNameHeader;
    /**
     * NewUI top picture, screenWidth / 1.56 px tall; it shows banner01 until a type 101 block
     * supplies a picture URL.
     */
    public ImageView iv_topPic;
    /**
     * Split-layout banner; init sizes it, initBanner fills it, and setUserVisibleHint starts or
     * stops its autoplay.
     */
    private Banner banner;
    /**
     * Kept in a field so the pull listener can switch the split-layout business block's top margin
     * between 0 and 64dp; it is assigned only in init's non-NewUI branch.
     */
    private LinearLayout.LayoutParams myBusinessLayoutParams111;
    /**
     * Root of the NewUI header. Most of the sections below have an outer allTotal wrapper, a total
     * container that DecorateUtil fills, and a plain container that the init methods never make
     * visible.
     */
    private FrameLayout fl_tab11_container;
    private FrameLayout fl_myBusiness_allTotal_container;
    private LinearLayout ll_myBusiness_total_container;
    private LinearLayout ll_myBusiness_container;
    private LinearLayout ll_estateCertify_allTotal_container;
    private LinearLayout ll_estateCertify_total_container;
    private LinearLayout ll_estateCertify_container;
    private LinearLayout ll_checkIn_allTotal_container;
    /**
     * Paged check-in row; initCheckIn sets its height and whether it can be swiped, based on the
     * page count.
     */
    private CustomCanScrollPager checkInViewPager;
    private LinearLayout ll_checkInPointGroup;
    private LinearLayout ll_checkInSearch_allTotal_container;
    private LinearLayout ll_checkInSearch_total_container;
    private LinearLayout ll_checkInSearch_container;
    private LinearLayout ll_moreService_allTotal_container;
    private LinearLayout ll_moreService_total_container;
    private LinearLayout ll_moreService_container;

    // 头部布局(分割样式)
    private LinearLayout ll_tab111_container;
    /**
     * Nav row of the split header; it is made visible only while the list is pulled down.
     */
    private LinearLayout ll_navHeader_container111;
    public TextView tv_organNameHeader111;
    /**
     * Split-layout business block whose top margin myBusinessLayoutParams111 controls.
     */
    private LinearLayout ll_myBusiness_total_container111;
    /**
     * Split-layout sections fed by type codes 203 to 206; each outer and total pair is shown or
     * hidden together by its init method.
     */
    private LinearLayout ll_myCheckIn_allTotal_container;
    private LinearLayout ll_myCheckIn_total_container;
    private LinearLayout ll_mySearch_allTotal_container;
    private LinearLayout ll_mySearch_total_container;
    private LinearLayout ll_otherService_allTotal_container;
    private LinearLayout ll_otherService_total_container;
    private LinearLayout ll_checkInGuide_allTotal_container;
    private LinearLayout ll_checkInGuide_total_container;

    /**
     * Both onAttach overloads are overridden: this one stores the Context and the Activity
     * overload stores mAct.
     */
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

    /**
     * Taps other than the nav bar first check that configuration is ready: with no service URL the
     * config is loaded, and with no company or an empty company list the list is fetched, and the
     * tap ends there in both cases. The nav tap skips this guard.
     */
    @Override
    public void onSingleClick(View v) {
        // 若是服务地址为空，则加载服务配置
        if (v.getId() != R.id.nav) {
            if (StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl)) {
                initPrepare();
                return;
            }else if(StringUtil.isEmpty(userInfoSave.currentCompanyID) || companyInfoMapList.size() == 0){
                initPrepareChild();
                return;
            }
        }

        switch (v.getId()) {
            case R.id.nav:// 选择公司
                // With an empty company list the nav tap does nothing, because the picker would
                // have no entries.
                if(companyInfoMapList.size() != 0){
                    OptionUtil.getInstance().initData();
                    OptionUtil.getInstance().putAllData(companyInfoMapList);
                    // The selection callback stores value as the current company ID, shows key on
                    // the three labels and reloads the home page; unlike LocalReceiver it does not
                    // change app.lastCompanyInfo or write to Hawk.
                    OptionUtil.getInstance().showPopWin(mAct, "单位选择", "", new OptionUtil.OnOptionItemClickListener() {
                        @Override
                        public void onClickOptionItem(Map<String, Object> option, String key, String value) {
                            userInfoSave.currentCompanyID = value;// 将ID存到工具类
                            tv_organName.setText(StringUtil.toString(key));
                            tv_organNameHeader.setText(StringUtil.toString(key));
                            tv_organNameHeader111.setText(StringUtil.toString(key));
                            loadData();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Pull-to-refresh stops the spinner right away and then picks a path. With no service URL,
     * initPrepare reloads config. With a company and a filled list, initPrepare2 reloads config
     * and, if the template is unchanged, calls loadData. Otherwise the company list is fetched,
     * and that ends in loadData when a company can be chosen.
     */
    @Override
    public void onDTListRefresh() {
        superSwipeRefreshLayout.setRefreshing(false);
        if(StringUtil.isEmpty(userInfoSave.serviceUrl)){
            initPrepare();
        }else if(!StringUtil.isEmpty(userInfoSave.currentCompanyID) && companyInfoMapList.size() != 0){
            initPrepare2();
        }else{
            initPrepareChild();
        }
    }

    /**
     * No data is fetched for load-more; the footer state is only cleared 500 ms later on the
     * thread that created the Handler.
     */
    @Override
    public void onDTListLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                superSwipeRefreshLayout.setLoadMore(false);
            }
        }, 500);
    }

    /**
     * Also called from setUserVisibleHint on every show. It reapplies the transparent status bar
     * and refetches companies only while none is selected or the list is empty, so later visits
     * with a company chosen send no request here.
     */
    @Override
    public void lazyLoad() {
        // 设置状态栏
        StatusBarUtil.setTransparentForImageViewInFragment(mAct, null);
        if(StringUtil.isEmpty(userInfoSave.currentCompanyID) || companyInfoMapList.size() == 0){
            initPrepareChild();
        }
    }

    /**
     * Order matters: the receiver is registered first, initView must run before the layout branch
     * because it assigns the header fields that branch resizes, and data loading comes last.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void init() {
        // 注册本地广播监听器
        intentFilter = new IntentFilter();
        intentFilter.addAction(GDApplication.LocalBroadcastActionTab11CompanyInfo);
        localReceiver = new LocalReceiver();
        // The shared manager is created here only if no earlier code has set it.
        if(GDApplication.localBroadcastManager == null){
            GDApplication.localBroadcastManager = LocalBroadcastManager.getInstance(mAct);
        }
        GDApplication.localBroadcastManager.registerReceiver(localReceiver, intentFilter);

        initView();

        // NewUI branch: only fl_tab11_container is shown. At screenWidth 1080 the top picture is
        // (int)(1080 / 1.56) = 692 px tall, and the business block's top margin is 692 minus 64dp
        // (192 px at density 3) = 500 px, so the block overlaps the last 64dp of the picture.
        if(TypeContainer.LayoutUI.NewUI.getCode().equals(userInfoSave.loutTemplateCode)){
            // 设置根布局背景
            rl_myRootView.setBackgroundColor(Color.parseColor("#f4f4f4"));
            // 设置各部位展示
            fl_tab11_container.setVisibility(View.VISIBLE);
            ll_tab111_container.setVisibility(View.GONE);
            // 设置顶部图片高度
            FrameLayout.LayoutParams topPicLayoutParams = (FrameLayout.LayoutParams) iv_topPic.getLayoutParams();
            topPicLayoutParams.height = (int) (screenWidth / 1.56);
            iv_topPic.setLayoutParams(topPicLayoutParams);
            // 设置我的业务顶部间距
            FrameLayout.LayoutParams myBusinessLayoutParams = (FrameLayout.LayoutParams) fl_myBusiness_allTotal_container.getLayoutParams();
            myBusinessLayoutParams.topMargin = (int) (screenWidth / 1.56) - NumberUtil.dip2px(mAct, 64);
            fl_myBusiness_allTotal_container.setLayoutParams(myBusinessLayoutParams);
        }else{
            // 设置根布局背景
            rl_myRootView.setBackgroundColor(Color.parseColor("#ffffff"));
            // 设置各部位展示
            fl_tab11_container.setVisibility(View.GONE);
            ll_tab111_container.setVisibility(View.VISIBLE);
            // 设置我的业务顶部间距
            myBusinessLayoutParams111 = (LinearLayout.LayoutParams) ll_myBusiness_total_container111.getLayoutParams();
            // The split layout starts the business block 64dp down; the params object is kept in
            // myBusinessLayoutParams111 so the pull listener can set it to 0 and back.
            myBusinessLayoutParams111.topMargin = NumberUtil.dip2px(mAct, 64);
            ll_myBusiness_total_container111.setLayoutParams(myBusinessLayoutParams111);
            // 修改banner宽高
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
            // Banner width is screenWidth minus 30dp and height is that width / 1.88. At 1080 px
            // and density 3 this gives 1080 - 90 = 990 px wide and (int)(990 / 1.88) = 526 px
            // tall.
            layoutParams.width = screenWidth - NumberUtil.dip2px(mAct, 30);
            layoutParams.height = (int) ((screenWidth - NumberUtil.dip2px(mAct, 30)) / 1.88);
            banner.setLayoutParams(layoutParams);
        }

        // The page is loaded directly only when a company ID is set and the picker list is filled;
        // otherwise initPrepareChild picks a company and calls loadData itself.
        if(!StringUtil.isEmpty(userInfoSave.currentCompanyID) && companyInfoMapList.size() != 0){
            loadData();
        }else{
            initPrepareChild();
        }
    }

    /**
     * Inflates one header that contains both layout variants, stores their views in fields and
     * adds the header to the list; it also wires pull handling and the scroll-driven top bar
     * styling.
     */
    private void initView() {
        View headerView = LayoutInflater.from(mAct).inflate(R.layout.layout_tab11_header, null, false);

        fl_tab11_container = headerView.findViewById(R.id.tab11_container);
        ll_navHeader_container = headerView.findViewById(R.id.navHeader_container);
        View stateViewHeader = headerView.findViewById(R.id.stateViewHeader);
        View stateViewHeader111 = headerView.findViewById(R.id.stateViewHeader111);
        // One params object is shared by all three status-bar spacers, so each is exactly the
        // status bar's height.
        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vParams.height = StatusBarUtil.getStatusBarHeight(mContext);
        stateView.setLayoutParams(vParams);
        stateViewHeader.setLayoutParams(vParams);
        stateViewHeader111.setLayoutParams(vParams);
        tv_organNameHeader = headerView.findViewById(R.id.organNameHeader);
        iv_topPic = headerView.findViewById(R.id.topPic);
        fl_myBusiness_allTotal_container = headerView.findViewById(R.id.myBusiness_allTotal_container);
        ll_myBusiness_total_container = headerView.findViewById(R.id.myBusiness_total_container);
        ll_myBusiness_container = headerView.findViewById(R.id.myBusiness_container);
        ll_estateCertify_allTotal_container = headerView.findViewById(R.id.estateCertify_allTotal_container);
        ll_estateCertify_total_container = headerView.findViewById(R.id.estateCertify_total_container);
        ll_estateCertify_container = headerView.findViewById(R.id.estateCertify_container);
        ll_checkIn_allTotal_container = headerView.findViewById(R.id.checkIn_allTotal_container);
        checkInViewPager = headerView.findViewById(R.id.checkInViewPager);
        ll_checkInPointGroup = headerView.findViewById(R.id.checkInPointGroup);
        ll_checkInSearch_allTotal_container = headerView.findViewById(R.id.checkInSearch_allTotal_container);
        ll_checkInSearch_total_container = headerView.findViewById(R.id.checkInSearch_total_container);
        ll_checkInSearch_container = headerView.findViewById(R.id.checkInSearch_container);
        ll_moreService_allTotal_container = headerView.findViewById(R.id.moreService_allTotal_container);
        ll_moreService_total_container = headerView.findViewById(R.id.moreService_total_container);
        ll_moreService_container = headerView.findViewById(R.id.moreService_container);

        ll_tab111_container = headerView.findViewById(R.id.tab111_container);
        ll_navHeader_container111 = headerView.findViewById(R.id.navHeader_container111);
        tv_organNameHeader111 = headerView.findViewById(R.id.organNameHeader111);
        ll_myBusiness_total_container111 = headerView.findViewById(R.id.myBusiness_total_container111);
        banner = headerView.findViewById(R.id.banner);
        ll_myCheckIn_allTotal_container = headerView.findViewById(R.id.myCheckIn_allTotal_container);
        ll_myCheckIn_total_container = headerView.findViewById(R.id.myCheckIn_total_container);
        ll_mySearch_allTotal_container = headerView.findViewById(R.id.mySearch_allTotal_container);
        ll_mySearch_total_container = headerView.findViewById(R.id.mySearch_total_container);
        ll_otherService_allTotal_container = headerView.findViewById(R.id.otherService_allTotal_container);
        ll_otherService_total_container = headerView.findViewById(R.id.otherService_total_container);
        ll_checkInGuide_allTotal_container = headerView.findViewById(R.id.checkInGuide_allTotal_container);
        ll_checkInGuide_total_container = headerView.findViewById(R.id.checkInGuide_total_container);

        // list
        listView.addHeaderView(headerView);
        // No rows are bound to article data; convert only shows bottom_space when the position
        // equals getCount() - 1.
        mAdapter = new WhawkScrollJsonAdapter<Object>((BaseActivity) mAct, R.layout.ad_article) {
            @Override
            protected void convert(BaseAdapterHelper helper, Object item) {
                helper.setVisible(R.id.bottom_space, helper.getPosition() == mAdapter.getCount() - 1);
            }
        };
        listView.setAdapter(mAdapter);

        // 上下拉刷新监听
        superSwipeRefreshLayout.setPushLoadEnable(false);
        // Any positive pull distance hides stateView and the floating nav bar and shows both
        // in-header nav rows; a distance of 0 or less reverses this.
        superSwipeRefreshLayoutUtils.setOnPullRefreshingListener(new SuperSwipeRefreshLayoutUtils.OnPullRefreshingListener() {
            @Override
            public void onPullDistance(int distance) {
                if(distance > 0){// 下拉了
                    // 切换状态栏开关
                    stateView.setVisibility(View.GONE);
                    ll_nav.setVisibility(View.GONE);
                    ll_navHeader_container.setVisibility(View.VISIBLE);
                    ll_navHeader_container111.setVisibility(View.VISIBLE);
                    // Only the split layout changes the margin, 0 while pulled and 64dp otherwise;
                    // myBusinessLayoutParams111 is non-null here only because init assigned it in
                    // the same non-NewUI case.
                    if(!TypeContainer.LayoutUI.NewUI.getCode().equals(userInfoSave.loutTemplateCode)){
                        // 设置我的业务顶部间距
                        myBusinessLayoutParams111.topMargin = 0;
                        ll_myBusiness_total_container111.setLayoutParams(myBusinessLayoutParams111);
                    }
                }else{// 未下拉
                    // 切换状态栏开关
                    stateView.setVisibility(View.VISIBLE);
                    ll_nav.setVisibility(View.VISIBLE);
                    ll_navHeader_container.setVisibility(View.GONE);
                    ll_navHeader_container111.setVisibility(View.GONE);
                    if(!TypeContainer.LayoutUI.NewUI.getCode().equals(userInfoSave.loutTemplateCode)){
                        // 设置我的业务顶部间距
                        myBusinessLayoutParams111.topMargin = NumberUtil.dip2px(mAct, 64);
                        ll_myBusiness_total_container111.setLayoutParams(myBusinessLayoutParams111);
                    }
                }
            }
        });
        // Called after the pull listener is set and push-to-load is disabled; this fragment is
        // passed as the target of the refresh callbacks it overrides.
        superSwipeRefreshLayoutUtils.init(mAct, superSwipeRefreshLayout, this);

        // 调整状态栏背景色，取决于列表滚动位置
        // firstVisibleItem是当界面可见区第一个List Item的序号；
        // visibleItemCount是当前可见的List Item的总数目；
        // totalItemCount是当前ListView中Item 的总数;第一个View就为0 而不是1.
        final int mSuspensionHeight = (int) (screenWidth / 1.56) - NumberUtil.dip2px(mAct, 64);
        final int statusBarHeight = StatusBarUtil.getStatusBarHeight(mContext);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 顶部渐变背景
                if(TypeContainer.LayoutUI.NewUI.getCode().equals(userInfoSave.loutTemplateCode)){
                    // Child 0 is the header only while firstVisibleItem is 0, which the inner
                    // condition checks before fading.
                    View header = view.getChildAt(0);
                    // A null header or a top at or below 0 means the header has not scrolled up,
                    // so the transparent style in the final branch is used.
                    if (header != null && header.getTop() < 0) {
                        // The fade holds while the top stays at or above -mSuspensionHeight +
                        // statusBarHeight + 44dp. For example, 500 px, 72 px and 132 px give -296,
                        // so tops from -1 to -296 fade; beyond that the bar turns solid.
                        if (((-mSuspensionHeight + statusBarHeight + NumberUtil.dip2px(mContext, 44)) <= header.getTop())
                                && (firstVisibleItem == 0)){
                            //按比例计算透明度
                            float rate = Float.valueOf(Math.abs(header.getTop())) / Float.valueOf(mSuspensionHeight);
                            int alpha = (int) (255 * rate);
                            stateView.setBackgroundColor(Color.parseColor("#88000000"));
                            ll_nav.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                            iv_organ.setImageResource(R.mipmap.organ);
                            tv_organName.setTextColor(Color.parseColor("#ffffff"));
                            iv_arrow_d.setImageResource(R.mipmap.arrow_d1);
                        }else {
                            // Past the threshold, or once the header is no longer the first row,
                            // the bar is opaque light gray with black text and the organ2 and
                            // arrow_d2 icons.
                            stateView.setBackgroundColor(Color.parseColor("#000000"));
                            ll_nav.setBackgroundColor(Color.parseColor("#f9f9f9"));
                            iv_organ.setImageResource(R.mipmap.organ2);
                            tv_organName.setTextColor(Color.parseColor("#000000"));
                            iv_arrow_d.setImageResource(R.mipmap.arrow_d2);
                        }
                    }else{
                        // Header not scrolled up: the bar background is fully transparent and the
                        // text white, with the organ and arrow_d1 icons.
                        stateView.setBackgroundColor(Color.parseColor("#88000000"));
                        ll_nav.setBackgroundColor(Color.parseColor("#00f9f9f9"));
                        iv_organ.setImageResource(R.mipmap.organ);
                        tv_organName.setTextColor(Color.parseColor("#ffffff"));
                        iv_arrow_d.setImageResource(R.mipmap.arrow_d1);
                    }
                }else {
                    // Split layout: fixed white bar with black text, matching its white root
                    // background.
                    stateView.setBackgroundColor(Color.parseColor("#000000"));
                    ll_nav.setBackgroundColor(Color.parseColor("#ffffff"));
                    iv_organ.setImageResource(R.mipmap.organ2);
                    tv_organName.setTextColor(Color.parseColor("#000000"));
                    iv_arrow_d.setImageResource(R.mipmap.arrow_d2);
                }
            }
        });
    }

    // -1-获取首页配置
    public JsonRequest getHomePageInfoRequest;//获取首页配置
    /**
     * Builds the request and its callback once and reuses them; each call sends GetHomePageInfo
     * again with the template code, user ID and current company ID, and the callback fills
     * whichever layout the template code selects at response time.
     */
    private void loadData() {
        if(getHomePageInfoRequest == null){
            getHomePageInfoRequest = new JsonRequest(mAct, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
                @Override
                public void onSuccess(List<Map<String, Object>> obj) {
                    // The response is read by position: item 0's "PV" is parsed as the
                    // HomePageInfo JSON, and item 1's "PV" is the note shown as an error when that
                    // parse yields null.
                    HomePageInfo homePageInfo = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<HomePageInfo>() {});
                    String note = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {});
                    if(homePageInfo != null){
                        userInfoSave.homePageInfo = homePageInfo;

                        // Each block is dispatched by its type code. The 1xx codes are acted on
                        // only under NewUI and the 2xx codes only in the split layout, and other
                        // codes are ignored. A section whose block is missing from the response
                        // keeps whatever state it had before.
                        for(APPIndex mAPPIndex : homePageInfo.getAPPIndex_List()){
                            if(TypeContainer.LayoutUI.NewUI.getCode().equals(userInfoSave.loutTemplateCode)){
                                if ("101".equals(mAPPIndex.getType())) {
                                    // The bundled image is set first and is replaced only when the
                                    // first link exists and has a non-empty picture URL.
                                    iv_topPic.setImageResource(R.mipmap.banner01);
                                    if (mAPPIndex.getAPPIndexLink_List().size() > 0 && StringUtil.isNotEmpty(mAPPIndex.getAPPIndexLink_List().get(0).getPictureUrl())) {
                                        ImageUtil.simpleLoadImage(mContext, StringUtil.toString(mAPPIndex.getAPPIndexLink_List().get(0).getPictureUrl()), iv_topPic, ImageUtil.ImageType.ImageTypeNormal);
                                    }
                                } else if ("102".equals(mAPPIndex.getType())) {
                                    initMyBusiness(mAPPIndex.getAPPIndexLink_List());
                                } else if ("103".equals(mAPPIndex.getType())) {
                                    initEstateCertify(mAPPIndex.getAPPIndexLink_List());
                                } else if ("104".equals(mAPPIndex.getType())) {
                                    initCheckIn(mAPPIndex.getAPPIndexLink_List());
                                } else if ("105".equals(mAPPIndex.getType())) {
                                    initCheckInSearch(mAPPIndex.getAPPIndexLink_List());
                                } else if ("106".equals(mAPPIndex.getType())) {
                                    initMoreService(mAPPIndex.getAPPIndexLink_List());
                                }
                            }else{
                                if ("201".equals(mAPPIndex.getType())) {
                                    // The 2 is in seconds; initBanner turns it into a 2000 ms
                                    // delay.
                                    initBanner(mAPPIndex.getAPPIndexLink_List(), 2);// banner 2秒切换
                                } else if ("202".equals(mAPPIndex.getType())) {
                                    initMyBusiness2(mAPPIndex.getAPPIndexLink_List());
                                } else if ("203".equals(mAPPIndex.getType())) {
                                    initMyCheckIn(mAPPIndex.getAPPIndexLink_List());
                                } else if ("204".equals(mAPPIndex.getType())) {
                                    initMySearch(mAPPIndex.getAPPIndexLink_List());
                                } else if ("205".equals(mAPPIndex.getType())) {
                                    initOtherService(mAPPIndex.getAPPIndexLink_List());
                                } else if ("206".equals(mAPPIndex.getType())) {
                                    initCheckInGuide(mAPPIndex.getAPPIndexLink_List());
                                }
                            }
                        }
                    }else{
                        toastError(note);
                    }
                }

                @Override
                public void onTimeout() {
                    if(StringUtil.isEmpty(userInfoSave.serviceUrl)){
                        // 服务地址为空时展示空布局
                        initMyBusiness(new ArrayList<HomePageModel>());
                        initEstateCertify(new ArrayList<HomePageModel>());
                        initCheckIn(new ArrayList<HomePageModel>());
                        initCheckInSearch(new ArrayList<HomePageModel>());
                        initMoreService(new ArrayList<HomePageModel>());
                    }
                }
            });
        }
        getHomePageInfoRequest.closeLoading();
        // Parameters are passed as alternating name and value strings after the method name; the
        // company ID goes through StringUtil.toString and note is sent empty.
        getHomePageInfoRequest.request("OnLineServiceMS_BLL.APPAPIBLL.GetHomePageInfo", "louyTemplateCode", userInfoSave.loutTemplateCode, "userId", userInfoSave.user.getUserID(), "companyId", StringUtil.toString(userInfoSave.currentCompanyID), "note", "");
    }

    /**
     * Turns each HomePageModel into a map with keys pic, type, adTitle and adUrl for the banner's
     * image loader. A null list gives an empty image list and banner03 as the default image. Only
     * a positive showTime overrides the delay, so 0 keeps the banner's own delay.
     */
    private void initBanner(List<HomePageModel> adInfos, int showTime) {
        List<Map<String, Object>> images = new ArrayList<>();
        Map<String, Object> image;
        this.banner.setImageLoader(new SimpleImageLoder());
        if(adInfos != null){
            for (HomePageModel ad : adInfos) {
                image = new HashMap<>();
                image.put("pic", StringUtil.toString(ad.getPictureUrl()));
                image.put("type", ImageUtil.ImageType.ImageTypeNormal);
                image.put("adTitle", StringUtil.toString(ad.getDisplayLinkName()));
                image.put("adUrl", ad.getLinkAddr());
                images.add(image);
            }
        }
        if(showTime > 0){
            // Seconds to milliseconds: 2 becomes 2000.
            this.banner.setDelayTime(showTime * 1000);
        }
        this.banner.setBannerStyle(7);
        this.banner.setBannerDefaultImage(R.mipmap.banner03);
        this.banner.setRadius(NumberUtil.dip2px(mAct, 10));
        this.banner.setImages(images);
        this.banner.setOnBannerListener(this);
        this.banner.setBannerAnimation(DefaultTransformer.class);
        this.banner.start();
    }

    /**
     * 监听UI是否可见
     * @param isVisibleToUser 是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // banner is assigned in initView, so it must have run before this is called. Each show
        // starts autoplay and calls lazyLoad, and each hide stops autoplay.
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
     * 我的业务
     * @param myBusiness 我的业务数据
     **/
    public void initMyBusiness(List<HomePageModel> myBusiness){
        // Null or empty input hides both containers. Otherwise the total container is shown and
        // DecorateUtil adds the items to it, and ll_myBusiness_container is set GONE in both
        // cases.
        if(myBusiness == null || myBusiness.size() == 0){
            ll_myBusiness_container.setVisibility(View.GONE);
            ll_myBusiness_total_container.setVisibility(View.GONE);
        }else{
            ll_myBusiness_container.setVisibility(View.GONE);
            ll_myBusiness_total_container.setVisibility(View.VISIBLE);
            DecorateUtil.addMyBusiness((BaseActivity) mAct, myBusiness, ll_myBusiness_total_container);
        }
    }

    /**
     * 我的业务(分割样式)
     * @param myBusiness 数据
     **/
    public void initMyBusiness2(List<HomePageModel> myBusiness){
        // Split-layout counterpart of initMyBusiness, for type 202; its only container is the one
        // whose top margin the pull listener adjusts.
        if(myBusiness == null || myBusiness.size() == 0){
            ll_myBusiness_total_container111.setVisibility(View.GONE);
        }else{
            ll_myBusiness_total_container111.setVisibility(View.VISIBLE);
            DecorateUtil.addMyBusiness((BaseActivity) mAct, myBusiness, ll_myBusiness_total_container111);
        }
    }

    /**
     * 登记不动产-不动产权证办理
     * @param estateCertify 不动产权证办理
     **/
    public void initEstateCertify(List<HomePageModel> estateCertify){
        // Empty input hides the outer and total containers and leaves the inner one INVISIBLE;
        // with data the outer and total are shown and the inner one is GONE, so the inner
        // container is never made visible here.
        if(estateCertify == null || estateCertify.size() == 0){
            ll_estateCertify_allTotal_container.setVisibility(View.GONE);
            ll_estateCertify_container.setVisibility(View.INVISIBLE);
            ll_estateCertify_total_container.setVisibility(View.GONE);
        }else{
            ll_estateCertify_allTotal_container.setVisibility(View.VISIBLE);
            ll_estateCertify_container.setVisibility(View.GONE);
            ll_estateCertify_total_container.setVisibility(View.VISIBLE);
            DecorateUtil.addEstateCertify((BaseActivity) mAct, estateCertify, ll_estateCertify_total_container);
        }
    }

    /**
     * 不动产登记
     * @param checkInInfo 不动产登记数据
     **/
    public void initCheckIn(List<HomePageModel> checkInInfo){
        // Groups items two per page for the swipeable check-in row; the visibility below depends
        // only on whether any items exist.
        List<Map<String, HomePageModel>> checkInInfoList = new ArrayList<>();
        if(checkInInfo == null || checkInInfo.size() == 0){
            ll_checkIn_allTotal_container.setVisibility(View.GONE);
            checkInViewPager.setVisibility(View.INVISIBLE);
            ll_checkInPointGroup.setVisibility(View.INVISIBLE);
        }else{
            ll_checkIn_allTotal_container.setVisibility(View.VISIBLE);
            checkInViewPager.setVisibility(View.VISIBLE);
            ll_checkInPointGroup.setVisibility(View.VISIBLE);
        }

        if(checkInInfo != null){
            // Stepping by 2 pairs the items into pages. Five items give pages {0,1}, {2,3} and
            // {4}; the last page has no homePageModel2 because i = 4 is not below size - 1 = 4.
            for (int i = 0; i < checkInInfo.size(); i+=2) {
                Map<String, HomePageModel> checkInInfoMap = new HashMap<>();
                checkInInfoMap.put("homePageModel1", checkInInfo.get(i));
                if(i < checkInInfo.size() - 1){
                    checkInInfoMap.put("homePageModel2", checkInInfo.get(i + 1));
                }
                checkInInfoList.add(checkInInfoMap);
            }
        }

        // 设置展示
        ll_checkInPointGroup.setVisibility(checkInInfoList.size() > 1 ? View.VISIBLE : View.GONE);
        // 重置ViewPager高度
        LinearLayout.LayoutParams checkInViewPagerLayoutParams = (LinearLayout.LayoutParams) checkInViewPager.getLayoutParams();
        // Page height is half of (screenWidth - 45dp), divided by 2.1, plus 10dp. At 1080 px and
        // density 3: (1080 - 135) / 2 = 472 by integer division, 472 / 2.1 truncates to 224, and
        // 224 + 30 = 254 px.
        checkInViewPagerLayoutParams.height = (int) (((screenWidth - NumberUtil.dip2px(mAct, 45)) / 2) / 2.1) + NumberUtil.dip2px(mAct, 10);
        // Only a single page sets the 10dp bottom margin; other page counts leave the current
        // margin as it is.
        if(checkInInfoList.size() == 1){
            checkInViewPagerLayoutParams.bottomMargin = NumberUtil.dip2px(mAct, 10);
        }
        checkInViewPager.setLayoutParams(checkInViewPagerLayoutParams);

        // Swiping is enabled only with two or more pages, matching the dot row, which the line
        // above shows only when there is more than one page.
        checkInViewPager.seCanScroll(checkInInfoList.size() > 1);
        // A new ViewPagerUtil is created on every call; its convert binds one pair page from
        // ad_tab11_checkin, and the page callbacks below do nothing.
        viewPagerUtil = new ViewPagerUtil<Map<String, HomePageModel>>(mContext, checkInViewPager, ll_checkInPointGroup, R.layout.ad_tab11_checkin, checkInInfoList, false, false) {

            @SuppressLint("SetTextI18n")
            @Override
            protected void convert(View view, int position, final Map<String, HomePageModel> item) {
                final HomePageModel homePageModel1 = item.get("homePageModel1");
                final HomePageModel homePageModel2 = item.get("homePageModel2");

                RelativeLayout rl_checkIn1_container = view.findViewById(R.id.checkIn1_container);
                ImageView iv_checkIn1Pic = view.findViewById(R.id.checkIn1Pic);
                TextView tv_checkIn1Name = view.findViewById(R.id.checkIn1Name);
                RelativeLayout rl_checkIn2_container = view.findViewById(R.id.checkIn2_container);
                ImageView iv_checkIn2Pic = view.findViewById(R.id.checkIn2Pic);
                TextView tv_checkIn2Name = view.findViewById(R.id.checkIn2Name);

                // 添加项
                iv_checkIn1Pic.setImageResource(R.mipmap.djsq);
                // Bundled icons are set first and are replaced only when a picture URL is present;
                // a name label keeps its current text when the display name is empty.
                iv_checkIn2Pic.setImageResource(R.mipmap.djyy);
                // On an odd last page the right slot is INVISIBLE rather than GONE, so it keeps
                // its space in the row.
                rl_checkIn2_container.setVisibility(homePageModel2 != null ? View.VISIBLE : View.INVISIBLE);
                if(StringUtil.isNotEmpty(homePageModel1.getPictureUrl())){
                    ImageUtil.simpleLoadImage(mContext, StringUtil.toString(homePageModel1.getPictureUrl()), iv_checkIn1Pic, ImageUtil.ImageType.ImageTypeNormal);
                }
                if(StringUtil.isNotEmpty(homePageModel1.getDisplayLinkName())){
                    tv_checkIn1Name.setText(homePageModel1.getDisplayLinkName());
                }
                if(homePageModel2 != null){
                    if(StringUtil.isNotEmpty(homePageModel2.getPictureUrl())){
                        ImageUtil.simpleLoadImage(mContext, StringUtil.toString(homePageModel2.getPictureUrl()), iv_checkIn2Pic, ImageUtil.ImageType.ImageTypeNormal);
                    }
                    if(StringUtil.isNotEmpty(homePageModel2.getDisplayLinkName())){
                        tv_checkIn2Name.setText(homePageModel2.getDisplayLinkName());
                    }
                }

                // 添加监听
                rl_checkIn1_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转网页或跳转原生
                        CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, homePageModel1, false);
                    }
                });

                rl_checkIn2_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转网页或跳转原生
                        CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, homePageModel2, false);
                    }
                });
            }

            @Override
            protected void onPageViewSelected(int position, Map<String, HomePageModel> item) {

            }

            @Override
            protected void onPageViewClicked(View view, int position, Map<String, HomePageModel> item) {

            }
        };
    }


    /**
     * 我的登记
     * @param myCheckIn 我的登记数据
     **/
    public void initMyCheckIn(List<HomePageModel> myCheckIn){
        // Split-layout section for type 203; empty input hides both containers, and data shows
        // them and has DecorateUtil add the items.
        if(myCheckIn == null || myCheckIn.size() == 0){
            ll_myCheckIn_allTotal_container.setVisibility(View.GONE);
            ll_myCheckIn_total_container.setVisibility(View.GONE);
        }else{
            ll_myCheckIn_allTotal_container.setVisibility(View.VISIBLE);
            ll_myCheckIn_total_container.setVisibility(View.VISIBLE);
            DecorateUtil.addMyCheckIn((BaseActivity) mAct, myCheckIn, ll_myCheckIn_total_container);
        }
    }

    /**
     * 登记查询
     * @param checkInSearch 登记查询
     **/
    public void initCheckInSearch(List<HomePageModel> checkInSearch){
        // Same three-container pattern as initEstateCertify: the inner container ends INVISIBLE
        // when empty and GONE when filled, while the total container receives the items.
        if(checkInSearch == null || checkInSearch.size() == 0){
            ll_checkInSearch_allTotal_container.setVisibility(View.GONE);
            ll_checkInSearch_container.setVisibility(View.INVISIBLE);
            ll_checkInSearch_total_container.setVisibility(View.GONE);
        }else{
            ll_checkInSearch_allTotal_container.setVisibility(View.VISIBLE);
            ll_checkInSearch_container.setVisibility(View.GONE);
            ll_checkInSearch_total_container.setVisibility(View.VISIBLE);
            DecorateUtil.addCheckInSearch((BaseActivity) mAct, checkInSearch, ll_checkInSearch_total_container);
        }
    }

    /**
     * 我的查询
     * @param mySearch 我的查询数据
     **/
    public void initMySearch(List<HomePageModel> mySearch){
        // Split-layout section for type 204, following the same show-and-fill rule as
        // initMyCheckIn.
        if(mySearch == null || mySearch.size() == 0){
            ll_mySearch_allTotal_container.setVisibility(View.GONE);
            ll_mySearch_total_container.setVisibility(View.GONE);
        }else{
            ll_mySearch_allTotal_container.setVisibility(View.VISIBLE);
            ll_mySearch_total_container.setVisibility(View.VISIBLE);
            DecorateUtil.addMySearch((BaseActivity) mAct, mySearch, ll_mySearch_total_container);
        }
    }

    /**
     * 更多服务
     * @param moreService 更多服务
     **/
    public void initMoreService(List<HomePageModel> moreService){
        // NewUI section for type 106; when data arrives, items go into the total container and the
        // inner one becomes GONE.
        if(moreService == null || moreService.size() == 0){
            ll_moreService_allTotal_container.setVisibility(View.GONE);
            ll_moreService_container.setVisibility(View.INVISIBLE);
            ll_moreService_total_container.setVisibility(View.GONE);
        }else{
            ll_moreService_allTotal_container.setVisibility(View.VISIBLE);
            ll_moreService_container.setVisibility(View.GONE);
            ll_moreService_total_container.setVisibility(View.VISIBLE);
            DecorateUtil.addMoreService((BaseActivity) mAct, moreService, ll_moreService_total_container);
        }
    }

    /**
     * 其他服务
     * @param otherService 其他服务
     **/
    public void initOtherService(List<HomePageModel> otherService){
        // Split-layout section for type 205; null or empty input collapses both containers.
        if(otherService == null || otherService.size() == 0){
            ll_otherService_allTotal_container.setVisibility(View.GONE);
            ll_otherService_total_container.setVisibility(View.GONE);
        }else{
            ll_otherService_allTotal_container.setVisibility(View.VISIBLE);
            ll_otherService_total_container.setVisibility(View.VISIBLE);
            DecorateUtil.addOtherService((BaseActivity) mAct, otherService, ll_otherService_total_container);
        }
    }

    /**
     * 登记指南
     * @param checkInGuide 登记指南
     **/
    public void initCheckInGuide(List<HomePageModel> checkInGuide){
        // Split-layout section for type 206; the outer and total containers are always toggled
        // together.
        if(checkInGuide == null || checkInGuide.size() == 0){
            ll_checkInGuide_allTotal_container.setVisibility(View.GONE);
            ll_checkInGuide_total_container.setVisibility(View.GONE);
        }else{
            ll_checkInGuide_allTotal_container.setVisibility(View.VISIBLE);
            ll_checkInGuide_total_container.setVisibility(View.VISIBLE);
            DecorateUtil.addCheckInGuide((BaseActivity) mAct, checkInGuide, ll_checkInGuide_total_container);
        }
    }

    /**
     * Loads the base config. On finish, a template change clears the flag and asks MainTabActivity
     * to rebuild; otherwise nothing happens here, so this path never calls loadData itself.
     */
    public void initPrepare() {// 加载基础配置
        LoadConfigUrlUtil.getInstance().loadConfigUrlByLoading(mAct, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
            @Override
            public void onFinish(VersionInfo version) {
                final MainTabActivity mainTabActivity = (MainTabActivity) mAct;
                // The flag is cleared before resetView, so each template change triggers one
                // rebuild.
                if(userInfoSave.loutTemplateChange){// 表明后台改版了，重置布局
                    userInfoSave.loutTemplateChange = false;
                    mainTabActivity.resetView();
                }
            }

            @Override
            public void onTimeout() {
                // Same empty-layout fallback as loadData's timeout, and only when the service URL
                // is still empty.
                if(StringUtil.isEmpty(userInfoSave.serviceUrl)){
                    // 服务地址为空时展示空布局
                    initMyBusiness(new ArrayList<HomePageModel>());
                    initEstateCertify(new ArrayList<HomePageModel>());
                    initCheckIn(new ArrayList<HomePageModel>());
                    initCheckInSearch(new ArrayList<HomePageModel>());
                    initMoreService(new ArrayList<HomePageModel>());
                }
            }
        });
    }

    /**
     * Used by pull-to-refresh once a company and list exist. A template change rebuilds the host;
     * otherwise loadData refreshes the page. Timeouts are ignored.
     */
    public void initPrepare2() {// 加载基础配置
        LoadConfigUrlUtil.getInstance().loadConfigUrl(mAct, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
            @Override
            public void onFinish(VersionInfo version) {
                MainTabActivity mainTabActivity = (MainTabActivity) mAct;
                if(userInfoSave.loutTemplateChange){// 表明后台改版了，重置布局
                    userInfoSave.loutTemplateChange = false;
                    mainTabActivity.resetView();
                }else{// 加载首页数据
                    loadData();
                }
            }

            @Override
            public void onTimeout() {

            }
        });
    }

    /**
     * Built once on the first initPrepareChild call and reused for later fetches.
     */
    public JsonRequest getCompanyInfoListRequest;
    /**
     * Holds only the map built last in the loop; each entry in companyInfoMapList is a separate
     * map.
     */
    public Map<String, Object> companyInfoMap;
    /**
     * Fetches companies and rebuilds the picker list, then picks the current company. The
     * remembered app.lastCompanyInfo is kept if its ID is still listed; otherwise the first
     * company is chosen and saved under "lastCompanyInfo" when isGranted is true. An empty list
     * selects nothing and loads no page.
     */
    public void initPrepareChild() {// 加载公司信息
        if(getCompanyInfoListRequest == null){
            getCompanyInfoListRequest = new JsonRequest(mAct, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onSuccess(List<Map<String, Object>> obj) {
                    List<CompanyInfo> companyInfoList = GsonUtil.jsonToObject(StringUtil.toString(obj.get(0).get("PV")), new TypeToken<List<CompanyInfo>>() {});
                    String note = GsonUtil.jsonToObject(StringUtil.toString(obj.get(1).get("PV")), new TypeToken<String>() {});
                    if(companyInfoList != null){
                        // Cleared first so that a repeat fetch replaces the entries instead of
                        // appending to them.
                        companyInfoMapList.clear();
                        for(CompanyInfo companyInfo : companyInfoList){
                            companyInfoMap = new HashMap<>();
                            companyInfoMap.put("name", companyInfo.getCompanyName());
                            companyInfoMap.put("code", companyInfo.getCompanyID());
                            companyInfoMapList.add(companyInfoMap);
                        }
                        // A remembered company counts only when it has a non-empty name; without
                        // one, the first listed company is used.
                        if(app.lastCompanyInfo != null && StringUtil.isNotEmpty(app.lastCompanyInfo.getCompanyName())){
                            boolean hasValue = false;
                            for(CompanyInfo companyInfo : companyInfoList){// 判断前一个单位是否还在单位列表中
                                // Matching is by ID only. A remembered ID "7" with listed IDs "3"
                                // and "7" is kept, and its stored name is shown even if the list
                                // has a different name for it.
                                if(StringUtil.isNotEmpty(app.lastCompanyInfo.getCompanyID()) && companyInfo.getCompanyID().equals(app.lastCompanyInfo.getCompanyID())){
                                    hasValue = true;
                                    break;
                                }
                            }
                            // Still valid: it is reused and loaded without writing to Hawk again.
                            if(hasValue){// 单位有效
                                userInfoSave.currentCompanyID = app.lastCompanyInfo.getCompanyID();
                                tv_organName.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                tv_organNameHeader.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                tv_organNameHeader111.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                loadData();
                            }else{// 单位无效
                                // No longer listed: the first company replaces it and is persisted
                                // when allowed; with an empty list no company is chosen and
                                // loadData is not called.
                                if(companyInfoList.size() > 0){
                                    app.lastCompanyInfo = companyInfoList.get(0);
                                    userInfoSave.currentCompanyID = app.lastCompanyInfo.getCompanyID();
                                    tv_organName.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                    tv_organNameHeader.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                    tv_organNameHeader111.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                    if(userInfoSave.getBoolean("isGranted")){
                                        Hawk.put("lastCompanyInfo", app.lastCompanyInfo);
                                    }
                                    loadData();
                                }
                            }
                        }else{
                            if(companyInfoList.size() > 0){
                                app.lastCompanyInfo = companyInfoList.get(0);
                                userInfoSave.currentCompanyID = app.lastCompanyInfo.getCompanyID();
                                tv_organName.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                tv_organNameHeader.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                tv_organNameHeader111.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                if(userInfoSave.getBoolean("isGranted")){
                                    Hawk.put("lastCompanyInfo", app.lastCompanyInfo);
                                }
                                loadData();
                            }
                        }
                    }else{
                        toastError(note);
                    }
                }

                @Override
                public void onTimeout() {
                    // Same empty-layout fallback as the other timeouts: only the five NewUI
                    // sections are collapsed, and only with no service URL.
                    if(StringUtil.isEmpty(userInfoSave.serviceUrl)){
                        // 服务地址为空时展示空布局
                        initMyBusiness(new ArrayList<HomePageModel>());
                        initEstateCertify(new ArrayList<HomePageModel>());
                        initCheckIn(new ArrayList<HomePageModel>());
                        initCheckInSearch(new ArrayList<HomePageModel>());
                        initMoreService(new ArrayList<HomePageModel>());
                    }
                }
            });
        }
        getCompanyInfoListRequest.closeLoading();
        // Only the empty note parameter is sent, so the request does not depend on the current
        // company.
        getCompanyInfoListRequest.request("OnLineServiceMS_BLL.APPAPIBLL.GetCompanyInfoList", "note", "");
    }

    /**
     * Handles the Tab11 company broadcast. A non-null company with a different ID becomes current,
     * is remembered on app and in Hawk when isGranted is set, updates all three labels and reloads
     * the page; a matching ID is ignored, so no request is sent.
     */
    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra must be a Serializable CompanyInfo under "companyInfo"; an object of
            // another type fails the cast.
            CompanyInfo companyInfo = (CompanyInfo) intent.getSerializableExtra("companyInfo");
            if(companyInfo != null && !companyInfo.getCompanyID().equals(userInfoSave.currentCompanyID)){
                app.lastCompanyInfo = companyInfo;
                if(userInfoSave.getBoolean("isGranted")){
                    Hawk.put("lastCompanyInfo", app.lastCompanyInfo);
                }
                userInfoSave.currentCompanyID = companyInfo.getCompanyID();
                tv_organName.setText(StringUtil.toString(companyInfo.getCompanyName()));
                tv_organNameHeader.setText(StringUtil.toString(companyInfo.getCompanyName()));
                tv_organNameHeader111.setText(StringUtil.toString(companyInfo.getCompanyName()));
                loadData();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init and uses the same shared GDApplication manager
        // instance.
        GDApplication.localBroadcastManager.unregisterReceiver(localReceiver);
    }
}
