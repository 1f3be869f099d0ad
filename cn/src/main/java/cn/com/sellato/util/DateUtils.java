/*
 * Date parsing and formatting with two fixed patterns. A new SimpleDateFormat is built per call
 * because that class is not thread-safe.
 */
package cn.com.sellato.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	public static final String DATE_PATTERN = "yyyy-MM-dd";
	public static final String TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 解析yyyy-MM-dd格式的日期，无法解析时返回null
	 */
	public static Date parseDate(String dateStr) {
		// null input and text that does not parse both give null, so callers only need one check.
		if (dateStr == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATE_PATTERN).parse(dateStr.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getFormatTimestamp(Date date) {
		return getFormatDate(date, TIMESTAMP_PATTERN);
	}

	public static String getFormatDate(Date date) {
		return getFormatDate(date, DATE_PATTERN);
	}

	public static String getFormatDate(Date date, String pattern) {
		// A null date formats as "" rather than throwing.
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}
}
