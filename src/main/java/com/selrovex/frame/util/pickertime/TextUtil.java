/*
 * Treats null and the zero-length string as empty; whitespace counts as content.
 */
package com.selrovex.frame.util.pickertime;

public class TextUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
