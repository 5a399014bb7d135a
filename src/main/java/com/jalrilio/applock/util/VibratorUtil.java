package com.jalrilio.applock.util;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

//震动器类
public class VibratorUtil {

	/**
	 * 让手机震动milliseconds毫秒
	 * 
	 * @param activity
	 *            : a activity
	 * @param milliseconds
	 *            :震动的时长，单位是毫秒
	 */
	public static void setVibrate(final Activity activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity
				.getSystemService(Service.VIBRATOR_SERVICE);
		// Devices without a vibrator are skipped silently, with no error.
		if (vib.hasVibrator()) {
			vib.vibrate(milliseconds);
		}
	}

	/**
	 * 让手机震动一个指定的样式
	 * 
	 * @param activity
	 * @param pattern
	 *            A pattern describing the vibration to be performed. It should
	 *            contain an odd number of entries. The first entry is a wait,
	 *            then the next entry is a vibrate, then another wait, and so
	 *            on. A wait of 0 will cause no delay between it and the
	 *            previous vibrate. A "wait" is a period where the vibrator is
	 *            not active, and a "vibrate" is a period where the vibrator is
	 *            active. Waits and vibrates are done in alternating fashion.
	 * @param isRepeat
	 *            : true 表示循环震动（从 pattern 下标 1 开始重复），false 表示一次震动
	 */
	public static void setVibrate(final Activity activity, long[] pattern,
			boolean isRepeat) {
		Vibrator vib = (Vibrator) activity
				.getSystemService(Service.VIBRATOR_SERVICE);
		if (vib.hasVibrator()) {
			// Repeat index 1 restarts at the first vibrate entry, skipping the initial wait. The
			// pattern keeps repeating until cancelVibrate is called.
			vib.vibrate(pattern, isRepeat ? 1 : -1);
		}
	}

	/**
	 * 取消震动
	 * 
	 * @param activity
	 */
	public static void cancelVibrate(final Activity activity) {
		Vibrator vib = (Vibrator) activity
				.getSystemService(Service.VIBRATOR_SERVICE);
		// Stops any ongoing one-shot or repeating vibration.
		if (vib.hasVibrator()) {
			vib.cancel();
		}
	}
}
