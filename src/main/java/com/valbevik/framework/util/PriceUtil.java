package com.valbevik.framework.util;

import java.math.BigDecimal;

/**
 * Des: 价格方法（主要解决精度问题）
 */

public class PriceUtil {

	/**
	 * 相乘 精细处理（如问题BigDecimal( Double )）
	 * 
	 * @param v1
	 * @param v2
	 * @return
	 */
	public static BigDecimal amountMultiply(double v1, double v2) {
		// valueOf goes through the double's shortest decimal string, so 0.1 stays exactly 0.1; NaN
		// or infinite input throws NumberFormatException.
		BigDecimal bigA = BigDecimal.valueOf(v1);
		BigDecimal bigB = BigDecimal.valueOf(v2);
		// Rounds once, after the product, half up to 2 places: 2.345 times 1 gives 2.35, and 0.1
		// times 3 gives 0.30.
		return bigA.multiply(bigB).setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * 相加 精细处理（如问题BigDecimal( Double )）
	 * 
	 * @param v1
	 * @param v2
	 * @return
	 */
	public static BigDecimal amountAdd(double v1, double v2) {
		BigDecimal bigA = BigDecimal.valueOf(v1);
		BigDecimal bigB = BigDecimal.valueOf(v2);
		return bigA.add(bigB).setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * 相减 精细处理（如问题BigDecimal( Double )）
	 * @param v1
	 * @param v2
	 * @return
	 */
	public static BigDecimal amountSubtract(double v1, double v2) {
		BigDecimal bigA = BigDecimal.valueOf(v1);
		BigDecimal bigB = BigDecimal.valueOf(v2);
		return bigA.subtract(bigB).setScale(2, BigDecimal.ROUND_HALF_UP);
	}
}
