/*
 * Null-tolerant string checks. The format checks isMobileNum through isIdentityCard return false
 * for null, while checkBankCard reports true for null or malformed input.
 */
package com.zenralix.util;

/**
 * 字符串校验工具
 */
public class StringUtil {

	/**
	 * null或""为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isMobileNum(String str) {
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 密码：6-16位字母或数字
	 */
	public static boolean isPassword(String str) {
		return str != null && str.matches("^[a-zA-Z0-9]{6,16}$");
	}

	/**
	 * 固定电话：区号(0开头3-4位)可带"-"，号码7-8位
	 */
	public static boolean isPhone(String str) {
		// For example, "010-12345678" and "01012345678" both match.
		return str != null && str.matches("^0\\d{2,3}-?\\d{7,8}$");
	}

	/**
	 * 邮箱
	 */
	public static boolean isEmail(String str) {
		return str != null && str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * 身份证号：15位数字，或17位数字加数字/X
	 */
	public static boolean isIdentityCard(String str) {
		return str != null && str.matches("^(\\d{15}|\\d{17}[\\dXx])$");
	}

	/**
	 * 校验银行卡号（15-19位数字，Luhn校验位）
	 * @return 卡号格式错误时返回true
	 */
	public static boolean checkBankCard(String cardNo) {
		if (cardNo == null || !cardNo.matches("^\\d{15,19}$")) {
			return true;
		}
		int sum = 0;
		boolean twice = false;
		// Walks from the rightmost digit, doubling every second one. A doubled digit over 9 loses
		// 9, so 7 becomes 14 and then 5.
		for (int i = cardNo.length() - 1; i >= 0; i--) {
			int n = cardNo.charAt(i) - '0';
			if (twice) {
				n *= 2;
				if (n > 9) {
					n -= 9;
				}
			}
			sum += n;
			twice = !twice;
		}
		// For "4111111111111111" the sum is 30, so the result is false and the number passes.
		return sum % 10 != 0;
	}

	/**
	 * 两个字符串是否相等（都为null也相等）
	 */
	public static boolean isEquals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}
}
