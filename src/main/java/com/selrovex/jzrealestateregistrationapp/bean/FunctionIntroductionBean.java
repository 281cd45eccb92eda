/*
 * Getters only, with no setters or constructor, so fields are filled reflectively, e.g. by a JSON
 * parser; contentList stays null when never set.
 */
package com.selrovex.jzrealestateregistrationapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 功能介绍（版本历史）条目，来自assets/versions_history_data.json
 */
public class FunctionIntroductionBean implements Serializable {
    private String title;
    private String time;
    private List<String> contentList;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public List<String> getContentList() {
        return contentList;
    }
}
