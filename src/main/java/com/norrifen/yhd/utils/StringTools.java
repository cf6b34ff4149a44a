/*
 * String.matches must match the whole string, so, for example, "1234567890a" fails isValidNumber.
 */
package com.norrifen.yhd.utils;

/**
 * Checks on what the user typed. null never passes.
 */
public class StringTools {

	/** 11位手机号 */
	public static boolean isValidNumber(String str) {
		return str != null && str.matches("[0-9]{11}");
	}

	/** 只有数字 */
	public static boolean isNumber(String str) {
		return str != null && str.matches("[0-9]+");
	}

	/** 只有字母和数字 */
	public static boolean isNumberAndCharacter(String str) {
		return str != null && str.matches("[0-9a-zA-Z]+");
	}

	/** 只有字母、数字和汉字; empty passes, so a field can be cleared */
	public static boolean isNumberAndCharacterAndHanZi(String str) {
		return str != null && str.matches("[0-9a-zA-Z\\u4e00-\\u9fa5]*");
	}
}
