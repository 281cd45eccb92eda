/*
 * Builds a row of equal-width tab cells across the screen, and each cell drops down its own option
 * list in a popup shown over a dimming mask. The host supplies one option list per cell through
 * init. Clicking a cell takes that cell's list, sizes the popup from it and shows it. Picking an
 * option writes its name into the cell, stores its value in values, marks it checked and reports
 * it to the listener. nowItem links these steps: it records whose popup is open, tells onDraw
 * which cell to leave bare, and goes back to -1 when the popup closes.
 */
package com.selrovex.frame.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovex.frame.R;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 滑动栏
 */
public class WHawkSlideMenu extends LinearLayout {
    /**
     * Cell width is the screen width split evenly, for example 1080 / 5 = 216 px; it is also the x
     * position of each cell's divider line.
     */
    private int width;//栏宽
    private int height;//栏高
    /**
     * popWidth is the full screen width and popHeight is half the screen height; popHeight caps
     * the list height and is also used to size the mask.
     */
    private int popWidth;//弹出框宽
    private int popHeight;//弹出框高
    private int itemPaddingDp = 15;
    /**
     * Read from the layout attribute, default 5; it sets how many cells are built and the length
     * of values.
     */
    private int number;//栏格数量
    private String[] titles;//标题组
    private Object[] values;//选中值组
    private String[] errorInfos;//错误信息组
    /**
     * Holds one option list per cell index; each map is read for "name", "value" and "checked".
     */
    private List<ArrayList<Map<String, Object>>> datas;//数据
    private ArrayList<Map<String, Object>> nowData;
    private Context ctx;
    private int normalColor = Color.parseColor("#ffffff");//分割线色
    private int normalTextColor = Color.parseColor("#2b2b2b");//文字选中色
    private int defaultTextColor = Color.parseColor("#7e7e7e");//文字未选中色
    private float menuTextSize = 14;//菜单字号
    private final float menuTextSizeSp = 14;//菜单字号(sp)，建格时用，不随setTitles换算
    private float optionTextSize = 14;//选项字号
    /**
     * One flag is shared by all cells, so a single pick changes the text colour of every cell that
     * is not open.
     */
    private boolean isSelectedDefault = true;//true 尚未选择或选中"不限" ;   false 选中其他值

    private PopupWindow pop;//弹出框
    private PopupWindow maskPop;//遮罩层
    private ListView lv;//列表
    private List<SlideText> views;//标题组
    /**
     * nowIndex is the last cell clicked and is never reset, while nowItem below goes back to -1
     * whenever the popup closes.
     */
    private int nowIndex = -1;//当前选中项(包含0)
    private int nowItem = -1;//点击的点(弹出项)
    private SlideMenuClickListener mListener = null;//事件监听

