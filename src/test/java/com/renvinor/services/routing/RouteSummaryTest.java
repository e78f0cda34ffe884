/*
 * Checks the text that RouteSummary builds from a duration in seconds and a distance with its
 * unit.
 */
package com.renvinor.services.routing;

import static org.junit.Assert.assertEquals;

import com.renvinor.components.Envelope;

import org.junit.Test;

public class RouteSummaryTest {

	@Test
	public void summaryShowsDistanceAndTimeSplitIntoDaysHoursMinutesSeconds() {
		Envelope box = new Envelope(0, 1, 0, 1);
		// 93909 s is 86400 + 7200 + 300 + 9, so 1 d 2:05:09; at 3599 s below there is no day part.
		assertEquals("Distance: 12.5 km Time: 1 d 2:05:09",
				new RouteSummary(new DurationTime(93909), new Distance(12.5, "km"), box).toString());
		assertEquals("Distance: 800.0 m Time: 0:59:59",
				new RouteSummary(new DurationTime(3599), new Distance(800, "m"), box).toString());
	}
}
