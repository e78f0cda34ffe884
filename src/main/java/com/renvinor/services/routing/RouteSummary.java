/*
 * Holds a route's total time, distance and bounding box in final fields set once by the
 * constructor. toString reports only distance and time, leaving the bounding box out.
 */
package com.renvinor.services.routing;

import com.renvinor.components.Envelope;

/**
 * Summary of the route
 */
public class RouteSummary {

	private final DurationTime totalTime;
	private final Distance distance;
	private final Envelope boundingBox;

	public RouteSummary(final DurationTime totalTime, final Distance distance, final Envelope boundingBox) {
		this.totalTime = totalTime;
		this.distance = distance;
		this.boundingBox = boundingBox;
	}

	public DurationTime getTotalTime() {
		return totalTime;
	}

	public Distance getDistance() {
		return distance;
	}
	
	public Envelope getBoundingBox() {
		return boundingBox;
		
	}

	@Override
	public String toString() {
		return "Distance: " + distance + " Time: " + totalTime;
	}

}
