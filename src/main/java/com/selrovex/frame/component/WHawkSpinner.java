/*
 * A text view that works as a dropdown. Clicking it builds a ListView from datas and toggles a
 * popup below it. Picking a row marks it selected, stores its value, shows its name unless the
 * type is pop, and notifies the listener. An init call must set datas before a click can open
 * anything, and enable/disable gate the clicks. An optional spacer view is stretched to the list
 * height while the popup is open and hidden again when it closes.
 */
package com.selrovex.frame.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WHawkSpinner extends AppCompatTextView implements
        View.OnClickListener {
    private PopupWindow pop; // 弹出框
    private ListView lv; // 列表
    private Context mContext;
    /**
     * The value to submit; it is set by setValue, by the init overloads that take a value, or by a
     * pick.
     */
    private String value = ""; // 提交值
    private List<Map<String, Object>> datas; // 数据
    private boolean enable = true;
    /**
     * Names longer than this are cut to this many characters plus "..".
     */
    public int maxSize = 100;
    /**
     * Size in sp for the list rows, and for this view after picking a name that is within maxSize.
     */
    public int TEXT_SIZE = 13;
    private boolean scrollBar = false; // 滚动条显示
    private int screenHeight = 200; // 屏幕高度
    /**
     * The spacer must carry LinearLayout.LayoutParams, because onClick casts its params to that
     * type.
     */
    private View mShowSpacerByPop;
    public int spinnerId;
    private String errorInfo;

    /**
     * 响应监听
     */
    private OnSpinnerItemClickListener mListener = null;

    public interface OnSpinnerItemClickListener {
        void onSpinnerClickListener(WHawkSpinner spinner, int position, String value, String name, int spinnerId);
    }

    /**
     * With type pop, a pick leaves this view's text unchanged, init sets no hint, a different
     * background is used and the list gets 30 px of extra height.
     */
    public enum WHawkSpinnerType {
        normal,//样式For defaultView
        pop//样式For attrsView
    }

    public WHawkSpinnerType type;

    public WHawkSpinner(Context context) {
        super(context);
        this.mContext = context;
        setOnClickListener(this);
        spinnerId = this.getId();
    }

    public WHawkSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setOnClickListener(this);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.whawkpoplist);
        errorInfo = mTypedArray.getString(R.styleable.whawkpoplist_errorInfo);
        mTypedArray.recycle();
        if (errorInfo == null || "".equals(errorInfo)) {
            errorInfo = "请先选择上级元素";
        }

        // Handed to the listener with every pick.
        spinnerId = this.getId();
    }

    public void setValue(String name, String value) {
        this.value = value;
        this.setText(name);
    }

    @Override
    public void onClick(View v) {
        // A disabled spinner ignores clicks until enable or any init runs.
        if (!enable) {
            return;
        }
        int needHeight;
        // 初始化列表

        needHeight = initListView();
        // No options means a 0 height, so the click neither opens nor closes anything.
        if (needHeight == 0) {
            return;
        }
        if (pop != null) {
            if (mShowSpacerByPop != null) {
                mShowSpacerByPop.setVisibility(View.GONE);
            }

            // pop is set to null so that the next click builds a new popup instead of closing
            // again.
            pop.dismiss();
            pop = null;
        } else {
            // 定义弹出框
            pop = new PopupWindow(mContext);
            pop.setWidth(this.getWidth());
            if (type == WHawkSpinnerType.pop) {
                pop.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.select_back_2));
            } else {
                pop.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.spinner_bg_border));
            }

            pop.setHeight(needHeight);
            pop.setContentView(lv);

            // With a spacer, outside taps don't close the popup. The spacer grows to needHeight
            // and the popup is raised by half its height, for example an offset of -150 for a
            // height of 300.
            if (mShowSpacerByPop != null) {
                pop.setOutsideTouchable(false);
                mShowSpacerByPop.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams vParams = (LinearLayout.LayoutParams) mShowSpacerByPop.getLayoutParams();
                vParams.height = needHeight;
                mShowSpacerByPop.setLayoutParams(vParams);
                pop.showAsDropDown(this, 0, -needHeight / 2);
            } else {
                // Without a spacer, outside taps close the popup, and it opens 10 dp below this
                // view.
                pop.setOutsideTouchable(true);
                pop.showAsDropDown(this, 0, NumberUtil.dip2px(mContext, 10));
            }

        }
    }

    /**
     * 绘制列表 获取长度
     *
     * @return 列表高度，无数据时为0
     */
    private int initListView() {
        int dataSize;
        int dataHeight;
        if (datas == null || datas.size() == 0) {
            return 0;
        }
        lv = new ListView(mContext);
        lv.setVerticalScrollBarEnabled(scrollBar);
        lv.setDivider(getResources().getDrawable(R.drawable.gray_line));
        lv.setDividerHeight(NumberUtil.dip2px(mContext, 0.5f));
        lv.setAdapter(new ListAdapter());
        dataSize = datas.size();
        // Each row counts 29.5 dp. For example, with r = dip2px(29.5), 3 options give 3r, and 8
        // options give 8r, which is capped to 5r below.
        dataHeight = dataSize * NumberUtil.dip2px(mContext, 29.5f);

        if (WHawkSpinnerType.pop == type) {
            dataHeight += 30;
        }
        if (dataHeight > NumberUtil.dip2px(mContext, 29.5f) * 5) {
            dataHeight = NumberUtil.dip2px(mContext, 29.5f) * 5;
        }
        return dataHeight;
    }

    /**
     * 绘制适配器
     */
    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final View view;
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.ad_select_nomargin, null);
            } else {
                view = convertView;
            }

            TextView tv = view.findViewById(R.id.select_name);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
            final Map<String, Object> item = datas.get(position);
            tv.setText(String.valueOf(item.get("name")));

            // A "selected" value of 1 sets the view's selected state, which its drawable can use
            // to highlight the current row.
            if (StringUtil.toInt(item.get("selected")) == 1) {
                tv.setSelected(true);
            } else {
                tv.setSelected(false);
            }

            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clears every "selected" flag first, so only one option stays selected.
                    for (Map<String, Object> map : datas) {
                        map.put("selected", 0);
                    }
                    final Map<String, Object> currentMap = datas.get(position);
                    currentMap.put("selected", 1);
                    String name = String.valueOf(currentMap.get("name"));
                    // 判断长度，进行缩减；
                    if (name.length() > maxSize) {
                        name = StringUtil.append(name.substring(0, maxSize), "..");
                        WHawkSpinner.this.setTextSize(
                                TypedValue.COMPLEX_UNIT_SP, 13);
                    } else {
                        WHawkSpinner.this.setTextSize(
                                TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
                    }
                    if (type != WHawkSpinnerType.pop) {
                        WHawkSpinner.this.setText(name);
                    }

                    // The value is stored as text, whatever type the map holds.
                    value = StringUtil.toString(currentMap.get("value"));
                    if (mShowSpacerByPop != null) {
                        mShowSpacerByPop.setVisibility(View.GONE);
                    }
                    notifyDataSetChanged();
                    // pop is cleared as well, so the next click on this view opens the list again.
                    pop.dismiss();
                    pop = null;
                    if (mListener != null) {
                        mListener.onSpinnerClickListener(WHawkSpinner.this, position, value, name, spinnerId);
                    }
                }
            });
            return view;
        }
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the option map at idx from the current list.
     */
    public Map<String, Object> getValueObject(int idx) {
        return datas.get(idx);
    }

    public void disable() {
        // Shows fixed text and blocks clicks; enable clears the text again.
        this.setText("不需要选择");
        enable = false;
    }

    public void enable() {
        this.setText("");
        enable = true;
    }

    /**
     * 初始化选项数据
     */
    @Deprecated
    public void init(int screenHeight, List<Map<String, Object>> datas,
                     boolean scrollBar) {
        this.enable();
        this.scrollBar = scrollBar;
        if (type != WHawkSpinnerType.pop) {
            this.setHint("请选择");
        }
        this.screenHeight = screenHeight;
        // Stores the caller's screenHeight and list; the list is kept by reference.
        this.datas = datas;

    }

    /**
     * 初始化选项数据
     */
    public void init(List<Map<String, Object>> datas, boolean scrollBar) {
        this.enable();
        this.scrollBar = scrollBar;
        if (type != WHawkSpinnerType.pop) {
            this.setHint("请选择");
        }
        WindowManager manager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // Reads the screen height from the default display instead of taking it as a parameter.
        screenHeight = display.getHeight();
        this.datas = datas;
    }

    /**
     * 添加选项
     *
     * @param name
     * @param value
     */
    public void addOption(String name, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("value", value);
        // Appends to the current list, so an init call must have set datas first. The new option
        // has no "selected" entry and shows as unselected.
        datas.add(map);
    }

    /**
     * 初始化选项数据并设置当前值
     */
    public void init(int screenHeight, List<Map<String, Object>> datas,
                     String value, String name, boolean scrollBar) {
        this.enable();
        this.scrollBar = scrollBar;
        // Presets value and the shown name, so getValue returns this value before any pick; no
        // hint is set.
        this.value = value;
        this.screenHeight = screenHeight;
        this.datas = datas;
        this.setText(name);
    }

    /**
     * 以整数数组初始化选项数据并设置当前值
     */
    public void init(int screenHeight, int[] array, String value, String name,
                     boolean scrollBar) {
        this.enable();
        this.scrollBar = scrollBar;
        this.value = value;
        this.screenHeight = screenHeight;
        List<Map<String, Object>> datas = new ArrayList<>();
        // Each int becomes both the name, as text, and the value; for example {1, 2} gives ("1",
        // 1) and ("2", 2).
        for (int number : array) {
            Map<String, Object> option = new HashMap<>();
            option.put("name", String.valueOf(number));
            option.put("value", number);
            datas.add(option);
        }
        this.datas = datas;
        this.setText(name);
    }

    public void setOnSpinnerItemClickListener(OnSpinnerItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * 设置窗口的需要显示的间隔
     *
     * @param mShowSpacerByPop
     */
    public void setOnShowPopSpacerByPop(View mShowSpacerByPop) {
        this.mShowSpacerByPop = mShowSpacerByPop;
    }
}
