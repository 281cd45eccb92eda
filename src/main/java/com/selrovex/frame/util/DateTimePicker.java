/*
 * Shows a TimeSelector dialog in mode YMD, YMDHM or HM and writes the picked value into a
 * TextView. Each method sets the dialog's title and preselects the view's current text, or
 * currentTxt when the view is empty, then shows the dialog.
 */
package com.selrovex.frame.util;

import android.content.Context;
import android.widget.TextView;

import com.selrovex.frame.util.pickertime.TimeSelector;

public class DateTimePicker
{
	public static void selectDate(Context cxt, String title, String currentTxt, final TextView textView)
	{
		// Same as the five-argument version, with no listener.
		selectDate(cxt, title, currentTxt, textView, null);
	}

	public static void selectDate(Context cxt, String title, String currentTxt, final TextView textView, final OnPickerResultListener onPickerResultListener)
	{
		TimeSelector dateTimeSelector = new TimeSelector(cxt,
				new TimeSelector.ResultHandler()
				{
					@Override
					public void handle(String time)
					{
						// An empty result leaves the view's text as it was, but the listener is
						// still called with StringUtil.toString(time), so it also receives empty
						// results.
						if (StringUtil.isNotEmpty(time))
						{
							textView.setText(time);
						}
						if (onPickerResultListener != null)
						{
							onPickerResultListener.onResult(StringUtil.toString(time));
						}
					}
				}, "", "", TimeSelector.MODE.YMD, false);
		dateTimeSelector.setTitle(title);
		// The view's existing text takes precedence as the preselected value, so reopening the
		// dialog starts from the last pick.
		if (StringUtil.isNotEmpty(textView.getText().toString()))
		{
			dateTimeSelector.setDateSelected(textView.getText().toString());
		}
		else
		{
			dateTimeSelector.setDateSelected(currentTxt);
		}
		dateTimeSelector.show();
	}

	/**
	 * isFlush is passed straight to the TimeSelector; selectDate always passes false.
	 */
	public static void selectDateTime(Context cxt, boolean isFlush, String title, String currentTxt, final TextView textView)
	{
		TimeSelector dateTimeSelector = new TimeSelector(cxt,
				new TimeSelector.ResultHandler()
				{
					@Override
					public void handle(String time)
					{
						if (StringUtil.isNotEmpty(time))
						{
							textView.setText(time);
						}
					}
				}, "", "", TimeSelector.MODE.YMDHM,isFlush);
		dateTimeSelector.setTitle(title);
		if (StringUtil.isNotEmpty(textView.getText().toString()))
		{
			dateTimeSelector.setDateSelected(textView.getText().toString());
		}
		else
		{
			dateTimeSelector.setDateSelected(currentTxt);
		}
		dateTimeSelector.show();
	}

	/**
	 * Same flow as selectDateTime, but in HM mode.
	 */
	public static void selectTime(Context cxt, boolean isFlush, String title, String currentTxt, final TextView textView)
	{
		TimeSelector dateTimeSelector = new TimeSelector(cxt,
				new TimeSelector.ResultHandler()
				{
					@Override
					public void handle(String time)
					{
						if (StringUtil.isNotEmpty(time))
						{
							textView.setText(time);
						}
					}
				}, "", "", TimeSelector.MODE.HM,isFlush);

		dateTimeSelector.setTitle(title);
		if (StringUtil.isNotEmpty(textView.getText().toString()))
		{
			dateTimeSelector.setDateSelected(textView.getText().toString());
		}
		else
		{
			dateTimeSelector.setDateSelected(currentTxt);
		}
		dateTimeSelector.show();
	}

	public interface OnPickerResultListener
	{
		public void onResult(String result);
	}

}
