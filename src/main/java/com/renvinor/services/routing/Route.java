package com.renvinor.services.routing;

/**
 * Result of a routing request, handed to a RouteActivity.
 */
public class Route {
}
