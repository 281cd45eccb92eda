/*
 * Checks that a two-character string converts to pinyin with tone numbers, the syllables joined by
 * an empty separator.
 */
package com.milaria.pinyin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinyinHelperTest {
    @Test
    public void chongqingWithToneNumbers() throws Exception {
        assertEquals("chong2qing4", PinyinHelper.convertToPinyinString("重庆", "", PinyinFormat.WITH_TONE_NUMBER));
    }
}
