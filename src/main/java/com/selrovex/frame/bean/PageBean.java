package com.selrovex.frame.bean;

/**
 * Paging of a list answer: the page asked for or returned, rows per page, rows in all.
 */
public class PageBean {

    /**
     * Only curPage has a setter here; pageSize and totalRecords are read-only in this class.
     */
    private int curPage;
    private int pageSize;
    private int totalRecords;

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalRecords() {
        return totalRecords;
    }
}
