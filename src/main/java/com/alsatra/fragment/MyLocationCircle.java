package com.alsatra.fragment;

import android.location.Location;

import com.renvinor.components.Bounds;
import com.renvinor.components.MapPos;
import com.renvinor.geometry.Line;
import com.renvinor.projections.Projection;
import com.renvinor.style.LineStyle;
import com.renvinor.vectorlayers.GeometryLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring around the GPS position, kept as a line in a geometry layer. Its radius is the accuracy
 * of the fix, but at least MIN_RADIUS_PIXELS at the current zoom so that it stays visible.
 */
public class MyLocationCircle {
	private static final int SEGMENTS = 36;
	private static final int MIN_RADIUS_PIXELS = 20;
	private static final LineStyle STYLE = LineStyle.builder().setColor(0xff2a7fff).build();

	private final GeometryLayer layer;
	private MapPos center;
	/** accuracy in the layer's units (Mercator metres grow with latitude) */
	private double radius;
	private Line circle;

	public MyLocationCircle(GeometryLayer layer) {
		this.layer = layer;
	}

	/**
	 * Sets the fix the ring is drawn around, from the next update on.
	 * @param projection the layer's projection
	 */
	public synchronized void setLocation(Projection projection, Location location) {
		center = projection.fromWgs84(location.getLongitude(), location.getLatitude());
		// Mercator stretches distances by 1/cos(latitude): 10 m accuracy at latitude 60 gives a
		// radius of 20 units.
		radius = location.getAccuracy() / Math.cos(Math.toRadians(location.getLatitude()));
	}

	/**
	 * Redraws the ring for the zoom level; nothing is drawn before the first fix.
	 */
	public synchronized void update(float zoom) {
		if (center == null) {
			return;
		}
		Bounds world = layer.getProjection().getBounds();
		// The world width is spread over 256·2^zoom pixels: a world 40,000,000 units wide at zoom
		// 10 gives about 153 units per pixel.
		double unitsPerPixel = (world.right - world.left) / (256 * Math.pow(2, zoom));
		// At that zoom 20 pixels is about 3,050 units; the larger of that and the accuracy is
		// used.
		double r = Math.max(radius, MIN_RADIUS_PIXELS * unitsPerPixel);
		List<MapPos> ring = new ArrayList<MapPos>(SEGMENTS + 1);
		// SEGMENTS + 1 points: the last one, at angle 2π, repeats the first and closes the ring.
		for (int i = 0; i <= SEGMENTS; i++) {
			double angle = 2 * Math.PI * i / SEGMENTS;
			ring.add(new MapPos(center.x + r * Math.cos(angle), center.y + r * Math.sin(angle)));
		}
		// The line is added to the layer only once; later updates move its vertices.
		if (circle == null) {
			circle = new Line(ring, null, STYLE, null);
			layer.add(circle);
		} else {
			circle.setVertexList(ring);
		}
	}
}
