/*
 * Hashes the string's UTF-8 bytes with MessageDigest and writes the 16-byte result as hex.
 */
package com.norrifen.yhd.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string (UTF-8) as 32 lower-case hex digits, the form the server keeps passwords in.
 */
public class MD5Utils {

	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// "& 0xff" turns the signed byte into a value from 0 to 255, so -1 prints as "ff".
				// "%02x" pads small values, so 10 prints as "0a". This keeps every byte at two
				// characters, and 16 bytes give 32.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java and Android runtime has MD5.
			throw new IllegalStateException(e);
		}
	}
}
