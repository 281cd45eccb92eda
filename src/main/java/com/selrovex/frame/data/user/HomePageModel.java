/*
 * Describes one home-page link entry: identifiers, link type, names, address, picture, order and
 * remark, all kept as strings, plus a list of ArticleInfo items attached to the entry. Most
 * getters pass their field through StringUtil.toString, but getLinkName returns the raw field. The
 * article list is created empty on first read so callers can append to it.
 */
package com.selrovex.frame.data.user;

import com.selrovex.frame.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomePageModel implements Serializable {
    private String ID;
    private String APPTypeCode;
    private String LinkType;
    private String LinkName;
    private String DisplayLinkName;
    private String LinkAddr;
    private String PictureUrl;
    /**
     * OrderIndex is kept as text, so if entries are ordered by this string directly, "10" comes
     * before "9".
     */
    private String OrderIndex;
    private String Remark;

    private List<ArticleInfo> ArticleInfoList;

    public String getID() {
        return StringUtil.toString(ID);
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getAPPTypeCode() {
        return StringUtil.toString(APPTypeCode);
    }

    public void setAPPTypeCode(String APPTypeCode) {
        this.APPTypeCode = APPTypeCode;
    }

    public String getLinkType() {
        return StringUtil.toString(LinkType);
    }

    public void setLinkType(String linkType) {
        LinkType = linkType;
    }

    /**
     * Unlike the neighbouring getters, returns LinkName as stored, so an unset name yields null
     * rather than going through StringUtil.toString.
     */
    public String getLinkName() {
        return LinkName;
    }

    public void setLinkName(String linkName) {
        LinkName = linkName;
    }

    public String getDisplayLinkName() {
        return StringUtil.toString(DisplayLinkName);
    }

    public void setDisplayLinkName(String displayLinkName) {
        DisplayLinkName = displayLinkName;
    }

    public String getLinkAddr() {
        return StringUtil.toString(LinkAddr);
    }

    public void setLinkAddr(String linkAddr) {
        LinkAddr = linkAddr;
    }

    public String getPictureUrl() {
        return StringUtil.toString(PictureUrl);
    }

    public void setPictureUrl(String pictureUrl) {
        PictureUrl = pictureUrl;
    }

    public String getOrderIndex() {
        return StringUtil.toString(OrderIndex);
    }

    public void setOrderIndex(String orderIndex) {
        OrderIndex = orderIndex;
    }

    public String getRemark() {
        return StringUtil.toString(Remark);
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    /**
     * Lazily creates and keeps an empty list, so a null stored through setArticleInfoList is
     * replaced with a new list on the next read rather than returned.
     */
    public List<ArticleInfo> getArticleInfoList() {
        if (ArticleInfoList == null) {
            ArticleInfoList = new ArrayList<>();
        }
        return ArticleInfoList;
    }

    public void setArticleInfoList(List<ArticleInfo> articleInfoList) {
        ArticleInfoList = articleInfoList;
    }
}
