/*
 * Callbacks for routing: place start and stop markers, receive a computed Route, and show a route
 * between two coordinates.
 */
package com.renvinor.services.routing;

import com.renvinor.components.MapPos;

/**
 * Methods needed for updating routing
 */

public interface RouteActivity {

	void setStartMarker(MapPos pos);

	void setStopMarker(MapPos pos);

	void routeResult(Route route);

	void showRoute(double startX, double startY, double stopX, double stopY);

}
