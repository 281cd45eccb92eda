/*
 * Wires an XTabLayout to a three-page ViewPager. The test checks that tabs take their titles from
 * the pager adapter, that tapping a tab turns the page and recolours its label, and that turning
 * the page selects the matching tab. It reaches the label through the first child and the private
 * mTextView field, so renaming that field or reordering the layout's children fails this test.
 */
package com.selrovex.frame.util.xtablayout;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XTabLayoutTest {

    /** As Tab1/Tab22 set it up: tabs titled by the pager, a tab tap turns the page and tells the listener, and the strip/mTextView shape the screens reflect on holds. */
    @Test
    public void tabsFollowPagerAndReflectionShapeHolds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        XTabLayout tabLayout = new XTabLayout(activity, null);
        ViewPager pager = new ViewPager(activity);
        // Gives the pager a unique view id, which a pager created in code lacks.
        pager.setId(View.generateViewId());
        root.addView(tabLayout, new LinearLayout.LayoutParams(480, 100));
        root.addView(pager, new LinearLayout.LayoutParams(480, 300));
        activity.setContentView(root);
        final String[] titles = {"通知公告", "政策法规", "办事指南"};
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so an identity check matches a
                // page to its object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView tv = new TextView(container.getContext());
                tv.setText(titles[position]);
                container.addView(tv);
                return tv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#3683ff"));
        // The first colour is for unselected tabs and the second for the selected one; the later
        // colour assertions check both.
        tabLayout.setTabTextColors(Color.parseColor("#333333"), Color.parseColor("#3683ff"));
        tabLayout.setupWithViewPager(pager);
        final List<Integer> selected = new ArrayList<>();
        // Added after setupWithViewPager, so the initial selection of tab 0 is not recorded and
        // the list starts with 2.
        tabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                selected.add(tab.getPosition());
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
            }
        });
        // Runs pending work so the tab views exist in the strip before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout strip = (LinearLayout) tabLayout.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        View tabView = strip.getChildAt(2);
        Field field = tabView.getClass().getDeclaredField("mTextView");
        field.setAccessible(true);
        // The label of the third tab, read again after each selection change.
        TextView label = (TextView) field.get(tabView);
        assertEquals("办事指南", label.getText().toString());

        tabView.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Color.parseColor("#3683ff"), label.getCurrentTextColor());
        // Moving the pager back selects tab 0 and returns tab 2's label to the unselected colour.
        pager.setCurrentItem(0);
        assertEquals("[2, 0]", selected.toString());
        assertEquals(Color.parseColor("#333333"), label.getCurrentTextColor());
    }
}
