package com.alsatra.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Request signing, dates, device id and storage sizes.
 */
public class KeyUtils {
	/** Date format of sendDate, updateTime and the server's dates, e.g. "2014/12/01 10:00:00". */
	public static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
	/** Text appended before hashing, the same as the feedback safekey's. */
	private static final String SIGN_SUFFIX = "9402SAFE_KEY_PLACEHOLDER";

	/** Size of the internal data storage in bytes. */
	public static long getTotalInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Cast to long before multiplying so block size times block count cannot overflow int on
		// large storage.
		return (long) stat.getBlockSize() * stat.getBlockCount();
	}

	/** Free internal data storage in bytes. */
	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return (long) stat.getBlockSize() * stat.getAvailableBlocks();
	}

	/** Creation date of a feedback entry: now. */
	public static String getfadeback() {
		return getSendDate(System.currentTimeMillis());
	}

	public static String getDeviceId(Context context) {
		return PhoneDeviceId.getDeviceId(context);
	}

	/** Lowercase hex MD5 of the UTF-8 text. */
	public static String MD5(String text) {
		try {
			// MD5 and UTF-8 are always present on the Java platform, so both exceptions are
			// rethrown unchecked.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 gives negative bytes two hex digits: -1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether x lies between a and b, bounds included, whichever of them is larger. */
	public static boolean isBetween(double a, double b, double x) {
		return x >= Math.min(a, b) && x <= Math.max(a, b);
	}

	public static String getSendDate(long time) {
		// SimpleDateFormat is not thread-safe, so each call makes its own; the device's default
		// time zone applies.
		return new SimpleDateFormat(DATE_FORMAT).format(new Date(time));
	}

	/** The key the server checks for a request sent at sendDate. */
	public static String getSignKey(String sendDate) {
		// sendDate must be exactly the text sent with the request; other spacing or format gives
		// another hash.
		return MD5(sendDate + SIGN_SUFFIX);
	}

	/** Date part of a stored date: "2014/12/01 10:00:00" gives "2014/12/01". */
	public static String getDateYYYYMMDD(String date) {
		// Text without a space comes back whole; null throws NullPointerException.
		return date.split(" ")[0];
	}
}
