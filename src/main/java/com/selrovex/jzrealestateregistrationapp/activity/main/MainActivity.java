/*
 * Runs the full-screen launch screen: a countdown, a one-time agreement dialog, and the hand-off
 * to MainTabActivity. While the "noShowAgreement" flag in userInfoSave is unset, init starts an
 * update check, and its doBefore and doNext callbacks raise the dialog. isNoAgree marks that
 * dialog as pending, and every path to MainTabActivity is blocked while it is set. A one-second
 * Timer counts down on the UI thread, fades out the welcome container and calls next once the
 * agreement is accepted; the ad image and skip view can leave earlier. Most exits cancel the timer
 * first so a late tick cannot open the tabs again, and onDestroy cancels it as a last resort.
 */
package com.selrovex.jzrealestateregistrationapp.activity.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.UpdateUtil;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 闪屏页面
 */
@Inject(R.layout.a_main)
public class MainActivity extends ClickActivity implements UpdateUtil.UpdateListener {
    /**
     * setSpannable finds both keywords in this text with indexOf. An edit here must keep both
     * keywords verbatim, or indexOf returns -1 and the span ranges become invalid.
     */
    private static final String agreementContent = "为了提供更好的服务，软件需要连接网络权限" +
            "，请仔细阅读《用户协议》和《隐私政策》，" +
            "同意后可继续使用。";
    private static final String keyWord1 = "《用户协议》";
    private static final String keyWord2 = "《隐私政策》";

    @Inject(click = true, value = R.id.adImage)
    private ImageView iv_adImage;
    @Inject(click = true, value = R.id.skip)
    private TextView tv_skip;
    @Inject(R.id.welcome_container)
    private FrameLayout fl_welcome_container;
    @Inject(R.id.guide_container)
    private View guide_container;
    @Inject(R.id.viewpager)
    private ViewPager viewPager;// 引导页
    @Inject(click = true, value = R.id.start)
    private Button btn_start;
    @Inject(R.id.point_group)
    private LinearLayout pointGroup;    //引导页小圆点

    /**
     * welTimer doubles as the "countdown running" flag: cancelWelTimer nulls it, and each UI tick
     * checks it before doing anything.
     */
    private Timer welTimer;
    private TimerTask welTimerTask;
    private int lastPosition;// 上一个被选中的位置
    private final int[] guideImageIds = new int[]{
            R.mipmap.ic_launcher,
            R.mipmap.ic_launcher};
    private final String[] guideTitles = new String[]{
            "",
            ""};
    private final String[] guideContents = new String[]{
            "",
            ""};

    /**
     * Seconds shown on the splash; welCountDown adds one because the first tick fires immediately.
     */
    private long welTotalTime = 2;
    private boolean isDoNext;
    /**
     * True from the moment the agreement dialog is built until 同意 is tapped; it blocks navigation
     * from clicks and from the countdown.
     */
    private boolean isNoAgree;

    /**
     * Shared by both agreement links, so a tap on either one within a second of the last tap on
     * either is ignored.
     */
    private long lastClickTime = 0;
    private UpdateUtil util = new UpdateUtil(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //判断该activity是否任务栈的源Activity，若不是则关闭
        if (!isTaskRoot()) {
            finish();
        }
    }

    @Override
    protected void init() {
        // The update check runs only before the agreement has been accepted. Its doBefore or doNext
        // callback shows the agreement dialog, and only 同意 stores the flag, so later launches skip
        // straight to the countdown.
        if (!userInfoSave.getBoolean("noShowAgreement")) {
            //检测更新
            util.setUpdateListener(this);
            util.update(false);
        }
        welCountDown();
    }

    @Override
    public void onSingleClick(View v) {
        // Each branch acts only once the agreement has been accepted and no dialog is pending;
        // otherwise the tap is ignored.
        switch (v.getId()) {
            case R.id.adImage:
                if (userInfoSave.getBoolean("noShowAgreement") && !isNoAgree) {
                    cancelWelTimer();
                    // Ad tap opens the first tab with an empty "adUrl" extra and cancels the
                    // countdown so it cannot navigate a second time.
                    MainTabActivity.tabId = 0;
                    Intent intent = new Intent(mContext, MainTabActivity.class);
                    intent.putExtra("adUrl", "");
                    startActivity(intent);
                    isDoNext = true;
                    finish();
                }
                break;
            case R.id.skip:
                if (userInfoSave.getBoolean("noShowAgreement") && !isNoAgree) {
                    cancelWelTimer();
                    next();
                    isDoNext = true;
                }
                break;
            case R.id.start:
                // The start button is only visible on the last guide page; it does not cancel the
                // timer, which is left to onDestroy after finish.
                if (userInfoSave.getBoolean("noShowAgreement") && !isNoAgree) {
                    next();
                }
                break;
        }
    }

    /**
     * 点击了 跳过页面 或者 直接跳过
     */
    private void next() {
        // Selects the first tab before starting MainTabActivity, then closes the splash so back
        // does not return here.
        MainTabActivity.tabId = 0;
        jump2Activity(MainTabActivity.class);
        finish();
    }

