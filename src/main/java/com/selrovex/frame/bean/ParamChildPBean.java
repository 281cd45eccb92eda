/*
 * Innermost holder of the nested parameter beans: three string fields, each starting as an empty
 * string rather than null.
 */
package com.selrovex.frame.bean;

public class ParamChildPBean {
    private String PN = "";
    private String PT = "";
    private String PV = "";

    public String getPN() {
        return PN;
    }

    public void setPN(String PN) {
        this.PN = PN;
    }

    public String getPT() {
        return PT;
    }

    public void setPT(String PT) {
        this.PT = PT;
    }

    public String getPV() {
        return PV;
    }

    public void setPV(String PV) {
        this.PV = PV;
    }
}
