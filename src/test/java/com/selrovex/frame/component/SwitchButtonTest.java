/*
 * Checks under Robolectric that each click flips a SwitchButton and reports the new state to its
 * OnChangeListener, while setCurrentState changes the state without a report.
 */
package com.selrovex.frame.component;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {

    /** As Tab4 uses it: a tap flips and reports; the listener's setCurrentState reverts without a second report. */
    @Test
    public void tapTogglesAndFires() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final SwitchButton sb = new SwitchButton(activity, null);
        final List<Boolean> states = new ArrayList<>();
        sb.setCurrentState(false);
        sb.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton button, boolean state) {
                states.add(state);
                if (states.size() == 2) {
                    button.setCurrentState(true);
                }
            }
        });
        // Trace: click 1 goes false to true and reports true. Click 2 reports false, and the
        // listener sets true again without a third entry. Click 3 then flips true to false, so the
        // list reads [true, false, false].
        sb.performClick();
        sb.performClick();
        sb.performClick();
        assertEquals("[true, false, false]", states.toString());
    }
}
