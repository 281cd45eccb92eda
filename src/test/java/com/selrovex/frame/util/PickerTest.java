/*
 * Exercises the address and date picker dialogs under Robolectric. Each test opens a dialog, turns
 * its NumberPicker wheels through the shadow's stored listener and idles the main looper so that
 * dependent wheels refill. It then clicks confirm, cancel or the title and checks the field text
 * and what the callback appended to result. Address tests first load province data into the
 * CityListLoader singleton, which the pickers read.
 */
package com.selrovex.frame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.util.pickeraddr.AddrSelector;
import com.selrovex.frame.util.pickeraddr.CityListLoader;
import com.selrovex.frame.util.pickeraddr.bean.AddrBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNumberPicker;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /**
     * Shared by the callbacks of one test; the looping and repeated-show tests reset it before
     * each round.
     */
    private final StringBuilder result = new StringBuilder();

    /** the user turns a wheel to index */
    private static void scroll(Dialog dialog, int wheel, int index) {
        // NumberPicker.setValue does not notify its listener, so after setting the value the
        // listener held by the shadow is called with the old and new values, as a user's turn
        // would be. The idle of 100 ms then runs what the listener posted to the main looper. The
        // index argument is a picker value, not an offset: the year wheel takes 2021.
        NumberPicker picker = (NumberPicker) dialog.findViewById(wheel);
        int old = picker.getValue();
        picker.setValue(index);
        ((ShadowNumberPicker) Shadow.extract(picker)).getOnValueChangeListener().onValueChange(picker, old, index);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static String shown(Dialog dialog, int wheel) {
        NumberPicker picker = (NumberPicker) dialog.findViewById(wheel);
        // With displayed values the label is displayedValues[value - minValue], so minValue 0 and
        // value 1 give the second label. Without them the value itself is shown, as for year 2020.
        return picker.getDisplayedValues() != null ? picker.getDisplayedValues()[picker.getValue() - picker.getMinValue()] : String.valueOf(picker.getValue());
    }

    private TextView field(Activity activity, String text) {
        TextView field = new TextView(activity);
        field.setText(text);
        return field;
    }

    @Test
    public void theAddressPickerReturnsTheChosenProvinceCityAndDistrict() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CityListLoader.getInstance().loadProData(activity); // as MainTabActivity preloads it
        TextView field = field(activity, "");
        AddrPicker.selectAddr(activity, "所在地区", "", field, new AddrPicker.OnSelectedAddress() {
            @Override
            public void onSelected(AddrBean province, AddrBean city, AddrBean area) {
                result.append(province.getId()).append(' ').append(city.getId()).append(' ').append(area.getId());
            }
        });
        // The latest dialog is the one selectAddr just showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The wheels cascade: province 0 refills the city wheel, whose shown entry must then be
        // 郑州市. City 1 refills the districts, and district 3 gives the final 山阳区.
        scroll(dialog, R.id.province_pv, 0);
        assertEquals("郑州市", shown(dialog, R.id.city_pv));
        scroll(dialog, R.id.city_pv, 1);
        assertEquals("解放区", shown(dialog, R.id.district_pv));
        scroll(dialog, R.id.district_pv, 3);
        dialog.findViewById(R.id.tv_select).performClick();

        // The field gets the three shown names joined with "-", while the callback gets the beans'
        // ids in the same order.
        assertEquals("河南省-焦作市-山阳区", field.getText().toString());
        assertEquals("410000 410800 410811", result.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theAddressPickerStartsAtTheFieldsAddressAndCancelKeepsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CityListLoader.getInstance().loadProData(activity);
        TextView field = field(activity, "广东省-深圳市-南山区");
        // A null listener checks that the picker opens and cancels with no callback.
        AddrPicker.selectAddr(activity, "所在地区", "", field, null);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the district wheel follows its city
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("广东省", shown(dialog, R.id.province_pv));
        assertEquals("深圳市", shown(dialog, R.id.city_pv));
        assertEquals("南山区", shown(dialog, R.id.district_pv));
        // Turning the province and then cancelling must leave the field's starting text unchanged.
        scroll(dialog, R.id.province_pv, 1);
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals("广东省-深圳市-南山区", field.getText().toString());
    }

    /** Confirmed without turning a wheel, the picker returns what its wheels show, names and beans alike. */
    @Test
    public void theAddressPickerConfirmedUntouchedReturnsWhatItsWheelsShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CityListLoader.getInstance().loadProData(activity);
        // Three parallel arrays: an empty field, a province only and a province with a city. Each
        // must fill up to a full three-part address and the matching ids.
        String[] starts = {"", "广东省", "河南省-焦作市"};
        String[] results = {"北京市-北京市-西城区", "广东省-广州市-越秀区", "河南省-焦作市-解放区"};
        String[] ids = {"110000 110100 110102", "440000 440100 440104", "410000 410800 410802"};
        for (int i = 0; i < starts.length; i++) {
            result.setLength(0);
            TextView field = field(activity, starts[i]);
            AddrPicker.selectAddr(activity, "所在地区", "", field, new AddrPicker.OnSelectedAddress() {
                @Override
                public void onSelected(AddrBean province, AddrBean city, AddrBean area) {
                    result.append(province.getId()).append(' ').append(city.getId()).append(' ').append(area.getId());
                }
            });
            ShadowLooper.idleMainLooper(); // the dialog is laid out, then its district wheel follows the city
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Confirming untouched wheels must return exactly the names the wheels show.
            assertEquals(results[i], shown(dialog, R.id.province_pv) + "-" + shown(dialog, R.id.city_pv) + "-" + shown(dialog, R.id.district_pv));
            dialog.findViewById(R.id.tv_select).performClick();
            assertEquals(results[i], field.getText().toString());
            assertEquals(ids[i], result.toString());
        }
    }

    /** A picker shown again for a new address returns that address, not the beans or parts of the earlier choice. */
    @Test
    public void theAddressPickerShownAgainReturnsItsNewAddress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CityListLoader.getInstance().loadProData(activity);
        final StringBuilder text = new StringBuilder();
        // One AddrSelector serves three shows. The later rounds click through the dialog reference
        // taken on the first show, so they rely on the selector reusing that dialog.
        AddrSelector selector = new AddrSelector(activity, new AddrSelector.ResultHandler() {
            @Override
            public void handle(String addr) {
                text.setLength(0);
                text.append(addr);
            }
        }, "", new AddrPicker.OnSelectedAddress() {
            @Override
            public void onSelected(AddrBean province, AddrBean city, AddrBean area) {
                result.setLength(0);
                result.append(province.getId()).append(' ').append(city.getId()).append(' ').append(area.getId());
            }
        });
        selector.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        scroll(dialog, R.id.province_pv, 0);
        scroll(dialog, R.id.city_pv, 1);
        dialog.findViewById(R.id.tv_select).performClick();
        assertEquals("河南省-焦作市-解放区", text.toString());
        assertEquals("410000 410800 410802", result.toString());

        // A new full address set before show must replace the earlier choice: the ids change from
        // 410800/410802 to 440300/440305.
        selector.setAddrSelected("广东省-深圳市-南山区");
        selector.show();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        dialog.findViewById(R.id.tv_select).performClick();
        assertEquals("广东省-深圳市-南山区", text.toString());
        assertEquals("440000 440300 440305", result.toString());

        // A province alone makes the wheels fall on a city and district of their own, and
        // confirming returns those: 郑州市-中原区.
        selector.setAddrSelected("河南省");
        selector.show();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        dialog.findViewById(R.id.tv_select).performClick();
        assertEquals("河南省-郑州市-中原区", text.toString());
        assertEquals("410000 410100 410102", result.toString());
    }

    @Test
    public void theDatePickerReturnsTheChosenDateKeptInTheMonth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView field = field(activity, "");
        // The start date sets the wheels, so year shows 2020 and day shows 29.
        DateTimePicker.selectDate(activity, "选择日期", "2020-02-29", field, new DateTimePicker.OnPickerResultListener() {
            @Override
            public void onResult(String date) {
                result.append(date).append(';');
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2020", shown(dialog, R.id.year_pv));
        assertEquals("29", shown(dialog, R.id.day_pv));
        scroll(dialog, R.id.year_pv, 2021); // 2021 has no 29 February
        // Changing the year refits the day to the month's length, so 29 becomes 28.
        assertEquals("28", shown(dialog, R.id.day_pv));
        dialog.findViewById(R.id.tv_select).performClick();
        assertEquals("2021-02-28", field.getText().toString());
        // The listener gets the yyyy-MM-dd text once; the ';' is appended by the test.
        assertEquals("2021-02-28;", result.toString());
    }

    @Test
    public void cancellingTheDatePickerGivesNothingAndItsTitleGivesAnEmptyResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView field = field(activity, "2019-05-01");
        DateTimePicker.OnPickerResultListener listener = new DateTimePicker.OnPickerResultListener() {
            @Override
            public void onResult(String date) {
                result.append('[').append(date).append(']');
            }
        };
        DateTimePicker.selectDate(activity, "选择日期", "", field, listener);
        // Cancel calls no listener, so result stays empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals("", result.toString());
        DateTimePicker.selectDate(activity, "选择日期", "", field, listener);
        // A click on the title calls onResult with an empty string, which shows as "[]". In both
        // cases the field keeps its text.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_title).performClick();
        assertEquals("[]", result.toString());
        assertEquals("2019-05-01", field.getText().toString());
    }
}
