/*
 * Serializable version-check result. Every setter stores its value and also records the field's
 * name in UpdateColumns, at most once, so the list shows which fields have been assigned since
 * creation or since the last clearUpdateColumns. Most getters pass the stored value through
 * StringUtil conversions, and the company list getter creates an empty list on demand.
 * setUpdateColumns and clearUpdateColumns control the tracking list itself.
 */
package com.selrovex.frame.data;

import com.selrovex.frame.data.user.CompanyInfo;
import com.selrovex.frame.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 更新版本信息
 */
public class VersionInfo implements Serializable {
    //服务地址
    private String APISiteUrl;

    //前台主页
    private String MobileSiteUrl;

    //版本号
    private String Version;

    //更新类型
    private Integer UpdateType;

    //更新说明
    private String Instructions;

    //更新链接
    private String UpdateLink;

    //主页显示设置
    private String HomeLinkDisplaySetting;

    //主页样式编码
    private String LouyTemplateCode;

    // 公司的基本信息集合
    private List<CompanyInfo> CompanyInfoList;

    // 更新内容名
    private List<String> UpdateColumns = new ArrayList<>();

    public void setLouyTemplateCode(String louyTemplateCode) {
        // The contains check keeps names unique, e.g. calling setVersion twice still leaves one
        // "Version" entry. If the list was replaced with null, no name is recorded.
        if (UpdateColumns != null && !UpdateColumns.contains("LouyTemplateCode")) {
            UpdateColumns.add("LouyTemplateCode");
        }
        LouyTemplateCode = louyTemplateCode;
    }

    /**
     * Unlike the other string getters, this one returns the raw field without StringUtil.
     */
    public String getLouyTemplateCode() {
        return LouyTemplateCode;
    }

    public void setVersion(String version) {
        if (UpdateColumns != null && !UpdateColumns.contains("Version")) {
            UpdateColumns.add("Version");
        }
        Version = version;
    }

    public String getVersion() {
        return StringUtil.toString(Version);
    }

    public void setUpdateType(Integer updateType) {
        if (UpdateColumns != null && !UpdateColumns.contains("UpdateType")) {
            UpdateColumns.add("UpdateType");
        }
        UpdateType = updateType;
    }

    public Integer getUpdateType() {
        // The Integer field goes through StringUtil.toInt rather than being returned directly.
        return StringUtil.toInt(UpdateType);
    }

    public void setInstructions(String instructions) {
        if (UpdateColumns != null && !UpdateColumns.contains("Instructions")) {
            UpdateColumns.add("Instructions");
        }
        Instructions = instructions;
    }

    public String getInstructions() {
        return StringUtil.toString(Instructions);
    }

    public void setUpdateLink(String updateLink) {
        if (UpdateColumns != null && !UpdateColumns.contains("UpdateLink")) {
            UpdateColumns.add("UpdateLink");
        }
        UpdateLink = updateLink;
    }

    public String getUpdateLink() {
        return StringUtil.toString(UpdateLink);
    }

    public void setAPISiteUrl(String APISiteUrl) {
        if (UpdateColumns != null && !UpdateColumns.contains("APISiteUrl")) {
            UpdateColumns.add("APISiteUrl");
        }
        this.APISiteUrl = APISiteUrl;
    }

    public String getAPISiteUrl() {
        return StringUtil.toString(APISiteUrl);
    }

    public void setMobileSiteUrl(String MobileSiteUrl) {
        if (UpdateColumns != null && !UpdateColumns.contains("MobileSiteUrl")) {
            UpdateColumns.add("MobileSiteUrl");
        }
        this.MobileSiteUrl = MobileSiteUrl;
    }

    public String getMobileSiteUrl() {
        return StringUtil.toString(MobileSiteUrl);
    }

    public void setHomeLinkDisplaySetting(String HomeLinkDisplaySetting) {
        if (UpdateColumns != null && !UpdateColumns.contains("HomeLinkDisplaySetting")) {
            UpdateColumns.add("HomeLinkDisplaySetting");
        }
        this.HomeLinkDisplaySetting = HomeLinkDisplaySetting;
    }

    public String getHomeLinkDisplaySetting() {
        return StringUtil.toString(HomeLinkDisplaySetting);
    }

    /**
     * The name is recorded even when null is passed; the getter then still hands back an empty
     * list.
     */
    public void setCompanyInfoList(List<CompanyInfo> companyInfoList) {
        if (UpdateColumns != null && !UpdateColumns.contains("CompanyInfoList")) {
            UpdateColumns.add("CompanyInfoList");
        }
        CompanyInfoList = companyInfoList;
    }

    public List<CompanyInfo> getCompanyInfoList() {
        // Lazily creates the list so callers can add to or iterate it without a null check.
        if (CompanyInfoList == null) {
            CompanyInfoList = new ArrayList<>();
        }
        return CompanyInfoList;
    }

    /**
     * Replaces the tracking list outright. Passing null turns off recording in every setter, and
     * getUpdateColumns returns null until clearUpdateColumns runs.
     */
    public void setUpdateColumns(List<String> updateColumns) {
        UpdateColumns = updateColumns;
    }

    public List<String> getUpdateColumns() {
        return UpdateColumns;
    }

    /**
     * Empties the tracking list, or recreates it when it is null, so later setter calls record
     * names again from a blank state.
     */
    public void clearUpdateColumns() {
        if (UpdateColumns == null) {
            UpdateColumns = new ArrayList<>();
        } else {
            UpdateColumns.clear();
        }
    }
}
