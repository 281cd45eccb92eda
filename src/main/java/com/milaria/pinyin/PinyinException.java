/*
 * Checked exception with a message, declared by the pinyin conversion calls.
 */
package com.milaria.pinyin;

/**
 * 异常
 */
public class PinyinException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public PinyinException(String message){
		super(message);
	}

}
