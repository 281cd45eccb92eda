/*
 * Holds one static list of activities, shared process-wide and null until some code assigns it.
 */
package com.selrovex.jzrealestateregistrationapp.apply;

import android.app.Activity;

import java.util.List;

public class ApplyActivityContainer {
    public static List<Activity> willClearAct;
}
