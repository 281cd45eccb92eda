/*
 * A bottom dialog with five wheels: year, month, day, hour and minute. The mode shows the date
 * wheels, the time wheels, or all five. A single Calendar holds the selection. Any wheel change
 * rebuilds it from all five wheel values, and refresh then clamps it between the start and end
 * bounds and resets every wheel's range and value from it. show runs refresh before displaying, so
 * setDateSelected only needs to update the Calendar before show for its value to appear. Select
 * formats the Calendar with the mode's pattern, the title returns an empty string, and cancel
 * returns nothing.
 */
package com.selrovex.frame.util.pickertime;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selrovex.frame.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 功能: 日期/时间选择对话框。YMD 返回 yyyy-MM-dd，YMDHM 返回 yyyy-MM-dd HH:mm，HM 返回 HH:mm；
 * 点标题返回空串。startDate/endDate 为空时范围是 1900-01-01 00:00 到 2100-12-31 23:59
 */
public class TimeSelector {

    /**
     * Each mode's pattern is used both to format the handler's result and to parse input to
     * setDateSelected.
     */
    public enum MODE {
        YMD("yyyy-MM-dd"), YMDHM("yyyy-MM-dd HH:mm"), HM("HH:mm");

        private final String format;

        MODE(String format) {
            this.format = format;
        }
    }

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * The bounds are always parsed with this full pattern, so even in HM mode start and end must
     * include both a date and a time.
     */
    private static final String RANGE_FORMAT = "yyyy-MM-dd HH:mm";
    private final ResultHandler handler;
    private final MODE mode;
    private final Calendar startCalendar = Calendar.getInstance();
    private final Calendar endCalendar = Calendar.getInstance();
    private final Calendar selectedCalendar = Calendar.getInstance();
    private final Dialog selectorDialog;
    private final TextView tv_title;
    private final NumberPicker year_pv, month_pv, day_pv, hour_pv, minute_pv;

    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate, MODE mode, boolean isFlush) {
        this.handler = resultHandler;
        this.mode = mode;
        startCalendar.setTimeInMillis(parse(startDate, RANGE_FORMAT, "1900-01-01 00:00"));
        endCalendar.setTimeInMillis(parse(endDate, RANGE_FORMAT, "2100-12-31 23:59"));
        // Zeroing seconds and milliseconds keeps comparisons with the minute-precise bounds exact.
        // Otherwise, with the end bound at 23:59 and the clock at 23:59:30, the leftover seconds
        // would place the selection after the end.
        selectedCalendar.set(Calendar.SECOND, 0);
        selectedCalendar.set(Calendar.MILLISECOND, 0);

        selectorDialog = new Dialog(context, R.style.time_dialog);
        selectorDialog.setCancelable(false);
        selectorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        selectorDialog.setContentView(R.layout.dialog_selector_time);
        Window window = selectorDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getInstance(context).getScreenWidth();
        window.setAttributes(lp);

        tv_title = selectorDialog.findViewById(R.id.tv_title);
        // Hidden wheels still exist, and refresh keeps setting them, so in HM mode the date wheels
        // carry the selected date into every rebuild.
        year_pv = picker(R.id.year_pv, mode != MODE.HM);
        month_pv = picker(R.id.month_pv, mode != MODE.HM);
        day_pv = picker(R.id.day_pv, mode != MODE.HM);
        hour_pv = picker(R.id.hour_pv, mode != MODE.YMD);
        minute_pv = picker(R.id.minute_pv, mode != MODE.YMD);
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
                handler.handle(new SimpleDateFormat(TimeSelector.this.mode.format, Locale.CHINA).format(selectedCalendar.getTime()));
                selectorDialog.dismiss();
            }
        });
    }

    /**
     * A null or empty input parses the default; an unparsable input also falls back to the
     * default, and only if that fails is the current time used. SimpleDateFormat is lenient by
     * default, so an out-of-range field such as month 13 rolls over instead of failing.
     */
    private static long parse(String date, String format, String defaultDate) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        try {
            return sdf.parse(TextUtil.isEmpty(date) ? defaultDate : date).getTime();
        } catch (ParseException e) {
            try {
                return sdf.parse(defaultDate).getTime();
            } catch (ParseException ignored) {
                return System.currentTimeMillis();
            }
        }
    }

    private NumberPicker picker(int id, boolean visible) {
        NumberPicker picker = selectorDialog.findViewById(id);
        picker.setVisibility(visible ? View.VISIBLE : View.GONE);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Caps the day at the length of the newly chosen month before the rebuild. For
                // example, day 31 with the month turned to 4 becomes 30; without the cap,
                // Calendar's leniency would roll it into the next month.
                int day = Math.min(day_pv.getValue(), maxDay(year_pv.getValue(), month_pv.getValue()));
                // The month wheel shows 1..12, but Calendar months are zero-based, hence the -1.
                selectedCalendar.set(year_pv.getValue(), month_pv.getValue() - 1, day, hour_pv.getValue(), minute_pv.getValue());
                // refresh resets ranges and values on all wheels, including the one that fired;
                // NumberPicker.setValue does not call the change listener, so this does not
                // recurse.
                refresh();
            }
        });
        return picker;
    }

    /**
     * The day is set to 1 explicitly so the current day can't roll the month over, e.g. the 31st
     * combined with month 4. Month 4 then gives 30, and month 2 of a leap year gives 29.
     */
    private static int maxDay(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** 选中的时间限制在范围内，各滚轮显示它 */
    private void refresh() {
        // The bounds are inclusive; a selection outside them snaps to the nearest bound, including
        // that bound's exact hour and minute.
        if (selectedCalendar.before(startCalendar)) {
            selectedCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
        } else if (selectedCalendar.after(endCalendar)) {
            selectedCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
        }
        int year = selectedCalendar.get(Calendar.YEAR), month = selectedCalendar.get(Calendar.MONTH) + 1;
        // Only the year wheel's range follows the bounds, while month, day, hour and minute always
        // offer their full ranges. Scrolling below the start month in the start year therefore
        // jumps the selection back to the start.
        setRange(year_pv, startCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR), year);
        setRange(month_pv, 1, 12, month);
        // The day range follows the selected year and month, so the wheel never offers a 31st in a
        // 30-day month.
        setRange(day_pv, 1, maxDay(year, month), selectedCalendar.get(Calendar.DAY_OF_MONTH));
        setRange(hour_pv, 0, 23, selectedCalendar.get(Calendar.HOUR_OF_DAY));
        setRange(minute_pv, 0, 59, selectedCalendar.get(Calendar.MINUTE));
    }

    /**
     * Labels are zero-padded to two digits, e.g. 0..59 gives "00".."59", while four-digit years
     * print unchanged. As in the address picker, displayed values are cleared before the range
     * changes, and value must lie within min..max.
     */
    private static void setRange(NumberPicker picker, int min, int max, int value) {
        String[] values = new String[max - min + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.format(Locale.CHINA, "%02d", min + i);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(values);
        picker.setValue(value);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /** 按当前模式的格式解析，解析不了时选中当前时间 */
    public boolean setDateSelected(String date) {
        // Empty input returns false and leaves the selection untouched; a parse failure does the
        // same.
        if (TextUtil.isEmpty(date)) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(mode.format, Locale.CHINA);
        try {
            Calendar parsed = Calendar.getInstance();
            parsed.setTime(sdf.parse(date));
            // In HM mode only the hour and minute are taken, so the selected date is kept. The
            // other modes replace the whole selection, so YMD input sets the time to 00:00.
            // Nothing is clamped until the next refresh.
            if (mode == MODE.HM) {
                selectedCalendar.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
                selectedCalendar.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
            } else {
                selectedCalendar.setTime(parsed.getTime());
            }
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public void show() {
        // Running refresh first gives every wheel its range and the clamped selection; before the
        // first refresh the wheels are unconfigured.
        refresh();
        selectorDialog.show();
    }
}
