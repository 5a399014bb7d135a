/*
 * Stateless helpers used across the app. They format elapsed times and byte counts, style text
 * with size and color spans, convert between dp, pt, sp and px, and query device, network, account
 * and package state. setHideApplication changes the launcher alias component's enabled state
 * persistently through PackageManager. The random helpers return shuffled digit arrays, and the
 * pastOne checks compare a timestamp with the clock in either direction.
 */
package com.jalrilio.applock.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;

import com.jalrilio.applock.R;

import java.util.Locale;

public class Utils {

	private static final String TAG = "Utils";

	private static final int SECONDS_PER_MINUTE = 60;

	private static final int SECONDS_PER_HOUR = 60 * 60;

	private static final int SECONDS_PER_DAY = 24 * 60 * 60;

	/**
	 * Negative input is clamped to 0 and the milliseconds are floored to whole seconds. The
	 * seconds are then split into days, hours, minutes and seconds, each zero-padded to two
	 * digits: 90,061,000 ms gives 01, 01, 01, 01 in the count_days format.
	 */
	public static String formatElapsedTime(Context context, double elapsedMillis) {
		double millis = elapsedMillis < 0 ? 0 : elapsedMillis;

		StringBuilder sb = new StringBuilder();
		int days = 0, hours = 0, minutes = 0, seconds = 0;

		seconds = (int) Math.floor(millis / 1000);

		if (seconds >= SECONDS_PER_DAY) {
			days = seconds / SECONDS_PER_DAY;
			seconds -= days * SECONDS_PER_DAY;
		}

		if (seconds >= SECONDS_PER_HOUR) {
			hours = seconds / SECONDS_PER_HOUR;
			seconds -= hours * SECONDS_PER_HOUR;
		}

		if (seconds >= SECONDS_PER_MINUTE) {
			minutes = seconds / SECONDS_PER_MINUTE;
			seconds -= minutes * SECONDS_PER_MINUTE;
		}

		sb.append(context.getString(R.string.count_days, int2String(days),
				int2String(hours), int2String(minutes),
				int2String(seconds)));
		return sb.toString();
	}

	/**
	 * Component whose enabled state setHideApplication switches.
	 */
	private static final String ALIAS_CLASSNAME = "com.jalrilio.applock.ui.activity.MainActivityAlias";

	/**
	 * Applies spans at fixed offsets from the end. The last character and those at length-5,
	 * length-9 and length-13 are drawn 4 px smaller, the two characters before each of them at
	 * full size, and everything before length-13 at full size; the whole string gets textColor.
	 * For length 16, the small characters sit at 15, 11, 7 and 3. The offsets need at least 13
	 * characters.
	 */
	public static CharSequence formatTimeStyle(Context context,
			String timeString, float textSize, int textColor, int flag) {
		int length = timeString.length();
		if (length > 0) {
			int size = (int) textSize;
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(timeString);

			ssb.setSpan(new AbsoluteSizeSpan(size - 4), length - 1, length,
					flag);
			ssb.setSpan(new AbsoluteSizeSpan(size - 4), length - 5,
					length - 4, flag);
			ssb.setSpan(new AbsoluteSizeSpan(size - 4), length - 9,
					length - 8, flag);
			ssb.setSpan(new AbsoluteSizeSpan(size - 4), length - 13,
					length - 12, flag);

			ssb.setSpan(new AbsoluteSizeSpan(size), length - 3, length - 1,
					flag);
			ssb.setSpan(new AbsoluteSizeSpan(size), length - 7, length - 5,
					flag);
			ssb.setSpan(new AbsoluteSizeSpan(size), length - 11, length - 9,
					flag);
			ssb.setSpan(new AbsoluteSizeSpan(size), 0, length - 13, flag);

			ssb.setSpan(new ForegroundColorSpan(textColor), 0, length, flag);

			return ssb;
		} else {
			return timeString;
		}
	}

	/**
	 * Applies one size and one color to the whole string; an empty string is returned unstyled.
	 */
	public static CharSequence formatWordStyle(Context context,
			String timeString, float textSize, int textColor) {
		int length = timeString.length();
		if (length > 0) {
			int size = (int) textSize;
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(timeString);
			ssb.setSpan(new AbsoluteSizeSpan(size), 0, length,
					SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(textColor), 0, length,
					SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);

			return ssb;
		} else {
			return timeString;
		}
	}

