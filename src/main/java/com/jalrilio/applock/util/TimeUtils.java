/*
 * Builds date and time strings: the current timestamp, a localized short date, the whole-day gap
 * between two yyyy-MM-dd strings, and a relative label for the gap between two Dates. Each method
 * creates its own SimpleDateFormat, so no formatter state is shared between calls.
 */
package com.jalrilio.applock.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.jalrilio.applock.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(currentTime);
	}

	/**
	 * The pattern comes from a string resource, so the output follows the active locale; any
	 * failure in the trim leaves the formatted date unchanged.
	 */
	public static String getCurDate(Context context) {
		String str = context.getString(R.string.abbrev_wday_month_day_no_year);
		String d = DateFormat.format(str, new Date()).toString();

		// Chinese formats may contain a doubled day character; drop one
		try {
			if (Env.isChinese() && d.contains("日日")) {
				String d1 = d.substring(0, d.indexOf("日"));
				String d2 = d.substring(d.indexOf("日") + 1, d.length());
				d = d1 + d2;
			}
		} catch (Exception e) {

		}
		return d;
	}

	/**
	 * Returns first minus second in whole days, truncated toward zero: a first date three days
	 * after the second gives "3", and the reverse gives "-3". An unparsable input gives "".
	 */
	public static String getStringTwoDay(String firstdate, String seconddate) {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		String result = "";
		long day = 0;
		try {
			java.util.Date date = myFormatter.parse(firstdate);
			java.util.Date mydate = myFormatter.parse(seconddate);
			day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (Exception e) {

			return result;
		}
		result = day + "";
		return result;
	}

	/**
	 * Formatting and then reparsing drops the milliseconds from the current time.
	 */
	public static Date getNowDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(dateString, pos);
	}

	/**
	 * Labels end minus start in seconds under a minute, then in minutes, hours, days below 7, and
	 * weeks below 4; for example, 5,400,000 ms gives 1 with the hour suffix. From 4 weeks on, it
	 * returns start formatted at GMT+08:00. A start later than end falls into the seconds branch
	 * with a negative count.
	 */
	public String twoDateDistance(Date startDate, Date endDate) {
		if (startDate == null || endDate == null) {
			return null;
		}
		long timeLong = endDate.getTime() - startDate.getTime();
		final int SECOND = 1000;
		final int MINUTE = 60 * SECOND;
		final int HOUR = 60 * MINUTE;
		final int DAY = 24 * HOUR;
		if (timeLong < MINUTE) {
			return timeLong / SECOND + "秒前";
		} else if (timeLong < HOUR) {
			timeLong = timeLong / SECOND / 60;
			return timeLong + "分钟前";
		} else if (timeLong < DAY) {
			timeLong = timeLong / 60 / 60 / SECOND;
			return timeLong + "小时前";
		} else if (timeLong < 7 * DAY) {
			timeLong = timeLong / SECOND / 60 / 60 / 24;
			return timeLong + "天前";
		} else if (timeLong < 4L * 7 * DAY) {
			timeLong = timeLong / SECOND / 60 / 60 / 24 / 7;
			return timeLong + "周前";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			return sdf.format(startDate);
		}
	}

}
