/*
 * A vertical, centred LinearLayout that builds its own icon ImageView and label TextView from XML
 * attributes. It redraws both through refresh whenever the selected flag or a colour or icon
 * changes. BottomBarLayout flips the flag through setStatus, and the public setters replace the
 * selected text colour or either icon afterwards.
 */
package com.selrovex.bottombarlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovex.frame.R;

/**
 * One bottom bar tab: an icon over a label, each with a normal and a selected look.
 */
public class BottomBarItem extends LinearLayout {

    private final ImageView imageView;
    private final TextView textView;
    private int iconNormalResourceId;
    private int iconSelectedResourceId;
    private int textColorNormal;
    private int textColorSelected;
    /**
     * True means selected; setStatus is the only method that writes it.
     */
    private boolean status;

    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomBarItem);
        // 0 stands for an absent attribute; refresh then leaves the current image alone.
        iconNormalResourceId = ta.getResourceId(R.styleable.BottomBarItem_iconNormal, 0);
        iconSelectedResourceId = ta.getResourceId(R.styleable.BottomBarItem_iconSelected, 0);
        textColorNormal = ta.getColor(R.styleable.BottomBarItem_itemTextColorNormal, Color.parseColor("#999999"));
        textColorSelected = ta.getColor(R.styleable.BottomBarItem_itemTextColorSelected, Color.parseColor("#3684FF"));
        String text = ta.getString(R.styleable.BottomBarItem_itemText);
        // Every attribute is read before recycle, since the TypedArray must not be used after it.
        ta.recycle();

        // 24 dp converted to pixels, for example 72 px at density 3.0.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(iconSize, iconSize));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setText(text);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Runs once so the item shows its normal look before any selection is made.
        refresh();
    }

    /**
     * Callers may style this view, but refresh sets its text colour again on every state change,
     * so a colour set directly on it is overwritten.
     */
    public TextView getTextView() {
        return textView;
    }

    public void setTextColorSelected(int color) {
        textColorSelected = color;
        refresh();
    }

    public void setIconNormalResourceId(int resId) {
        iconNormalResourceId = resId;
        refresh();
    }

    public void setIconSelectedResourceId(int resId) {
        iconSelectedResourceId = resId;
        refresh();
    }

    void setStatus(boolean selected) {
        status = selected;
        refresh();
    }

    private void refresh() {
        int icon = status ? iconSelectedResourceId : iconNormalResourceId;
        // A zero id leaves the previous image in place, so an item with only a normal icon keeps
        // showing that icon when selected.
        if (icon != 0) {
            imageView.setImageResource(icon);
        }
        textView.setTextColor(status ? textColorSelected : textColorNormal);
    }
}