	/**
	 * Colors the whole text; empty text is returned as is.
	 */
	public static CharSequence formatColor(CharSequence text, int textColor) {
		int length = text.length();
		if (length > 0) {
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(text);
			ssb.setSpan(new ForegroundColorSpan(textColor), 0, length,
					SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
			return ssb;
		} else {
			return text;
		}
	}

	/**
	 * Above 1,000,000 bytes it uses decimal MB, truncated to three decimals before printing two,
	 * so 1,500,000 gives 1.50 MB. Above 1024 it divides by 1000 for KB, so 2048 gives 2.04 KB.
	 * Values of 1024 and below print as whole bytes, and the default locale decides the decimal
	 * separator.
	 */
	public static String formatBytes(Context context, double bytes) {
		if (bytes > (1000L * 1000)) {
			float mBytes = (int) (bytes / 1000.0) / 1000.0f;
			return String.format("%.2f MB", mBytes);
		} else if (bytes > 1024.0) {
			float kBytes = (int) (bytes / 10.0) / 100.0f;
			return String.format("%.2f KB", kBytes);
		} else {
			int tmp = (int) bytes;
			return String.format("%d bytes", tmp);
		}
	}

	public static String int2String(int value) {
		return String.format("%02d", value);
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives 5 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Converts points to pixels through the display metrics, rounded to the nearest pixel.
	 */
	public static int pt2px(Context context, float dpValue) {
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
				dpValue, r.getDisplayMetrics());
		return (int) (px + 0.5f);
	}

	/**
	 * Converts points to pixels first, then pixels to dp by dividing by density.
	 */
	public static int pt2dp(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;

		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
				dpValue, r.getDisplayMetrics());
		return (int) (px / scale + 0.5f);
	}

