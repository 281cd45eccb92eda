/*
 * One node of the address tree with an id and name, filled by Gson, and its child entries at the
 * next level.
 */
package com.selrovex.frame.util.pickeraddr.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 省/市/区数据，cityList 为下一级
 */
public class CityInfoBean {

    private String id;
    private String name;
    /**
     * Empty by default, so an entry that has no children in the JSON gives an empty list.
     */
    private List<CityInfoBean> cityList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<CityInfoBean> getCityList() {
        return cityList;
    }
}
