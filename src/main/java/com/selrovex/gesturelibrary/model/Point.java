/*
 * Holds one gesture-lock dot: its centre, radius, index and a status taken from the three status
 * constants.
 */
package com.selrovex.gesturelibrary.model;

/**
 * 实体
 */
public class Point {
    public static final int POINT_NORMAL_STATUS = 1;
    public static final int POINT_PRESS_STATUS = 2;
    public static final int POINT_ERROR_STATUS = 3;

    /**
     * 状态:
     * 普通 -> 按中 -> 错误
     */
    public int status;
    public int radius;
    public int x;
    public int y;

    public int index;
}
