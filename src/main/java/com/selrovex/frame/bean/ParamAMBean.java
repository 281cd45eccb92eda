/*
 * Mutable data holder with string fields and a list of ParamChildPBean entries. Every field starts
 * non-null with a preset default, so a freshly built instance can be used without calling any
 * setter.
 */
package com.selrovex.frame.bean;

import java.util.ArrayList;
import java.util.List;

public class ParamAMBean {
    private String FHTSXH = "1";
    private String FHZTXH = "1";
    private String M = "HouseTradeApp_BLL.TradeApp.TestBLL.GetTestImage";
    /**
     * The list is created empty, and getP hands out this same instance, so entries can be appended
     * through the getter.
     */
    private List<ParamChildPBean> P = new ArrayList<>();
    private String ZTPDTJ = "1";
    private String ZTPDZ = "";

    public String getFHTSXH() {
        return FHTSXH;
    }

    public void setFHTSXH(String FHTSXH) {
        this.FHTSXH = FHTSXH;
    }

    public String getFHZTXH() {
        return FHZTXH;
    }

    public void setFHZTXH(String FHZTXH) {
        this.FHZTXH = FHZTXH;
    }

    public String getM() {
        return M;
    }

    public void setM(String m) {
        M = m;
    }

    public List<ParamChildPBean> getP() {
        return P;
    }

    public void setP(List<ParamChildPBean> p) {
        P = p;
    }

    public String getZTPDTJ() {
        return ZTPDTJ;
    }

    public void setZTPDTJ(String ZTPDTJ) {
        this.ZTPDTJ = ZTPDTJ;
    }

    public String getZTPDZ() {
        return ZTPDZ;
    }

    public void setZTPDZ(String ZTPDZ) {
        this.ZTPDZ = ZTPDZ;
    }
}
