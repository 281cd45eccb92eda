/*
 * Base class for support-library fragments that inflates its layout from a class-level @Inject id,
 * binds @Inject fields to views by reflection, and routes clicks through a one-second debounce to
 * onSingleClick. onCreateView sets rootView and mIsViewCreated. onActivityCreated then runs
 * beforeViewAppear, initVar, inject and init in that order, so init can use bound fields, mContext
 * and app. setUserVisibleHint, onResume, onPause and onHiddenChanged keep the isVisible flag in
 * step and call onVisible, which triggers lazyLoad, or onInvisible. The toast helpers also dismiss
 * the progress dialog, and showNoData/showData swap a placeholder view on a ListView.
 */
package com.selrovex.frame.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selrovex.frame.R;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.toast.Toasty;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	/** 快速点击 延迟*/
	private static final int MIN_CLICK_DELAY_TIME = 1000; 
    /** 上次点击时间*/
	private long lastClickTime;
	/* 获取当前设备的宽高 */
	public static int screenWidth = 480;
	/**
	 * Defaults stay until getWindowWH overwrites them; being static, the values are shared by
	 * every fragment.
	 */
	public static int screenHeight = 800;
	/** Application对象 */

	public WhawkApplication app;
	/** 加载进度条 */
	public LoadProgress progress;
	/** 初始的View */
	protected View rootView;
	
	/**
	 * Stays null until initVar runs in onActivityCreated, so showProgress and showNoData need to
	 * come after that.
	 */
	public Context mContext;
    /** 数据提示 */
	private View noDataView;
    /** 当前Fragment的log名称 */
	protected final String TAG = this.getClass().getSimpleName();
    /** 是否可见 */
	protected boolean isVisible=false;
    /** 是否初始化 */
	protected boolean mIsViewCreated=false;
	/** 存储用户信息sharepreference */
	public UserInfoSave userInfoSave;
	
    /**
     * 单击事件
     *
     * **/
	@Override
	public void onClick(View v) {

		long curClickTime = System.currentTimeMillis();
		// Strict comparison, so with clicks at 0, 800 and 1200 ms the 800 ms click is dropped (800
		// ≤ 1000) and the 1200 ms one passes. lastClickTime starts at 0, so the first click always
		// passes.
		if((curClickTime-lastClickTime) > MIN_CLICK_DELAY_TIME) {
			lastClickTime = curClickTime;
			this.onSingleClick(v);
		}

	}

	/**
	 * 初始化View
	 *
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Without a class-level @Inject, rootView stays null and the fragment returns no view.
		// Inflating with a null root means the layout's own root layout params are not applied.
		try {
			Class<?> clazz = this.getClass();
			// 如果带有注解
			if (clazz.isAnnotationPresent(Inject.class)) {
				Inject inject = clazz.getAnnotation(Inject.class);
				rootView = inflater.inflate(inject.value(), null);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		System.out.println(TAG+"--onCreateView");
		// This flag gates setUserVisibleHint, so hints that arrive before the view exists are
		// ignored; onResume covers the first appearance instead.
		mIsViewCreated = true;
		return rootView;
	}

    /**
	 * 类似IOS viewWillApper onVisible 方法回调
	 *
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(mIsViewCreated){
			if (getUserVisibleHint()) {
				isVisible = true;
				onVisible();
			} else if(isVisible) {
				isVisible = false;
				onInvisible();
			}
		}
	}
	
	protected void onVisible() {
		/* 类似IOS viewWillApper */
		lazyLoad();
	}

	protected void onInvisible() {
		/* 类似IOS viewWillDisappear */
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println(TAG+"--Base onResume");
		// This runs on every resume, not only the first, so lazyLoad is invoked again each time
		// the fragment comes back.
		if(isAdded()&&!isHidden()){
			onVisible();
			isVisible=true;
		}
	}
	
	
	@Override
	public void onPause() {
		System.out.println(TAG+"--Base onPause");
		// This checks both the framework's isVisible() and the local flag, so onInvisible runs if
		// either reports visible.
		if(isVisible()||isVisible){
			onInvisible();
			isVisible=false;
		}
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		System.out.println(TAG+"--Base onHiddenChanged:"+hidden);
		// Covers show/hide fragment transactions, which do not trigger onResume or onPause.
		if(!hidden){
			onVisible();
			isVisible=true;
		}else{
			onInvisible();
			isVisible=false;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// inject must follow initVar and precede init: init expects bound views, and the
		// subclass's init is the last step.
		beforeViewAppear();
		initVar();
		inject();
		init();
	}
	
	/**
	 * view 显示之前调用，可用于预设各参数
	 * @Title: beforeViewAppear
	 */
	protected void beforeViewAppear() {};
	
    /**
     * 注入监听器并注入View
     *
     * **/
	protected void inject() {
		try {
			Class<?> clazz = this.getClass();
			// 获取类的所有成员
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				if (field.isAnnotationPresent(Inject.class)) {
					Inject inject = field.getAnnotation(Inject.class);
					int id = inject.value();
					// A field is bound only when its id is positive. If no matching view exists,
					// the field is set to null, a message is printed and no listener is set; no
					// exception is thrown.
					if (id > 0) {
						field.setAccessible(true);
						if (rootView.findViewById(id) == null) {
							System.out.println(clazz.getName() + "'s " + field.getName()
									+ " is null(error)");

						}
						field.set(this, rootView.findViewById(id));
					}
					// A listener is attached only when the view was found, and it is this
					// fragment, so clicks pass through the debounce in onClick.
					boolean click = inject.click();
					if (click && rootView.findViewById(id) != null) {
						// 自动设置点击监听
						rootView.findViewById(id).setOnClickListener(this);
					}
				}

			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示Toast
	 * **/
	protected void toast(String msg) {
		if (StringUtil.isNotEmpty(msg)) {
			Toasty.normal(msg);
		}
		// Each toast helper also ends any progress dialog, so one call reports a result and clears
		// loading. An empty message shows no toast but still hides the dialog.
		hideProgress();
	}

	/**
	 * 显示 Success Toast
	 * *
	 */
	protected void toastSuccess(String msg) {

		if (StringUtil.isNotEmpty(msg)) {
			Toasty.success(msg);
		}
		hideProgress();
	}
	
	/**
	 * 显示 Warning Toast
	 * *
	 */
	protected void toastWarning(String msg) {

		if (StringUtil.isNotEmpty(msg)) {
			Toasty.warning(msg);
		}
		hideProgress();
	}
	
	
	/**
	 * 显示 Error Toast
	 * *
	 */
	protected void toastError(String msg) {

		if (StringUtil.isNotEmpty(msg)) {
			Toasty.error(msg);
		}
		hideProgress();
	}
	
	/**
	 * 隐藏进度条
	 * **/
	protected void hideProgress() {
	    if (progress != null) {
	        if (progress.isShowing()) {
	            progress.dismiss();
	        }
	        // The field is cleared so the next showProgress builds a fresh dialog instead of
	        // reusing the dismissed one.
	        progress=null;
	    }
	}
	
	 /**
     * 显示Progress
     * **/
	public void showProgress() {
		 if (progress == null) {
		        // The listener handed to the dialog calls hideProgress, which dismisses it and
		        // clears the field.
		        progress = LoadProgress.createDialog(mContext, true, "",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideProgress();
					}
				} );
		        
		    }
		    if ( !progress.isShowing()) {
		        progress.show();
		    }
		}

    /**
     * 初始化成员变量
     * **/
	private void  initVar() {
		getWindowWH();
		mContext = getActivity();
		// The cast throws ClassCastException unless the application class is WhawkApplication.
		app = (WhawkApplication) getActivity().getApplication();
		userInfoSave=WhawkApplication.userInfoSave;
	}


    /**
     * 获取手机分辨率
     * **/
	@SuppressWarnings("deprecation")
	public void getWindowWH() {
		Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics metric = new DisplayMetrics();
		mDisplay.getMetrics(metric);
		// Size comes from the deprecated Display getters, in pixels; metric is filled but not
		// read.
		screenWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight();
	}

    /**
     * 跳转页面，无参数
     * **/
	protected void jump2Activity(Class<?> cls) {
		// The Intent is built with the application context held in app.
		startActivity(new Intent(app, cls));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	
    /**
     * view销毁
     * **/
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		System.out.println(TAG+"--onDestroyView");
		mIsViewCreated=false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println(TAG+"--onDestroy");
	}

	/**
     * 显示列表的数据
     * @param hasHeader
     *    是否有列表头
     * **/
	public void showData(ListView listView,boolean hasHeader){
		if(listView!=null){
			listView.setVisibility(View.VISIBLE);
			// The alpha is 00, so the list becomes transparent while data is shown; showNoData
			// sets it to opaque white.
			listView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
			if(hasHeader){        //携带列表头
				// In header mode the placeholder is removed as a ListView header; in the other
				// mode it is removed from the list's LinearLayout or FrameLayout parent.
				if(noDataView!=null){
					listView.removeHeaderView(noDataView);
					noDataView=null;
				}
			}else{	 //没有列表头
				if(noDataView!=null){					
					ViewParent parent=listView.getParent();
					if(parent instanceof LinearLayout){
						LinearLayout lin=(LinearLayout)parent;
						lin.removeView(noDataView);
						noDataView=null;
					}else if(parent instanceof  FrameLayout){
						FrameLayout frameLayout=(FrameLayout)parent;
						frameLayout.removeView(noDataView);
						noDataView=null;
					}
				}
			}
		}
	} 
	
	/**
	 * 显示“数据为空”
	 * @param listView  ListView控件
	 * @param hasHeader 是否有头布局
	 */
	public void showNoData(ListView listView,boolean hasHeader){
		if(listView!=null){
			listView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
			if(hasHeader){ //有列表头的
				// The single noDataView field keeps repeated showNoData calls from adding a second
				// placeholder until showData clears it.
				if(noDataView==null){
					noDataView =LayoutInflater.from(mContext).inflate(R.layout.layout_no_data_header,null,false);
					listView.addHeaderView(noDataView);
				} 
			}else{
				if(noDataView==null){
					noDataView =LayoutInflater.from(mContext).inflate(R.layout.layout_no_data,null,false);
					//添加
					ViewParent parent=listView.getParent();
					if(parent instanceof LinearLayout){
						LinearLayout lin=(LinearLayout)parent;
						// In a LinearLayout the placeholder fills the parent; in a FrameLayout it
						// wraps its content and is centred horizontally over the list.
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
						noDataView.setLayoutParams(params);
						lin.addView(noDataView);
					}else if(parent instanceof  FrameLayout){
						FrameLayout frameLayout=(FrameLayout)parent;
						FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						params.gravity=Gravity.CENTER_HORIZONTAL;
						noDataView.setLayoutParams(params);
						frameLayout.addView(noDataView);
					}
				}
			}		
		}
	}
	
	
	/**任何初始化，顺序都是：inject--init**/
	protected abstract void init();    
	/**防止快速重复点击后的单击事件*/
	public abstract void onSingleClick(View v); 
	/**懒加载*/
    public abstract void lazyLoad();
}
