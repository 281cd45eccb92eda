package com.selrovex.jzrealestateregistrationapp.bean;

import java.io.Serializable;

/**
 * App share info from GetAPPShareInfo: title, text, picture (relative to the service URL) and link.
 */
public class APPShare implements Serializable {
    /**
     * With no setters, these fields can only be filled from outside by their names, so renaming
     * one detaches it from its data.
     */
    private String Title;
    private String Desc;
    private String ImageUrl;
    private String Url;

    public String getTitle() {
        return Title;
    }

    public String getDesc() {
        return Desc;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getUrl() {
        return Url;
    }
}
