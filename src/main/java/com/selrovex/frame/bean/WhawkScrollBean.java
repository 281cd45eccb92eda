package com.selrovex.frame.bean;

import java.util.List;
import java.util.Map;

/**
 * One page of a WhawkScrollRequest answer: its rows and its paging (null when the answer has none).
 */
public class WhawkScrollBean {

    /**
     * Null until filled in. Each row is one map of String keys to values.
     */
    private List<Map<String, Object>> result;
    private PageBean page;

    public List<Map<String, Object>> getResult() {
        return result;
    }

    public PageBean getPage() {
        return page;
    }
}
