package com.renvinor.services.routing;

/**
 * A route duration, split into days, hours, minutes and seconds.
 */
public class DurationTime {
	public final int days;
	public final int hours;
	public final int minutes;
	public final int seconds;

	public DurationTime(long totalSeconds) {
		// 93909 seconds gives 1 d, 2 h, 5 min, 9 s; a negative total gives negative fields.
		this.days = (int) (totalSeconds / 86400);
		this.hours = (int) (totalSeconds / 3600 % 24);
		this.minutes = (int) (totalSeconds / 60 % 60);
		this.seconds = (int) (totalSeconds % 60);
	}

	/**
	 * @return for example "1 d 2:05:09", or "2:05:09" under a day
	 */
	@Override
	public String toString() {
		return (days > 0 ? days + " d " : "") + String.format("%d:%02d:%02d", hours, minutes, seconds);
	}
}
