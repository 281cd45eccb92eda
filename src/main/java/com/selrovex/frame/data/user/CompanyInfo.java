/*
 * Carries a company's ID, full name, short name and site code as plain strings. Setters store
 * values unchecked, and every getter routes its field through StringUtil.toString.
 */
package com.selrovex.frame.data.user;

import com.selrovex.frame.util.StringUtil;

import java.io.Serializable;

/**
 * 公司信息，包括公司的ID、名称、简称和站点代码
 */
public class CompanyInfo implements Serializable {

    //公司ID
    private String CompanyID;

    //公司名称
    private String CompanyName;

    //公司的简称
    private String CompanyShortName;

    //站点代码
    private String SiteCode;

    public String getCompanyID() {
        return StringUtil.toString(CompanyID);
    }

    public void setCompanyID(String companyID) {
        CompanyID = companyID;
    }

    public String getCompanyName() {
        return StringUtil.toString(CompanyName);
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getCompanyShortName() {
        return StringUtil.toString(CompanyShortName);
    }

    public void setCompanyShortName(String companyShortName) {
        CompanyShortName = companyShortName;
    }

    /**
     * The site code is stored without validation, so whatever string the setter received is what
     * gets passed to StringUtil.toString here.
     */
    public String getSiteCode() {
        return StringUtil.toString(SiteCode);
    }

    public void setSiteCode(String siteCode) {
        SiteCode = siteCode;
    }
}
