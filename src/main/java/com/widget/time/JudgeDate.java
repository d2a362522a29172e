/*
 * Converts date and time strings between SimpleDateFormat patterns, formats seconds of a day as
 * HH:mm and measures the seconds between two yyyyMMddHHmm stamps.
 */
package com.widget.time;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 日期字符串的转换 */
public class JudgeDate {
	/** "yyyy-MM-dd HH:mm" → "yyyyMMdd"，无法解析时为 "" */
	public static String get_yyyyHHdd(String date) {
		return convert(date, "yyyy-MM-dd", "yyyyMMdd");
	}

	/** "yyyy-MM-dd HH:mm" → "HHmm"，无法解析时为 "" */
	public static String get_HHmm(String date) {
		// Takes the text after the first space, so a value ending "09:05" gives "0905". With no
		// space, indexOf gives -1 and the whole string is parsed; date must not be null.
		return convert(date.substring(date.indexOf(' ') + 1), "HH:mm", "HHmm");
	}

	private static String convert(String value, String from, String to) {
		// Parsing from position 0 ignores trailing text, so the date part of a date-time string
		// still parses. A failure returns null instead of throwing.
		Date date = new SimpleDateFormat(from).parse(value, new ParsePosition(0));
		return date == null ? "" : dateFormatTo(date, to);
	}

	public static String dateFormatTo(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 一天中的秒数 → "HH:mm" */
	public static String secToTime(int seconds) {
		// For example, 3725 gives "01:02"; hours wrap at 24, so 90000 gives "01:00".
		return String.format("%02d:%02d", seconds / 3600 % 24, seconds % 3600 / 60);
	}

	public static boolean isDate(String value, String pattern) {
		return new SimpleDateFormat(pattern).parse(value, new ParsePosition(0)) != null;
	}

	/** 两个 "yyyyMMddHHmm" 之间的秒数 */
	public static String getTime_lag(String start, String stop) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
		// Negative when stop is before start; a 30-minute gap gives "1800".
		return String.valueOf((format.parse(stop).getTime() - format.parse(start).getTime()) / 1000);
	}
}