    /**
     * 菜单适配器(继承Base)
     */
    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts the list of the cell being opened; initListView sets nowData before it
            // attaches this adapter.
            return nowData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = View.inflate(ctx, R.layout.ad_slide_menu_select, null);
            } else {
                view = convertView;
            }
            final Map<String, Object> item = nowData.get(position);
            TextView tv = view.findViewById(R.id.select_name);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, optionTextSize);
            // The "name" entry must be a String, or this cast throws.
            tv.setText((String) item.get("name"));
            if (StringUtil.toDouble(item.get("checked")) == 1.0) {
                tv.setTextColor(Color.parseColor("#2b2b2b"));
                tv.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                tv.setTextColor(Color.parseColor("#2b2b2b"));
                tv.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clears "checked" on every option, marks this one, writes its name into the
                    // open cell and stores its value in that cell's slot. It notifies the listener
                    // before closing because onDismiss resets nowItem to -1.
                    final Map<String, Object> currentMap = nowData.get(position);
                    SlideText slideText = (SlideText) getChildAt(nowItem);
                    String viewKey = (String) currentMap.get("name");
                    // Picking the "不限" option puts the cells back to the grey default text colour.
                    isSelectedDefault = "不限".equals(viewKey);
                    slideText.setText(viewKey);
                    values[nowItem] = currentMap.get("value");
                    for (Map<String, Object> map : nowData) {
                        map.put("checked", 0);
                    }
                    currentMap.put("checked", 1);
                    // A listener must be registered before the first pick, because it is called
                    // here with no null check.
                    mListener.onSlideMenuClickListener(currentMap.get("value"), nowItem, currentMap);
                    closePop();
                }
            });
            return view;
        }
    }

    /**
     * 菜单元素(继承TextView)
     */
    public class SlideText extends AppCompatTextView implements OnClickListener {
        private int index;
        private int total;

        public SlideText(Context context, int index, int total) {
            super(context);
            this.index = index;
            this.total = total;
            setOnClickListener(this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec,
                                 int heightMeasureSpec) {
            // Forces every cell to width x height, whatever the parent's measure specs say.
            setMeasuredDimension(width,
                    height);
        }

        @SuppressLint("DrawAllocation")
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (index < total) {
                Paint paint = new Paint();
                paint.setStrokeJoin(Paint.Join.ROUND); // set the join to round you want
                paint.setStrokeCap(Paint.Cap.ROUND);   // set the paint cap to round too
                paint.setStrokeWidth(NumberUtil.dip2px(ctx, 1));  // set the width
                paint.setAntiAlias(true);  // set anti alias so it smooths
                paint.setColor(normalColor);
                // Draws a vertical divider at the cell's right edge, inset 6 px at the top and
                // bottom.
                canvas.drawLine(width, 6, width, height - 6, paint);
                //文字变色(自动)
                if (index != nowItem || pop == null || !pop.isShowing()) {
                    if (isSelectedDefault) {
                        setTextColor(defaultTextColor);
                    } else {
                        setTextColor(normalTextColor);
                    }
                    //绘制底边
                    paint.setColor(normalColor);
                    paint.setStrokeWidth(NumberUtil.dip2px(ctx,2));
                    canvas.drawLine(0,height,width,height,paint);
                        /*绘制小箭头*/
                    Bitmap back = BitmapFactory.decodeResource(getResources(),
                            R.mipmap.arr_choose);
                    int backW = back.getWidth();
                    int backH = back.getHeight();
                    // The arrow's x is worked out from the text length. For example, with width
                    // 216, a 24 px bitmap, menuTextSize 14 and a 2-character title: (216-24+20)/2
                    // = 106, plus (int)(2*5.6) = 11, plus 24 gives 141.
                    canvas.drawBitmap(
                            back,
                            (width - backW + 20) / 2
                                    + (int) (getText().toString().length() * (menuTextSize / 2.5)) + backH,
                            (height - backH - 3) / 2
                                    + (int) (menuTextSize / 2.5) - 3, paint);
                }
            }
        }

        @Override
        public void onClick(View v) {
            doClick();
        }

        /**
         * 点击事件
         */
        public void doClick() {
            // nowIndex is recorded even when this click only closes the popup.
            nowIndex = index;
            //当前项已经显示，关闭
            if (nowItem == index && pop != null && pop.isShowing()) {
                closePop();
            } else {
                //当前项尚未显示，重新生成
                nowItem = index;
                int popheight;
                popheight = initListView();//绑定表格,得到算出的高度
                // initListView has already shown a toast, so nothing opens; nowItem stays at this
                // index.
                if (popheight == 0) {
                    return;
                }
                getChildAt(nowItem).invalidate();
                //初始化弹出框
                if (maskPop == null) {
                    // The mask is built once, so its size comes from the first open. popHeight*2
                    // is the screen height, and subtracting the menu's top y covers the area from
                    // the menu down, for example 1920 - 200 = 1720.
                    maskPop = new PopupWindow(ctx);
                    maskPop.setWidth(popWidth);
                    int[] posi = new int[2];
                    WHawkSlideMenu.this.getLocationOnScreen(posi);
                    maskPop.setHeight(popHeight * 2 - posi[1]);
                    maskPop.setBackgroundDrawable(ctx.getResources().getDrawable(R.mipmap.alpha_gray_back));
                    maskPop.setOutsideTouchable(true);
                    FrameLayout fLayout = new FrameLayout(ctx);
                    View maskView = new View(ctx);
                    fLayout.addView(maskView);
                    FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                    maskView.setLayoutParams(lParams);
                    // Tapping the dimmed area dismisses only the mask.
                    maskView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            maskPop.dismiss();
                        }
                    });
                    maskPop.setContentView(fLayout);
                }
                // Both popups are anchored below the menu row itself, which is the parent of each
                // cell.
                maskPop.showAsDropDown((WHawkSlideMenu) getParent(), 0, 0);

                // The list popup is created once and reused; its height and content are reset on
                // every open because each cell has a different list.
                if (pop == null) {
                    pop = new PopupWindow(ctx);
                    pop.setAnimationStyle(R.style.pop_style);
                    pop.setWidth(popWidth);
                    pop.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.dialog_no_radius_background));
                    pop.setOutsideTouchable(true);
                }
                pop.setHeight(popheight);
                pop.setContentView(lv);
                pop.showAsDropDown((WHawkSlideMenu) getParent(), 0, 0);
                //关闭事件
                pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        if (getChildAt(nowItem) != null) {
                            getChildAt(nowItem).invalidate();
                        }
                        nowItem = -1;
                        maskPop.dismiss();
                    }
                });
            }
        }
    }

    public WHawkSlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        // Both the titles and errors attributes must be set, since each is split on commas. titles
        // needs at least number entries, or initMeasure fails at titles[i].
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.whawkslideMenu);
        number = mTypedArray.getInt(R.styleable.whawkslideMenu_number, 5);
        titles = mTypedArray.getString(R.styleable.whawkslideMenu_titles).split(",");
        String errors = mTypedArray.getString(R.styleable.whawkslideMenu_errors);
        mTypedArray.recycle();
        views = new ArrayList<>();
        values = new Object[number];
        errorInfos = errors.split(",");
        initMeasure();
    }

    /*尺寸*/
    private void initMeasure() {
        WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // All sizes come from the default display, so the row always spans the full screen width.
        popHeight = display.getHeight() / 2;
        popWidth = display.getWidth();
        width = popWidth / number;
        height = NumberUtil.dip2px(ctx, 44);
        // Rebuilds every cell, so the cell views and their text are created anew; views holds
        // only the cells shown, so resumeTitle reaches them.
        removeAllViews();
        views.clear();
        for (int i = 0; i < number; i++) {
            SlideText view = new SlideText(ctx, i, number);
            view.setText(titles[i]);
            view.setWidth(width);
            view.setHeight(height);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, menuTextSizeSp);
            view.setTextColor(Color.parseColor("#7e7e7e"));
            views.add(view);
            addView(view);
        }
    }

    /**
     * 修改标头
     *
     * @param titles
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
        initMeasure();
        // Converted from the sp size after the rebuild, so every call gives the same pixel value;
        // the cells keep the sp size and only the arrow offsets use the pixel value.
        this.menuTextSize = NumberUtil.sp2px(ctx, menuTextSizeSp);
    }

    /**
     * 修改单个标题
     *
     * @param index 标头编号
     */
    public void resumeTitle(int index) {
        // index must be within the cells built; this restores the title that the setTitles array
        // holds at that index.
        views.get(index).setText(titles[index]);
    }

    /**
     * 数据初始化
     *
     * @param datas 数据
     */
    public void init(List<ArrayList<Map<String, Object>>> datas) {
        // The list is kept by reference, and its position i feeds cell i.
        this.datas = datas;
    }

    /**
     * 自定义某一项数据
     *
     * @param data
     * @param index
     */
    public void setDatas(ArrayList<Map<String, Object>> data, int index) {
        // Replaces the entry at index: it inserts the new list, then removes the old one that was
        // shifted to index + 1. index must be below the current size.
        datas.add(index, data);
        datas.remove(index + 1);
    }

    public boolean isShowPop() {
        return (pop != null && pop.isShowing());
    }

    public int getNowIndex() {
        return nowIndex;
    }

    /**
     * 关闭框
     */
    private void closePop() {
        // Only reached after the popup has been shown, so pop already exists here.
        pop.dismiss();
    }

    /**
     * 绘制框内列表
     */
    private int initListView() {
        // If there is no list for this cell, the "数据不足" toast is shown; if the list is empty, the
        // cell's error text is shown. Either way 0 is returned.
        if (datas.size() <= nowItem) {
            Toast.makeText(ctx, "数据不足", Toast.LENGTH_SHORT).show();
        } else {
            nowData = datas.get(nowItem);
            if (nowData.size() == 0) {
                Toast.makeText(ctx, errorInfos[nowItem], Toast.LENGTH_SHORT).show();
            } else {
                lv = new ListView(ctx);
                lv.setVerticalScrollBarEnabled(false);
                lv.setDivider(null);
                lv.setAdapter(new ListAdapter());
                int options = nowData.size();
                // Each row gets 40 dp. For example, at density 3, 3 options give 360 px, while 30
                // options (3600 px) are capped to popHeight.
                int theHeight = options * NumberUtil.dip2px(ctx, 40);
                return theHeight > popHeight ? popHeight : theHeight;
            }
        }
        return 0;
    }

    /**
     * 选择监听
     */
    public interface SlideMenuClickListener {
        void onSlideMenuClickListener(Object value, int index, Map<String, Object> item);
    }

    /**
     * 监听设置
     */
    public void setOnSlideMenuClickListener(SlideMenuClickListener listener) {
        this.mListener = listener;
    }
}
