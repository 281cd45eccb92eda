package com.selrovex.frame.data;

import java.util.List;
import java.util.Map;

/**
 * A whole list answer of OnlyListRequest.
 */
public class OnlyListDto {
    /**
     * One map per row of the answer, keyed by name.
     */
    public List<Map<String, Object>> result;
}
