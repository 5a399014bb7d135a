/*
 * Returns the MD5 of a string's default-charset bytes as 32 lowercase hex digits, or null if MD5
 * is unavailable.
 */
package com.jalrilio.applock.util;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

	public static String getMd5Hash(String base) {
		String digest = base;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] hash = md.digest(base.getBytes());
			// Signum 1 reads the hash as a positive number; toString drops leading zeros, so the
			// loop pads the result back to 32 digits.
			BigInteger bi = new BigInteger(1, hash);
			digest = bi.toString(16);
			while (digest.length() < 32) {
				digest = "0" + digest;
			}
		} catch (NoSuchAlgorithmException e) {
			digest = null;
			Log.e("MD5", e.getLocalizedMessage());
		}
		return digest;
	}
}
