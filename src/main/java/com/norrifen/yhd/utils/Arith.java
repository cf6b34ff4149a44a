/*
 * Subtracts two floats through BigDecimal built from Float.toString, which uses the shortest
 * decimal form of each value, and then rounds the result back to a float.
 */
package com.norrifen.yhd.utils;

import java.math.BigDecimal;

/**
 * 精确的浮点数运算: decimal arithmetic on the values as written, so 7.0 - 0.1 gives 6.9.
 */
public class Arith {

	/** 减法 */
	public static float sub(float v1, float v2) {
		return new BigDecimal(Float.toString(v1)).subtract(new BigDecimal(Float.toString(v2))).floatValue();
	}
}
