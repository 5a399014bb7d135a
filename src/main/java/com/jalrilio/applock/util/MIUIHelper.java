/*
 * Checks five Build fields for vendor markers and reports true if any one of them matches; an
 * exception yields false.
 */
package com.jalrilio.applock.util;

import android.os.Build;

public class MIUIHelper {

	public static boolean isMiui() {
		try {
			// Null fields count as non-matching; DISPLAY is upper-cased and MANUFACTURER is
			// compared ignoring case, while the other fields match case-sensitively.
			if (((Build.DISPLAY == null) || (!(Build.DISPLAY.toUpperCase().contains("MIUI"))))
					&& ((Build.MODEL == null) || (!(Build.MODEL.contains("MI-ONE"))))
					&& ((Build.DEVICE == null) || (!(Build.DEVICE.contains("mione"))))
					&& ((Build.MANUFACTURER == null) || (!(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))))
					&& ((Build.PRODUCT == null) || (!(Build.PRODUCT.contains("mione"))))) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
}
