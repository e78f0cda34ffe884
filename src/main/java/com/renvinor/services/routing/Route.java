package com.renvinor.services.routing;

import com.renvinor.geometry.Line;

/**
 * Result of a routing request: the route line and its summary.
 */
public class Route {
	private final Line routeLine;
	private final RouteSummary routeSummary;

	public Route(Line routeLine, RouteSummary routeSummary) {
		this.routeLine = routeLine;
		this.routeSummary = routeSummary;
	}

	public Line getRouteLine() {
		return routeLine;
	}

	public RouteSummary getRouteSummary() {
		return routeSummary;
	}
}
