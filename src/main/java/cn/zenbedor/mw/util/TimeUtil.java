/*
 * Turns epoch-second timestamps into relative Chinese labels and sums month lengths for a year.
 * Both methods are stateless static helpers that work from the device's default calendar.
 */
package cn.zenbedor.mw.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	/**
	 * 将秒为单位的时间转换成指定格式的字符串
	 * 
	 * @param dateMs
	 *            秒
	 */
	public static String secondToString(long dateMs) {
		// Milliseconds in one day.
		long day = 86400000;
		String nowStr = "";
		Calendar calendar = Calendar.getInstance();
		long nowMs = calendar.getTimeInMillis();
		dateMs *= 1000;
		// Time elapsed since local midnight, in milliseconds once scaled below.
		long todayMs = calendar.get(Calendar.HOUR_OF_DAY) * 3600
				+ calendar.get(Calendar.MINUTE) * 60
				+ calendar.get(Calendar.SECOND);
		todayMs *= 1000;
		Date date = new Date(dateMs);
		Date nowDate = new Date(calendar.getTimeInMillis());
		int nowYear = nowDate.getYear();
		int dateYear = date.getYear();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// Buckets compare the age against midnight offsets: at 10:00 todayMs is 36,000,000, so a
		// date 12 hours old (43,200,000) falls into the yesterday bucket.
		if (nowMs - dateMs < todayMs) {
			nowStr = "今天" + sdf.format(date);
		} else if (nowMs - dateMs < todayMs + day) {
			nowStr = "昨天 " + sdf.format(date);
		} else if (nowMs - dateMs < 2 * day + todayMs) {
			nowStr = "前天 " + sdf.format(date);
		} else {
			// Older dates omit the year only when it matches the current year.
			if (nowYear == dateYear) {
				sdf = new SimpleDateFormat("MM-dd HH:mm");
				nowStr = sdf.format(date);
			} else {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				nowStr = sdf.format(date);
			}
		}
		return nowStr;
	}

	/**
	 * 获取year年前month个月的总天数
	 * 
	 * @param year
	 *            年份
	 * @param month
	 *            月数
	 */
	public static int daysOfThisMon(int year, int month) {
		// Days in the first month months; month must be 0 to 12, e.g. year 2024 with month 3 gives
		// 31+29+31 = 91.
		int[] dayOfMon = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		int sumOfDay = 0;
		boolean yearleap = false;
		if (year % 400 == 0 || (year % 4 == 0 && year % 100 != 0)) {
			yearleap = true;
		}
		if (yearleap) {
			dayOfMon[1] = 29;
		}
		for (int i = 0; i < month; i++) {
			sumOfDay = sumOfDay + dayOfMon[i];
		}
		return sumOfDay;
	}

}
