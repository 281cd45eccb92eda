/*
 * Groups home-page link entries under a type string. The getter passes Type through
 * StringUtil.toString, and the list getter creates and keeps an empty list when none was set.
 */
package com.selrovex.frame.data.user;

import com.selrovex.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class APPIndex {
 
	private String Type;
	private List<HomePageModel> APPIndexLink_List;
	public String getType() {
		return StringUtil.toString(Type);
	}
	public void setType(String type) {
		Type = type;
	}
	public List<HomePageModel> getAPPIndexLink_List() {
		if(APPIndexLink_List == null){
			APPIndexLink_List = new ArrayList<HomePageModel>();
		}
		return APPIndexLink_List;
	}
	public void setAPPIndexLink_List(List<HomePageModel> appIndexLinkList) {
		APPIndexLink_List = appIndexLinkList;
	}
}
