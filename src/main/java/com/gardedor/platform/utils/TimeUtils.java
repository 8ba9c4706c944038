/*
 * Parses date strings into epoch milliseconds with a fixed pattern, in the device's default time
 * zone.
 */
package com.gardedor.platform.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转毫秒时间戳，空或格式不对返回 0
	 */
	public static long fromDatetoStamp(String time) {
		return toStamp(time, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * "yyyy-MM-dd" 转毫秒时间戳，空或格式不对返回 0
	 */
	public static long fromDayToStamp(String time) {
		return toStamp(time, "yyyy-MM-dd");
	}

	private static long toStamp(String time, String pattern) {
		try {
			// A new formatter is created per call, so no SimpleDateFormat state is shared between
			// calls. Parsing is lenient by default, so "2020-13-01" rolls over into the next year
			// rather than returning 0.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
