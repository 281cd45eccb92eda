package com.selrovex.frame.component;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items one row shows when swiped open.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
