/*
 * A screen-wide dialog at the bottom of the screen, with three wheels for rooms, halls and
 * bathrooms. The wheels are built in the constructor and then set from the current value if it
 * parses. Select formats the three wheel values into one string for the handler, the title hands
 * back an empty string, and cancel dismisses without calling the handler. setCancelable(false)
 * stops the back key and outside taps from closing it, so one of these three controls has to be
 * used.
 */
package com.selrovex.frame.util.pickerhousetype;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.util.pickertime.ScreenUtil;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能: 户型选择对话框，结果如 "3室2厅1卫"；点标题返回空串
 */
public class HouseTypeSelector {

    /**
     * Matches the first run of digits, 室, digits, 厅, digits, 卫 anywhere in the text, e.g.
     * "xx3室2厅1卫 south" gives groups 3, 2 and 1.
     */
    private static final Pattern HOUSE_TYPE = Pattern.compile("(\\d+)室(\\d+)厅(\\d+)卫");
    private final Dialog selectorDialog;
    private final TextView tv_title;
    private final NumberPicker room_pv, hall_pv, toilet_pv;

    public HouseTypeSelector(Context context, final ResultHandler handler, String current) {
        selectorDialog = new Dialog(context, R.style.time_dialog);
        selectorDialog.setCancelable(false);
        selectorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        selectorDialog.setContentView(R.layout.dialog_selector_house_type);
        Window window = selectorDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width in pixels, so the dialog spans edge to edge.
        lp.width = ScreenUtil.getInstance(context).getScreenWidth();
        window.setAttributes(lp);

        tv_title = selectorDialog.findViewById(R.id.tv_title);
        room_pv = picker(R.id.room_pv, 1, "室");
        hall_pv = picker(R.id.hall_pv, 0, "厅");
        toilet_pv = picker(R.id.toilet_pv, 0, "卫");
        // Must come after the pickers are built, because setValue relies on the ranges set in
        // picker.
        setHouseTypeSelected(current);
        selectorDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectorDialog.dismiss();
            }
        });
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.handle("");
                selectorDialog.dismiss();
            }
        });
        selectorDialog.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the wheel values, not their labels. Because each wheel's min equals the
                // number in its first label, room value 3 is exactly the label "3室", and the
                // result is "3室2厅1卫".
                handler.handle(String.format(Locale.CHINA, "%d室%d厅%d卫", room_pv.getValue(), hall_pv.getValue(), toilet_pv.getValue()));
                selectorDialog.dismiss();
            }
        });
    }

    /**
     * Labels run from min to 9 and the range is min..9, so there are 10 - min labels, matching max
     * - min + 1. For example, min 1 gives "1室".."9室" for values 1..9, and min 0 gives ten labels
     * for 0..9.
     */
    private NumberPicker picker(int id, int min, final String unit) {
        NumberPicker picker = selectorDialog.findViewById(id);
        String[] values = new String[10 - min];
        for (int i = 0; i < values.length; i++) {
            values[i] = (min + i) + unit;
        }
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(min);
        picker.setMaxValue(9);
        picker.setDisplayedValues(values);
        return picker;
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setHouseTypeSelected(String houseType) {
        Matcher m = HOUSE_TYPE.matcher(houseType == null ? "" : houseType);
        // Uses find, not matches, so text around the pattern is allowed. With no match the wheels
        // keep their minimums of 1, 0 and 0. Digits outside 0..9 are not checked here, and a digit
        // run too long for an int makes parseInt throw.
        if (m.find()) {
            room_pv.setValue(Integer.parseInt(m.group(1)));
            hall_pv.setValue(Integer.parseInt(m.group(2)));
            toilet_pv.setValue(Integer.parseInt(m.group(3)));
        }
    }

    public void show() {
        selectorDialog.show();
    }

    public interface ResultHandler {
        void handle(String houseType);
    }
}
