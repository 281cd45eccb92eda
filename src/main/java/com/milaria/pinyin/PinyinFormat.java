package com.milaria.pinyin;

/**
 * 拼音显示格式
 *
 */
public enum PinyinFormat {
	/**
	 * 带声调字符
	 */
	WITH_TONE_MARK,
	/**
	 * 不带声调字符
	 */
	WITHOUT_TONE,
	/**
	 * 带声调的数字
	 */
	WITH_TONE_NUMBER;

}