    private SpannableStringBuilder spannable = new SpannableStringBuilder();
    private int startIndex1, endIndex1, startIndex2, endIndex2;

    /**
     * Rebuilds the dialog text from scratch each call (clear first), so repeated calls do not
     * stack duplicate text or spans.
     */
    private void setSpannable() {
        spannable.clear();
        spannable.append(agreementContent);
        startIndex1 = agreementContent.indexOf(keyWord1);
        // Example: keyWord1 is six characters, so the span covers indexes startIndex1 to
        // startIndex1+6, exclusive at both ends so text typed at the edges is not linked.
        endIndex1 = startIndex1 + keyWord1.length();
        startIndex2 = agreementContent.indexOf(keyWord2);
        endIndex2 = startIndex2 + keyWord2.length();
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Without a service URL the config is loaded first instead of opening the page; a
                // later tap can then open it.
                if (StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl)) {
                    LoadConfigUrlUtil.getInstance().loadConfigUrlByLoading(mAct, null);
                } else {
                    long currentTime = System.currentTimeMillis();
                    // Debounce: taps at 0 ms and 600 ms open one page, because 600 < 1000;
                    // lastClickTime still moves to 600, so a tap at 1500 ms (900 ms later) is also
                    // dropped.
                    if (currentTime - lastClickTime >= 1000) {
                        // The agreement page URL is built from the stored doc base, the current
                        // site code and a fixed ct value; the two links differ only in ct.
                        WebActivity.url = userInfoSave.docViewUrl + "/Public/NoticeContent?sc=" + userInfoSave.currentSiteCode + "&ct=103121";
                        Intent intent = new Intent(mContext, WebActivity.class);
                        intent.putExtra("isLocalTitle", true);
                        startActivity(intent);
                    }
                    lastClickTime = currentTime;
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the keyword as a blue underlined link instead of the default link style.
                ds.setColor(Color.parseColor("#4998e8"));
                ds.setUnderlineText(true);
            }
        };
        spannable.setSpan(clickableSpan1, startIndex1, endIndex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same behaviour as the first link, for the second keyword.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl)) {
                    LoadConfigUrlUtil.getInstance().loadConfigUrlByLoading(mAct, null);
                } else {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime >= 1000) {
                        WebActivity.url = userInfoSave.docViewUrl + "/Public/NoticeContent?sc=" + userInfoSave.currentSiteCode + "&ct=103120";
                        Intent intent = new Intent(mContext, WebActivity.class);
                        intent.putExtra("isLocalTitle", true);
                        startActivity(intent);
                    }
                    lastClickTime = currentTime;
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#4998e8"));
                ds.setUnderlineText(true);
            }
        };
        spannable.setSpan(clickableSpan2, startIndex2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void doBefore() {
        // The config and version answers can both ask for the dialog; it is shown once.
        if (isNoAgree) {
            return;
        }
        isNoAgree = true;
        setSpannable();
        // The movement method must be set on the content so the ClickableSpans receive taps.
        PopDialogUtil.getInstance().initDialog(mAct)
                .setTitleText("温馨提示")
                .setContentMovementMethod()
                .setContentText(spannable)
                .setCancelText("不同意")
                .setConfirmText("同意")
                .showCancelButton(true)
                .setCancelClickListener(new PopDialogUtil.OnDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        // Refusal stores false explicitly before exiting, so the next launch asks
                        // again.
                        userInfoSave.putBoolean("noShowAgreement", false);
                        //退出应用
                        WhawkApplication.application.exit();
                    }
                })
                .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        // Acceptance is persisted first so that next() and later launches pass the
                        // agreement checks.
                        userInfoSave.putBoolean("noShowAgreement", true);
                        isNoAgree = false;
                        // as for skip: the countdown reaching zero must not open the tabs a second time
                        cancelWelTimer();
                        next();
                    }
                }).showDialog();
    }

    @Override
    public void doNext() {
        // The flag is stored only when the user taps 同意, so a relaunch after the app is killed
        // mid-dialog shows the agreement again. The cancel path resets the flag to false before
        // exiting.
        if (!userInfoSave.getBoolean("noShowAgreement")) {
            // Routes through doBefore, whose isNoAgree guard stops a second dialog if one is
            // already showing.
            doBefore();
        }
    }

    /**
     * 启动页倒计时
     */
    private void welCountDown() {
        // Daemon timer, so its thread does not keep the process alive; the ticks are posted to the
        // UI thread because they touch views.
        welTimer = new Timer(true);
        // Example: 2 becomes 3; ticks at 0 s, 1 s and 2 s decrement it to 2, 1 and 0, so the
        // splash leaves after about two seconds.
        welTotalTime += 1;
        welTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        // a tick posted before the countdown was cancelled does nothing
                        if (welTimer == null) {
                            return;
                        }
                        welTotalTime--;
                        Log.d("启动页", StringUtil.toString(welTotalTime) + "s跳过");
                        if (welTotalTime == 0) {
                            // Cancelled before any navigation so no further tick can reach this
                            // branch.
                            cancelWelTimer();
                            // 用户没有点击广告，跳转下一个页面 or 引导页
                            userInfoSave.putBoolean("noShowGuide", true);
                            // The fade runs regardless of navigation; the view is hidden only when
                            // the 300 ms animation ends.
                            fl_welcome_container.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    fl_welcome_container.setVisibility(View.GONE);
                                    if (!userInfoSave.getBoolean("noShowGuide")) {
                                        userInfoSave.putBoolean("noShowGuide", true);
                                        guide_container.setVisibility(View.VISIBLE);
                                        Animation fade = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                                        guide_container.startAnimation(fade);
                                        initWithPageGuideMode();
                                    }
                                }
                            });
                            // If the agreement is still pending, the splash stays put; tapping 同意
                            // calls next itself.
                            if (userInfoSave.getBoolean("noShowGuide") && userInfoSave.getBoolean("noShowAgreement") && !isNoAgree) {
                                next();
                            }
                        }
                    }
                });
            }
        };
        welTimer.schedule(welTimerTask, 0, 1000);
    }

    /**
     * 初始化引导页
     */
    private void initWithPageGuideMode() {
        // Builds every guide page up front; the adapter only attaches and detaches these prebuilt
        // views.
        List<View> mList = new ArrayList<>();

        // guideTitles and guideContents are indexed with the same i, so all three arrays must stay
        // the same length.
        for (int i = 0; i < guideImageIds.length; i++) {
            View guideView = LayoutInflater.from(this).inflate(R.layout.layout_guide, null, false);
            ImageView iv_guide = guideView.findViewById(R.id.guide);
            TextView tv_title = guideView.findViewById(R.id.title);
            TextView tv_content = guideView.findViewById(R.id.content);
            ImageView iv_leftPoint = guideView.findViewById(R.id.leftPoint);
            ImageView iv_rightPoint = guideView.findViewById(R.id.rightPoint);
            // Each page draws its own two-dot marker: the first page marks the left dot, every
            // later page the right one, which fits a two-page guide.
            if (i == 0) {
                iv_leftPoint.setBackgroundResource(R.drawable.guide_point_selected);
                iv_rightPoint.setBackgroundResource(R.drawable.guide_point_unselected);
            } else {
                iv_leftPoint.setBackgroundResource(R.drawable.guide_point_unselected);
                iv_rightPoint.setBackgroundResource(R.drawable.guide_point_selected);
            }

            iv_guide.setImageResource(guideImageIds[i]);
            tv_title.setText(guideTitles[i]);
            tv_content.setText(guideContents[i]);
            mList.add(guideView);

            // Also adds one 30x5 dp bar per page to pointGroup; only the first gets a 10 dp right
            // margin and starts selected, matching lastPosition's initial 0.
            ImageView point = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    NumberUtil.dip2px(mContext, 30),
                    NumberUtil.dip2px(mContext, 5));
            if (i == 0) {
                params.rightMargin = NumberUtil.dip2px(this, 10);
                point.setBackgroundResource(R.drawable.guide_point_selected);
            } else {
                point.setBackgroundResource(R.drawable.guide_point_unselected);
            }
            point.setLayoutParams(params);
            pointGroup.addView(point);
        }

        MyPagerAdapter adapter = new MyPagerAdapter(mList);
        viewPager.setAdapter(adapter);
        // The adapter also serves as the page-change listener, so it can update the start button
        // and the indicator bars.
        viewPager.setOnPageChangeListener(adapter);
    }

    /**
     * Pager adapter over a fixed list of views, where each page's key object is the view itself.
     */
    private class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private List<View> mViewList;

        MyPagerAdapter(List<View> list) {
            mViewList = list;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        //判断视图是否与该对象对应
        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Works because instantiateItem returns the view it added as the key.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            System.out.println("instantiateItem ::" + position);
            // Inserting the view at index 0 lets the pager order children itself; the same view is
            // added back after destroyItem removed it.
            container.addView(mViewList.get(position), 0);
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            System.out.println("destroyItem ::" + position);
            container.removeView(mViewList.get(position));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The start button is visible only on the last page, so the guide has to be paged
            // through before it can be tapped.
            if (position == mViewList.size() - 1) {
                btn_start.setVisibility(View.VISIBLE);
            } else {
                btn_start.setVisibility(View.GONE);
            }
            //修改小圆点，设置当前页面被选中
            pointGroup.getChildAt(position).setBackgroundResource(R.drawable.guide_point_selected);
            pointGroup.getChildAt(lastPosition).setBackgroundResource(R.drawable.guide_point_unselected);
            lastPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * 取消计时器
     */
    private void cancelWelTimer() {
        if (welTimer != null) {
            welTimer.cancel();
            welTimer = null;
        }
        if (welTimerTask != null) {
            welTimerTask.cancel();
            welTimerTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelWelTimer();
    }
}
