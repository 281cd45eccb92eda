// Stand-in for LFilePicker's com.leon.lfilepickerlibrary.utils.Constant: the result extra holding the picked paths.
package com.leon.lfilepickerlibrary.utils;

public class Constant {
    public static String RESULT_INFO = "paths";
}
