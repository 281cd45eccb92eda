/*
 * Console demo printing a sample string's tone-numbered pinyin, or the failure's stack trace.
 */
package com.milaria.pinyin;

public class Test {

    public static void main(String[] args) {
        try {
            System.out.println(PinyinHelper.convertToPinyinString("重庆", "", PinyinFormat.WITH_TONE_NUMBER));
        } catch (PinyinException e) {
            e.printStackTrace();
        }
    }
}
