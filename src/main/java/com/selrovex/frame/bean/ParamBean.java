/*
 * Top level of a nested holder: it carries a list of ParamAMBean, each of which carries
 * ParamChildPBean entries, plus string fields that start as empty strings.
 */
package com.selrovex.frame.bean;

import java.util.ArrayList;
import java.util.List;

public class ParamBean {
    /**
     * getAM returns this same list, so ParamAMBean items can be added in place; setAM replaces it
     * and keeps whatever value is passed, null included.
     */
    private List<ParamAMBean> AM = new ArrayList<>();
    private String LN = "";
    private String MC = "";
    private String RN = "";
    private String TC = "";
    private String UID = "";

    public List<ParamAMBean> getAM() {
        return AM;
    }

    public void setAM(List<ParamAMBean> AM) {
        this.AM = AM;
    }

    public String getLN() {
        return LN;
    }

    public void setLN(String LN) {
        this.LN = LN;
    }

    public String getMC() {
        return MC;
    }

    public void setMC(String MC) {
        this.MC = MC;
    }

    public String getRN() {
        return RN;
    }

    public void setRN(String RN) {
        this.RN = RN;
    }

    public String getTC() {
        return TC;
    }

    public void setTC(String TC) {
        this.TC = TC;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }
}
