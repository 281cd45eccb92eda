/*
 * Bundles the lists that make up a home page: three lists of HomePageModel entries and one list of
 * APPIndex groups, each of which holds HomePageModel entries in turn. Every getter creates an
 * empty ArrayList on first read when its field is null and keeps it. Callers can therefore add to
 * the returned list directly and the additions stay in this object.
 */
package com.selrovex.frame.data.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomePageInfo implements Serializable {
    private List<HomePageModel> Main_List;
    private List<HomePageModel> Helper_List;
    private List<HomePageModel> Article_List ;
    private List<APPIndex> APPIndex_List;

    public List<HomePageModel> getMain_List() {
        if (Main_List == null) {
            Main_List = new ArrayList<>();
        }
        return Main_List;
    }

    public void setMain_List(List<HomePageModel> main_List) {
        Main_List = main_List;
    }

    public List<HomePageModel> getHelper_List() {
        if (Helper_List == null) {
            Helper_List = new ArrayList<>();
        }
        return Helper_List;
    }

    public void setHelper_List(List<HomePageModel> helper_List) {
        Helper_List = helper_List;
    }

    public List<HomePageModel> getArticle_List() {
        if (Article_List == null) {
            Article_List = new ArrayList<>();
        }
        return Article_List;
    }

    public void setArticle_List(List<HomePageModel> article_List) {
        Article_List = article_List;
    }

    public List<APPIndex> getAPPIndex_List() {
        if (APPIndex_List == null) {
            APPIndex_List = new ArrayList<>();
        }
        return APPIndex_List;
    }

    /**
     * Stores the caller's list itself, so later changes made through either reference are shared.
     * Passing null makes the next getAPPIndex_List call start a fresh empty list.
     */
    public void setAPPIndex_List(List<APPIndex> appIndexList) {
        APPIndex_List = appIndexList;
    }
}