	/**
	 * Like pt2dp, but divides by scaledDensity, which includes the user font scale, giving sp.
	 */
	public static int pt2sp(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;

		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
				dpValue, r.getDisplayMetrics());
		return (int) (px / scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * True only when an active network exists and reports itself available; any failure gives
	 * false.
	 */
	public static boolean isNetConnected(Context context) {
		try {
			ConnectivityManager cManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Prefers the SIM country, then on non-CDMA phones the network country, accepting only
	 * two-letter codes; otherwise it keeps us. The result is lowercased with all whitespace
	 * removed.
	 */
	public static String getCountryISOCode(Context context) {
		String locale = "us";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String countryCode = tm.getSimCountryIso();
			if (countryCode != null && countryCode.length() == 2)
				locale = countryCode.toLowerCase(Locale.US);
			else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
				countryCode = tm.getNetworkCountryIso();
				if (countryCode != null && countryCode.length() == 2)
					locale = countryCode.toLowerCase(Locale.US);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (TextUtils.isEmpty(locale)) {
			locale = "us";
			try {
				Configuration config = context.getResources().getConfiguration();
				locale = config.locale.getCountry();
			} catch (Exception ex) {
			}
		}
		return trimSpace(locale.toLowerCase());
	}

	/**
	 * Removes every whitespace character, not only those at the ends.
	 */
	public static String trimSpace(String str) {
		return str.replaceAll("\\s", "").trim();
	}

	/**
	 * True for large and extra-large screen layouts.
	 */
	public static boolean isTablet(Context c) {
		return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Hide application in launcher.
	 * 
	 * @param hide
	 */
	public static void setHideApplication(Context c, boolean hide) {
		// The setting is written only when it differs from the current state, and DONT_KILL_APP
		// keeps the process running while the alias is switched.
		ComponentName cn = new ComponentName(
				c.getApplicationContext(),
				ALIAS_CLASSNAME);
		int newState;
		if (hide) {
			newState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		} else {
			newState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		}
		int current = c.getPackageManager()
				.getComponentEnabledSetting(cn);
		if (current != newState) {
			c.getPackageManager().setComponentEnabledSetting(
					cn,
					newState,
					PackageManager.DONT_KILL_APP);
		}
	}

	/**
	 * An unknown package throws NameNotFoundException, which becomes false.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the first account with a non-empty name and type. If none qualifies, it returns the
	 * last account scanned, and null when there are no accounts.
	 */
	public static Account getGoogleAccount(Context context) {
		Account acc = null;
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType("com.google");
		if (accounts != null) {
			for (int i = 0; i < accounts.length; i++) {
				acc = accounts[i];
				if (!TextUtils.isEmpty(acc.name) && !TextUtils.isEmpty(acc.type)) {
					break;
				}
			}
		}
		return acc;
	}

	/**
	 * Checks the build display string for one marker, then checks model, device, manufacturer and
	 * product in turn for MI or HM after upper-casing; any match gives true. Any exception gives
	 * false.
	 */
	public static boolean isMIUI() {
		boolean isMIUI;
		try {
			String property = Build.DISPLAY;
			System.out.println(property);
			if (property != null
					&& property.toUpperCase().contains("MIUI")) {
				isMIUI = true;
			} else if ((property = Build.MODEL) != null
					&& (property.toUpperCase().contains("MI")
					|| property.toUpperCase().contains("HM"))) {
				isMIUI = true;
			} else if ((property = Build.DEVICE) != null
					&& (property.toUpperCase().contains("MI")
					|| property.toUpperCase().contains("HM"))) {
				isMIUI = true;
			} else if ((property = Build.MANUFACTURER) != null
					&& (property.toUpperCase().contains("MI")
					|| property.toUpperCase().contains("HM"))) {
				isMIUI = true;
			} else if ((property = Build.PRODUCT) != null
					&& (property.toUpperCase().contains("MI")
					|| property.toUpperCase().contains("HM"))) {
				isMIUI = true;
			} else {
				isMIUI = false;
			}
		} catch (Exception e) {
			isMIUI = false;
		}

		return isMIUI;
	}

	/**
	 * Returns this app's versionCode, or 0 if the lookup fails.
	 */
	public static int getVersion(Context context) {

		int version = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionCode;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;

	}

	/**
	 * Returns this app's versionName, or an empty string if the lookup fails.
	 */
	public static String getVersionName(Context context) {

		String versionName = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			versionName = info.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;

	}

	/**
	 * Returns the digits 0 to 9 as strings in random order. ceil maps each draw to 1..10, values
	 * already taken are redrawn, and 10 is stored as 0, so a draw of 9.3 becomes "0".
	 */
	@SuppressLint("UseValueOf")
	public static String[] getRandomNums() {
		boolean[] randomNum = new boolean[11];
		String[] intNum = new String[10];
		// 　产生随机数0-10，每个数只释放一次。
		// 　用ceil函数向上取整，从1-10。
		for (int i = 1; i < 11; i++) {
			randomNum[i] = false;
		}
		// 要先把randomNum[0]赋为true，否则还未赋值的randomNum的全部元素都是false，如果第一次产生的随机数为0，则0会被赋给intNum[0]
		randomNum[0] = true;
		int j = 0;
		// Loops until ten distinct values have been accepted, so the run time varies but the
		// result always has ten entries.
		while (j < 10) {
			// 生成随机数，范围:[0,10)
			double rand = Math.random() * 10;
			rand = Math.ceil(rand);
			// 将Double型的rand转成Int型的x
			int x = new Double(rand).intValue() % 11;
			if (!randomNum[x]) {
				randomNum[x] = true;
				if (x == 10) {
					x = 0;
				}
				intNum[j++] = String.valueOf(x);
			}
		}
		return intNum;
	}

	/**
	 * Same scheme for 0..len, returning a random permutation of len+1 values: for len 3 it draws
	 * 1..4 and stores 4 as 0.
	 */
	@SuppressLint("UseValueOf")
	public static int[] getRandomNums(int len) {
		boolean[] randomNum = new boolean[len + 2];
		int[] intNum = new int[len + 1];
		// 　产生随机数0-len+1，每个数只释放一次。
		// 　用ceil函数向上取整，从1-(len+1)。
		for (int i = 1; i < len + 2; i++) {
			randomNum[i] = false;
		}
		// 要先把randomNum[0]赋为true，否则还未赋值的randomNum的全部元素都是false，如果第一次产生的随机数为0，则0会被赋给intNum[0]
		randomNum[0] = true;
		int j = 0;
		while (j < len + 1) {
			// 生成随机数，范围:[0,len+1)
			double rand = Math.random() * (len + 1);
			rand = Math.ceil(rand);
			// 将Double型的rand转成Int型的x
			int x = new Double(rand).intValue() % (len + 2);
			if (!randomNum[x]) {
				randomNum[x] = true;
				if (x == len + 1) {
					x = 0;
				}
				intNum[j++] = x;
			}
		}
		return intNum;
	}

	/**
	 * Joins brand, model and OS release into one display line.
	 */
	public static String getProductModel() {
		String product = Build.BRAND + " " + Build.MODEL + ", Android "
				+ Build.VERSION.RELEASE;
		return product;
	}

	/**
	 * Uses the absolute difference, so a time a day or more in the future also counts as past.
	 */
	public static boolean pastOneDay(long time) {
		long dt = Math.abs(time - System.currentTimeMillis());
		if (dt >= 24 * 60 * 60 * 1000) {
			return true;
		}
		return false;
	}

	/**
	 * Same check with a one-hour window.
	 */
	public static boolean pastOneHour(long time) {
		long dt = Math.abs(time - System.currentTimeMillis());
		if (dt >= 60 * 60 * 1000) {
			return true;
		}
		return false;
	}
}
