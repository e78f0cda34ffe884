package com.alsatra.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Compares dates written in KeyUtils.DATE_FORMAT.
 */
public class TimeCompare {

	/** Whether date1 is before date2; false when either cannot be read. */
	public static boolean isDateBefore(String date1, String date2) {
		SimpleDateFormat format = new SimpleDateFormat(KeyUtils.DATE_FORMAT);
		try {
			// Equal dates give false. The parse is lenient, so month 13 rolls into the next year.
			return format.parse(date1).before(format.parse(date2));
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	}
}
