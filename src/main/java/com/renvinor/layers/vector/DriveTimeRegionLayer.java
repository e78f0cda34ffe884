package com.renvinor.layers.vector;

/**
 * Layer of regions reachable within a drive time. The map screen only declares a field of it.
 */
public class DriveTimeRegionLayer {
}
