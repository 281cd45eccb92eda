package com.selrovex.frame.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.selrovex.frame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The title bar, the slide menu and the ripple overlay. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class WidgetsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A title bar given only its title text shows that text in a colour other than the bar's. */
    @Test
    public void titleShowsOnDefaultBar() {
        // Only titleString is given, so the bar and the title colours both come from the view's
        // defaults.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.titleString, "设置").build();
        BaseTitleView title = new BaseTitleView(activity, attrs);
        // The cast holds only while the nav background is a ColorDrawable.
        int bar = ((ColorDrawable) title.findViewById(R.id.nav).getBackground()).getColor();
        assertEquals("设置", title.getTextViewTitle().getText().toString());
        assertNotEquals(bar, title.getTextViewTitle().getCurrentTextColor());
    }

    /** After setTitles, resumeTitle restores the shown cell, and titles keep their size however often they are set. */
    @Test
    public void slideMenuTitlesStay() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.number, "2")
                .addAttribute(R.attr.titles, "区域,价格")
                .addAttribute(R.attr.errors, "无区域,无价格")
                .build();
        WHawkSlideMenu menu = new WHawkSlideMenu(activity, attrs);
        // The size is read before any setTitles, so the later calls are measured against the first
        // layout.
        float size = ((TextView) menu.getChildAt(0)).getTextSize();
        String[] titles = {"城区", "面积"};

        menu.setTitles(titles);
        ((TextView) menu.getChildAt(0)).setText("东区");
        menu.resumeTitle(0);
        assertEquals("城区", ((TextView) menu.getChildAt(0)).getText().toString());

        // Two more calls with the same titles: the size must not drift with each call.
        menu.setTitles(titles);
        menu.setTitles(titles);
        assertEquals(size, ((TextView) menu.getChildAt(1)).getTextSize(), 0.01f);
    }

    /** A ripple started again while one runs stays shown and reports no end for the one it replaced. */
    @Test
    public void rippleRestartKeepsShowing() {
        RippleView ripple = new RippleView(activity);
        final List<String> ends = new ArrayList<>();
        ripple.setListaner(new RippleView.RippleViewListaner() {
            @Override
            public void end() {
                ends.add("end");
            }
        });
        ripple.setVisibility(View.VISIBLE);
        ripple.startAnimator(Color.BLUE);
        // The second start replaces the running ripple. The stop right after must neither hide the
        // view nor report an end.
        ripple.startAnimator(Color.BLUE);
        ripple.stopAnimator(Color.BLUE);

        assertEquals(View.VISIBLE, ripple.getVisibility());
        assertEquals("[]", ends.toString());
    }
}
