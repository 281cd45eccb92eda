/*
 * Passes the conversion on to jpinyin, matching this package's PinyinFormat to jpinyin's by
 * constant name and rethrowing its exception with the same message.
 */
package com.milaria.pinyin;

/**
 * 汉字转拼音，由jpinyin完成
 */
public class PinyinHelper {

	public static String convertToPinyinString(String str, String separator, PinyinFormat pinyinFormat) throws PinyinException {
		try {
			return com.github.stuxuhai.jpinyin.PinyinHelper.convertToPinyinString(str, separator,
					com.github.stuxuhai.jpinyin.PinyinFormat.valueOf(pinyinFormat.name()));
		} catch (com.github.stuxuhai.jpinyin.PinyinException e) {
			throw new PinyinException(e.getMessage());
		}
	}
}
