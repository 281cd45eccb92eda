/*
 * A NumberPicker whose value is used directly as an index into a copied list of address entries.
 * setData replaces the entries and resets the wheel's range and labels. When a scroll lands on a
 * value, the entry at that index goes to the select listener, and getSelectedAddr reads the same
 * index.
 */
package com.selrovex.frame.util.pickeraddr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.selrovex.frame.util.pickeraddr.bean.AddrBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 省/市/区滚轮，滚动停下的项通过 onSelectListener 通知
 */
public class PickerAddrView extends NumberPicker {

    private final List<AddrBean> mData = new ArrayList<>();
    private onSelectListener mSelectListener;

    public PickerAddrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the picker's inner text field from taking focus, so the wheel can only be
        // scrolled, not typed into.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // With an empty list the wheel still holds one blank slot at value 0; the size
                // check keeps that slot from being reported.
                if (mSelectListener != null && newVal < mData.size()) {
                    mSelectListener.onSelect(mData.get(newVal));
                }
            }
        });
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /** 调用方会清空并重填同一个 list 再传进来，所以这里复制一份 */
    public void setData(List<AddrBean> data) {
        mData.clear();
        mData.addAll(data);
        // There is always at least one slot, e.g. an empty list gives names [""] and a range of
        // 0..0, while three entries give three names and a range of 0..2.
        String[] names = new String[Math.max(1, mData.size())];
        names[0] = "";
        for (int i = 0; i < mData.size(); i++) {
            names[i] = mData.get(i).getName();
        }
        // The displayed values are cleared before the range changes, so the old names array is
        // never checked against a new max it no longer fits, e.g. when growing from 5 names to 30.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(names.length - 1);
        setDisplayedValues(names);
    }

    /**
     * Indexes outside the list are ignored, and the wheel stays where it was.
     */
    public void setSelected(int index) {
        if (index >= 0 && index < mData.size()) {
            setValue(index);
        }
    }

    /**
     * Selects the first entry whose name equals the argument; with no match the wheel stays put.
     */
    public void setSelected(String name) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getName().equals(name)) {
                setValue(i);
                return;
            }
        }
    }

    public AddrBean getSelectedAddr() {
        // The blank slot of an empty list yields a fresh AddrBean with a null id and name.
        return getValue() < mData.size() ? mData.get(getValue()) : new AddrBean();
    }

    public void setCanScroll(boolean canScroll) {
        setEnabled(canScroll);
    }

    public void setIsLoop(boolean isLoop) {
        // Turns wrapping from the last entry back to the first on or off.
        setWrapSelectorWheel(isLoop);
    }

    public interface onSelectListener {
        void onSelect(AddrBean addrBean);
    }
}
