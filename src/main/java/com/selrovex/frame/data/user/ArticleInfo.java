/*
 * Holds one announcement article as strings, including a hit count and an issue date kept as text
 * rather than as numbers or dates. Instances sit in a HomePageModel's article list. Each getter
 * except getLinkAddr passes its field through StringUtil.toString before returning it.
 */
package com.selrovex.frame.data.user;

import com.selrovex.frame.util.StringUtil;

import java.io.Serializable;

/**
 * 公告（文章）信息
 */
public class ArticleInfo implements Serializable {


    //文章ID
    private String ArticleID;

    //公告类别
    private String PublicAnnouncementType;

    //标题
    private String Title;

    //内容
    private String ContentStr;

    //最新的发布日期
    private String LastIssueDateString;

    //单击次数
    private String HitCount;

    //缩略图的URL地址
    private String ThumbnailUrl;

    //链接地址
    private String LinkAddr;


    public String getArticleID() {
        return StringUtil.toString(ArticleID);
    }

    public void setArticleID(String articleID) {
        ArticleID = articleID;
    }

    public String getPublicAnnouncementType() {
        return StringUtil.toString(PublicAnnouncementType);
    }

    public void setPublicAnnouncementType(String publicAnnouncementType) {
        PublicAnnouncementType = publicAnnouncementType;
    }

    public String getTitle() {
        return StringUtil.toString(Title);
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContentStr() {
        return StringUtil.toString(ContentStr);
    }

    public void setContentStr(String contentStr) {
        ContentStr = contentStr;
    }

    /**
     * The date stays a string in whatever format the setter received; nothing here parses or
     * validates it.
     */
    public String getLastIssueDateString() {
        return StringUtil.toString(LastIssueDateString);
    }

    public void setLastIssueDateString(String lastIssueDateString) {
        LastIssueDateString = lastIssueDateString;
    }

    /**
     * HitCount is kept as text, so callers needing a number must parse it themselves, and the
     * setter accepts any string without checking.
     */
    public String getHitCount() {
        return StringUtil.toString(HitCount);
    }

    public void setHitCount(String hitCount) {
        HitCount = hitCount;
    }

    public String getThumbnailUrl() {
        return StringUtil.toString(ThumbnailUrl);
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        ThumbnailUrl = thumbnailUrl;
    }

    /**
     * Returns the field as stored, without StringUtil.toString, so a link that was never set, or
     * was set to null, comes back as null, unlike the other getters of this class.
     */
    public String getLinkAddr() {
        return LinkAddr;
    }

    public void setLinkAddr(String linkAddr) {
        LinkAddr = linkAddr;
    }
}
