/*
 * Shows one tab's articles from the cached home page data in a non-scrolling list and sizes the
 * host's pager to fit them. init reads the tab index from the arguments and builds an adapter
 * whose convert binds each article row and opens WebActivity on tap. It then fills the adapter
 * from userInfoSave.homePageInfo at that index and switches between the empty view and the data
 * view. Only for index 0 does init call resetViewViewPagerHeight, which resizes the pager of
 * whichever host (tab1Activity or tab22Activity) has been assigned from outside; if neither is set
 * by then, nothing is resized.
 */
package com.selrovex.jzrealestateregistrationapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.adapter.BaseAdapterHelper;
import com.selrovex.frame.adapter.WhawkScrollJsonAdapter;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.NoScrollListView;
import com.selrovex.frame.data.user.ArticleInfo;
import com.selrovex.frame.fragment.BaseFragment;
import com.selrovex.frame.statebar.StatusBarUtil;
import com.selrovex.frame.util.ImageUtil;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.tab.Tab1Activity;
import com.selrovex.jzrealestateregistrationapp.tab.Tab22Activity;

@Inject(R.layout.f_article)
public class ArticleFragment extends BaseFragment {
	private Context mContext;
	// 需要传入的参数
	public static final String CONTENT = "position";
	// 需要传入的参数
	public int position;
	@Inject(R.id.list_view)
	private NoScrollListView listView;
	private Activity mAct;
	private WhawkScrollJsonAdapter mAdapter;
	/**
	 * Hosts assigned from outside; resetViewViewPagerHeight checks tab1Activity first and uses
	 * tab22Activity only when tab1Activity is null.
	 */
	public Tab1Activity tab1Activity;
	public Tab22Activity tab22Activity;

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
	}


	@Override
	protected void init() {
		// Requires arguments to be set; a Bundle without this key yields index 0.
		position = getArguments().getInt(CONTENT);

		mAdapter = new WhawkScrollJsonAdapter<ArticleInfo>((BaseActivity) mAct, R.layout.ad_article) {
			@Override
			protected void convert(BaseAdapterHelper helper, ArticleInfo item) {
				// The bottom spacer shows only on the last row, e.g. with 3 articles only at row
				// index 2.
				helper.setVisible(R.id.bottom_space, helper.getPosition() == mAdapter.getCount() - 1);

				helper.setImageResource(R.id.image, R.mipmap.news);

				// The news icon is the default picture and shows only for items without an
				// announcement type; a thumbnail URL, when present, is loaded over it.
				helper.setVisible(R.id.image, StringUtil.isEmpty(item.getPublicAnnouncementType()));
				//图片
				if (StringUtil.isNotEmpty(item.getThumbnailUrl())) {
					ImageUtil.simpleLoadImage(mContext, StringUtil.toString(item.getThumbnailUrl()),
							helper.getView(R.id.image), ImageUtil.ImageType.ImageTypeNormal);
				}
				// 当首页布局为新布局UI时
				if (TypeContainer.LayoutUI.New2UI.getCode().equals(userInfoSave.loutTemplateCode) && position == 0) {
					helper.setVisible(R.id.title1_container,true);
					helper.setVisible(R.id.content1,true);
					helper.setVisible(R.id.title,false);
				}else{
					helper.setVisible(R.id.title1_container,false);
					helper.setVisible(R.id.content1,false);
					helper.setVisible(R.id.title,true);
				}
				helper.setVisible(R.id.remark, StringUtil.isNotEmpty(item.getPublicAnnouncementType()));
				helper.setText(R.id.remark, StringUtil.toString(item.getPublicAnnouncementType()));
				helper.setText(R.id.title1, StringUtil.toString(item.getTitle()));
				helper.setText(R.id.content1, StringUtil.toString(item.getContentStr()));
				helper.setText(R.id.title, StringUtil.toString(item.getTitle()));
				helper.setText(R.id.date, StringUtil.toString(item.getLastIssueDateString()));
				helper.setText(R.id.readNum, StringUtil.toIntString(item.getHitCount()) + "阅读");
				helper.getView(R.id.rootView).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// WebActivity reads this static field, so it must be set before the jump;
						// the page is docViewUrl followed by the item's link address.
						WebActivity.url = userInfoSave.docViewUrl + item.getLinkAddr();
						jump2Activity(WebActivity.class);

					}
				});
			}
		};
		listView.setAdapter(mAdapter);

		// 加载数据
		if (userInfoSave.homePageInfo.getArticle_List().size() > 0) {
			// get(position) needs position to be a valid index into the article list.
			mAdapter.addAll(userInfoSave.homePageInfo.getArticle_List().get(position).getArticleInfoList());
		}
		if (mAdapter.getCount() == 0) {
			showNoData(listView, false);
		} else {
			showData(listView, false);
		}
		// 重新设置一下容器的大小
		if (position == 0) {
			resetViewViewPagerHeight();
		}
	}

	@Override
	public void onSingleClick(View v) {

	}

	// 根据数据动态调整viewPager的高度
	public void resetViewViewPagerHeight() {
		if (mAct != null) {
			if (tab1Activity != null) {
				if (userInfoSave.homePageInfo.getArticle_List().size() > 0) {
					ViewGroup.LayoutParams lp = tab1Activity.pager.getLayoutParams();
					// Height is article count × 120.5dp plus 10dp, e.g. 4 articles give 492dp,
					// converted to pixels.
					int item_height = NumberUtil.dip2px(mAct, 120.5f); // 单条文章布局的高度
					lp.height = userInfoSave.homePageInfo.getArticle_List().get(position).getArticleInfoList().size() * item_height + NumberUtil.dip2px(mAct, 10f);
					if (userInfoSave.homePageInfo.getArticle_List().get(position).getArticleInfoList().size() == 0) {
						// An empty tab replaces that height with the screen height minus the
						// status bar and 149dp, so the empty view still fills the page.
						tab1Activity.pager.getLayoutParams().height = screenHeight - StatusBarUtil.getStatusBarHeight(mAct) - NumberUtil.dip2px(mAct, 149f);
					}
				} else {
					// With no article tabs at all the pager collapses to zero height;
					// requestLayout below applies whichever height was set.
					tab1Activity.pager.getLayoutParams().height = 0;
				}
				//重置高度
				tab1Activity.pager.requestLayout();
			} else if (tab22Activity != null) {
				if (userInfoSave.homePageInfo.getArticle_List().size() > 0) {
					ViewGroup.LayoutParams lp = tab22Activity.pager.getLayoutParams();
					int item_height = NumberUtil.dip2px(mAct, 120.5f); // 单条文章布局的高度
					// Same sizing rule as the tab1Activity branch: article count × 120.5dp plus
					// 10dp, or the screen-based height for an empty tab.
					lp.height = userInfoSave.homePageInfo.getArticle_List().get(position).getArticleInfoList().size() * item_height + NumberUtil.dip2px(mAct, 10f);
					if (userInfoSave.homePageInfo.getArticle_List().get(position).getArticleInfoList().size() == 0) {
						tab22Activity.pager.getLayoutParams().height = screenHeight - StatusBarUtil.getStatusBarHeight(mAct) - NumberUtil.dip2px(mAct, 149f);
					}
				} else {
					tab22Activity.pager.getLayoutParams().height = 0;
				}
				//重置高度
				tab22Activity.pager.requestLayout();
			}
		}
	}
}
