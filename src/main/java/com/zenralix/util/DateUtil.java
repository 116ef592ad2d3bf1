/*
 * Formats and compares date-time text in the minute-precision pattern. Both compare methods parse
 * through strToDate, which turns empty or unparseable text into null, so the result becomes 0 or
 * false.
 */
package com.zenralix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具，时间格式为yyyy-MM-dd HH:mm
 */
public class DateUtil {

	private static final String FORMAT_MM = "yyyy-MM-dd HH:mm";

	/**
	 * 日期转为yyyy-MM-dd HH:mm
	 */
	public static String dateToStrMM(Date date) {
		return new SimpleDateFormat(FORMAT_MM).format(date);
	}

	/**
	 * date1与date2相差的天数(date1-date2，不足一天为0)；任一日期无法解析时为0
	 */
	public static long getDays(String date1, String date2) {
		Date d1 = strToDate(date1);
		Date d2 = strToDate(date2);
		if (d1 == null || d2 == null) {
			return 0;
		}
		// Integer division truncates toward zero, so times 46 hours apart give 1 and times -46
		// hours apart give -1.
		return (d1.getTime() - d2.getTime()) / (24L * 60 * 60 * 1000);
	}

	/**
	 * date1是否早于date2；任一日期无法解析时为false
	 */
	public static boolean isDateBefore(String date1, String date2) {
		Date d1 = strToDate(date1);
		Date d2 = strToDate(date2);
		return d1 != null && d2 != null && d1.before(d2);
	}

	private static Date strToDate(String str) {
		if (StringUtil.isEmpty(str)) {
			return null;
		}
		try {
			return new SimpleDateFormat(FORMAT_MM).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}
}
