package com.renvinor.projections;

import com.renvinor.components.Bounds;
import com.renvinor.components.MapPos;

/**
 * Map projection: converts WGS84 longitude/latitude to the projection's coordinates and those to
 * the internal coordinates that elements and layers work in. Internal coordinates are the
 * projection's own coordinates.
 */
public abstract class Projection {

	/**
	 * @return the projection's valid area in its own coordinates
	 */
	public abstract Bounds getBounds();

	/**
	 * @param lon longitude in degrees
	 * @param lat latitude in degrees
	 * @return the position in the projection's coordinates
	 */
	public abstract MapPos fromWgs84(double lon, double lat);

	/**
	 * The two-coordinate form gives no z; the MapPos form below keeps z.
	 */
	public MapPos toInternal(double x, double y) {
		return new MapPos(x, y);
	}

	public MapPos toInternal(MapPos mapPos) {
		// Each call returns a new MapPos, so callers may change the result without touching the
		// input.
		return new MapPos(mapPos.x, mapPos.y, mapPos.z);
	}

	public MapPos fromInternal(MapPos mapPosInternal) {
		// Inverse of toInternal(MapPos); both are identities here.
		return new MapPos(mapPosInternal.x, mapPosInternal.y, mapPosInternal.z);
	}
}
