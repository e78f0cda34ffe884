package com.renvinor.roofs;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;

/**
 * Base class of roof shapes. A roof is built on a building's minimum rectangle: calculateRoof sets
 * its ridge and edge lines and its faces, then calculateRoofPointHeight gives the roof height over
 * any point.
 */
public abstract class Roof {
	protected final float roofHeight;
	/** True when the ridge runs along the rectangle's long side. */
	protected final boolean alongLongSide;
	/**
	 * One factory per roof, used to build its lines and faces.
	 */
	protected final GeometryFactory geoFac = new GeometryFactory();
	/**
	 * Null until calculateRoof sets them; height queries belong after that call.
	 */
	protected LineString[] lines;
	protected Polygon[] polygons;

	public Roof(float roofHeight, boolean alongLongSide) {
		this.roofHeight = roofHeight;
		this.alongLongSide = alongLongSide;
	}

	/**
	 * Builds the roof's lines and faces on the rectangle.
	 * @param minRectangle the building's minimum rectangle
	 */
	public abstract void calculateRoof(Geometry minRectangle);

	/**
	 * @return the roof height over the point (x, y)
	 */
	public abstract double calculateRoofPointHeight(double x, double y);
}
