package com.ixvolio.hbzydc.utils;

import java.text.DecimalFormat;

/**
 * 数字格式化工具类
 */
public class NumberFormatUtil {

	/**
	 * Pads to at least two digits and never truncates: 5 gives "05", 123 gives "123".
	 */
	public static final DecimalFormat twoDigitFormat = new DecimalFormat("00");

	/**
	 * <p>数字形式转换为字符形式。</p>
	 * <p>用于个位数的月份、日期转换为两位字符串。<br>
	 * 如：formatTwoDigits(2) = "02",<br>
	 *     formatTwoDigits(12) = "12".
	 * </p>
	 * @param number 待转换数字，两位以下(含两位)
	 */
	public static String formatTwoDigits(int number) {
		return twoDigitFormat.format(number);
	}
}
