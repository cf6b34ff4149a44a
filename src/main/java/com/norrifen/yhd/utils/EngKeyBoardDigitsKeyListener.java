/*
 * A key listener that accepts only the characters it is given and still asks for the text
 * keyboard. Each getInstance call builds a new listener from the string. NumberKeyListener uses
 * getAcceptedChars to filter what is typed. getInputType sets which keyboard the input method
 * shows.
 */
package com.norrifen.yhd.utils;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener that lets through only the given characters, like DigitsKeyListener, but keeps the
 * text keyboard (with its letters) instead of the number pad.
 */
public class EngKeyBoardDigitsKeyListener extends NumberKeyListener {
	private char[] acceptedChars;

	/**
	 * The string is split into a char array once, here, and every key check reads that array.
	 */
	private EngKeyBoardDigitsKeyListener(String acceptedChars) {
		this.acceptedChars = acceptedChars.toCharArray();
	}

	public static EngKeyBoardDigitsKeyListener getInstance(String acceptedChars) {
		return new EngKeyBoardDigitsKeyListener(acceptedChars);
	}

	@Override
	protected char[] getAcceptedChars() {
		return acceptedChars;
	}

	@Override
	public int getInputType() {
		// The text class makes the input method show its full keyboard rather than a number pad.
		return InputType.TYPE_CLASS_TEXT;
	}
}
