/*
 * A mutable id and name pair for one picked address level; both stay null until set.
 */
package com.selrovex.frame.util.pickeraddr.bean;

/**
 * 功能: 选中的省/市/区
 */
public class AddrBean {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
