/*
 * Groups picker files under a folder name. The file list starts empty and getFiles returns the
 * live list, so callers fill it by adding to it.
 */
package com.selrovex.frame.util.filepicker.filter.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 一个文件夹及其中的文件；checked 为 1 表示当前选中的文件夹
 */
public class Directory<T extends BaseFile> {

    private String name;
    private List<T> files = new ArrayList<>();
    private int checked;

    public Directory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<T> getFiles() {
        return files;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }
}
