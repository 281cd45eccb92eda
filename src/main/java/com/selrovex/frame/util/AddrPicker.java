/*
 * Opens an address selector dialog with the given title and writes the chosen address into a
 * TextView. The OnSelectedAddress callback is handed to the selector, whose interface reports a
 * province, city and area bean.
 */
package com.selrovex.frame.util;

import android.content.Context;
import android.widget.TextView;

import com.selrovex.frame.util.pickeraddr.AddrSelector;
import com.selrovex.frame.util.pickeraddr.bean.AddrBean;

public class AddrPicker
{
	public static void selectAddr(Context cxt, String title, String currentTxt, final TextView textView, final OnSelectedAddress onSelectedAddress)
	{
		AddrSelector addrSelector = new AddrSelector(cxt, new AddrSelector.ResultHandler() {
			@Override
			public void handle(String addr) {
				// An empty result leaves the TextView's current text unchanged.
				if (StringUtil.isNotEmpty(addr)) {
					textView.setText(addr);
				}
			}
		}, currentTxt ,onSelectedAddress);
		addrSelector.setTitle(title);
		// Text already in the view takes precedence over currentTxt as the initial selection.
		if (StringUtil.isNotEmpty(textView.getText().toString())) {
			addrSelector.setAddrSelected(textView.getText().toString());
		} else {
			addrSelector.setAddrSelected(currentTxt);
		}
		addrSelector.show();
	}
	
	
	public interface OnSelectedAddress
	{
		void onSelected(AddrBean provinceBean, AddrBean cityBean , AddrBean areaBean);
	}
}
