/*
 * Receives the result of a filter: the matching files grouped into directories.
 */
package com.selrovex.frame.util.filepicker.filter.callback;

import com.selrovex.frame.util.filepicker.filter.entity.BaseFile;
import com.selrovex.frame.util.filepicker.filter.entity.Directory;

import java.util.List;

/**
 * 功能:执行过滤后的回调接口
 */

public interface FilterResultCallback<T extends BaseFile> {
    void onResult(List<Directory<T>> directories);
}
