/*
 * Gathers its BottomBarItem children after inflation and gives each a click listener bound to its
 * index among those items. It keeps the selection by marking the item at currentItem as selected
 * and every other item as not. A tap first changes the selection and only then calls the listener.
 */
package com.selrovex.bottombarlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of BottomBarItem children. A tap selects the item and then tells the listener; the
 * listener may call setCurrentItem to move the selection elsewhere (that call does not notify).
 */
public class BottomBarLayout extends LinearLayout {

    private final List<BottomBarItem> items = new ArrayList<>();
    private int currentItem;
    private OnItemSelectedListener onItemSelectedListener;

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children of other types are skipped, so positions count only items: with children [item,
        // divider, item], the second item gets position 1.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BottomBarItem) {
                final BottomBarItem item = (BottomBarItem) getChildAt(i);
                final int position = items.size();
                items.add(item);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // previous is read before setCurrentItem overwrites it; tapping the
                        // selected item again still calls the listener, with previous equal to
                        // position.
                        int previous = currentItem;
                        setCurrentItem(position);
                        if (onItemSelectedListener != null) {
                            onItemSelectedListener.onItemSelected(item, previous, position);
                        }
                    }
                });
            }
        }
        // Applies currentItem now that the items list is filled; its default is 0.
        setCurrentItem(currentItem);
    }

    /**
     * Positions outside 0..size-1 are accepted and leave every item unselected.
     */
    public void setCurrentItem(int position) {
        currentItem = position;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setStatus(i == position);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(BottomBarItem bottomBarItem, int previousPosition, int currentPosition);
    }
}
