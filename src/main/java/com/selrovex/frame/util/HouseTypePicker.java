/*
 * Opens a house type selector with the given title and writes a non-empty choice into the
 * TextView, preselecting the view's current text or, when it is empty, currentTxt.
 */
package com.selrovex.frame.util;

import android.content.Context;
import android.widget.TextView;

import com.selrovex.frame.util.pickerhousetype.HouseTypeSelector;

public class HouseTypePicker
{
	public static void selectHouseType(Context cxt, String title, String currentTxt, final TextView textView)
	{
		// currentTxt is also passed to the selector's constructor, separately from the
		// preselection set below.
		HouseTypeSelector houseTypeSelector = new HouseTypeSelector(cxt, new HouseTypeSelector.ResultHandler() {
			@Override
			public void handle(String houseType) {
				if (StringUtil.isNotEmpty(houseType)) {
					textView.setText(houseType);
				}
			}
		}, currentTxt);
		houseTypeSelector.setTitle(title);
		if (StringUtil.isNotEmpty(textView.getText().toString())) {
			houseTypeSelector.setHouseTypeSelected(textView.getText().toString());
		} else {
			houseTypeSelector.setHouseTypeSelected(currentTxt);
		}
		houseTypeSelector.show();
	}
}
