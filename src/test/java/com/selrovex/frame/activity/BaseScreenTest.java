package com.selrovex.frame.activity;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.selrovex.frame.R;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.fragment.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The frame's base screens: a fragment screen and the fragments it shows. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreenTest {

    /**
     * init only sets a layout, so the tests exercise the base class's own behaviour.
     */
    public static class FragmentScreen extends BaseFragmentActivity {
        @Override
        protected void init() {
            setContentView(R.layout.layout_no_data);
        }
    }

    /** A page whose button id is not in its layout. */
    @Inject(R.layout.layout_no_data)
    public static class Page extends BaseFragment {
        /**
         * R.id.submit is not in layout_no_data, so injection finds no view for this click field.
         */
        @Inject(value = R.id.submit, click = true)
        View submit;
        boolean ready;

        @Override
        protected void init() {
            ready = true;
        }

        @Override
        public void onSingleClick(View v) {
        }

        @Override
        public void lazyLoad() {
        }
    }

    /** Back first pops the fragment put on the back stack; only the next Back closes the screen. */
    @Test
    public void backPopsFragmentBeforeClosing() {
        FragmentScreen screen = Robolectric.buildActivity(FragmentScreen.class).setup().get();
        FragmentManager fm = screen.getSupportFragmentManager();
        // A fragment with no view is put on the back stack, so the first Back has something to
        // pop.
        fm.beginTransaction().add(new Fragment(), "detail").addToBackStack(null).commit();
        // This runs the commit at once. Otherwise the back stack would still be empty when Back is
        // pressed.
        fm.executePendingTransactions();

        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(0, fm.getBackStackEntryCount());
        assertNull(fm.findFragmentByTag("detail"));

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** A click field whose view the layout lacks is left null; the page still comes up. */
    @Test
    public void clickFieldWithoutViewLeavesPageUp() {
        FragmentScreen screen = Robolectric.buildActivity(FragmentScreen.class).setup().get();
        Page page = new Page();
        // The page is added to the activity's content root.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        // Idling runs the commit and brings the fragment up to having a view.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page.ready);
        assertNull(page.submit);
        assertNotNull(page.getView());
    }
}
