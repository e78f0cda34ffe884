/*
 * Pins the formats and small rules that requests and the map tab share: MD5 hex output, the sign
 * key, the send date format, date ordering and the bounds test.
 */
package com.alsatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The key, date and bounds rules of the requests, the data update and the map tab. */
public class KeyUtilsTest {

	@Test
	public void signKeyIsTheFeedbackSafekeyOfTheSendDate() {
		// This is the well-known MD5 digest of abc, so MD5 must return 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", KeyUtils.MD5("abc"));
		// FadebackActivity's safekey: MD5 of the text followed by "9402SAFE_KEY_PLACEHOLDER"
		assertEquals("44dba9fb5cecc58e87e1093de1691ed4", KeyUtils.getSignKey("2014/12/01 10:00:00"));
	}

	@Test
	public void datesUseTheServerFormatAndCompareByTime() {
		long time = new GregorianCalendar(2014, Calendar.DECEMBER, 1, 13, 5, 7).getTimeInMillis();
		// The calendar uses the default time zone, so this holds only if getSendDate formats in
		// that same zone with zero-padded fields.
		assertEquals("2014/12/01 13:05:07", KeyUtils.getSendDate(time));
		assertEquals("2014/12/01", KeyUtils.getDateYYYYMMDD("2014/12/01 10:00:00"));
		assertTrue(TimeCompare.isDateBefore("2015/03/01 09:00:00", "2015/03/01 13:00:00"));
		assertTrue(TimeCompare.isDateBefore("2014/12/31 23:59:59", "2015/01/01 00:00:00"));
		assertFalse(TimeCompare.isDateBefore("2015/03/01 13:00:00", "2015/03/01 09:00:00"));
		// isDateBefore is strict: equal times compare false, while a change of year still orders
		// correctly.
		assertFalse(TimeCompare.isDateBefore("2015/03/01 09:00:00", "2015/03/01 09:00:00"));
	}

	@Test
	public void isBetweenTakesTheBoundsInEitherOrder() {
		assertTrue(KeyUtils.isBetween(120.10, 120.22, 120.15)); // west, east
		assertTrue(KeyUtils.isBetween(30.30, 30.22, 30.25)); // north, south
		assertFalse(KeyUtils.isBetween(30.30, 30.22, 30.31));
		assertFalse(KeyUtils.isBetween(120.10, 120.22, 120.05));
	}
}
