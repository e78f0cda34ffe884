/*
 * Builds the mesh of a polygon extruded to a height. calculateInternalState converts the outer
 * ring and each hole with the two-coordinate toInternal, so any input z is dropped. It then
 * triangulates them into a top face lifted to height and appends two wall triangles for each edge
 * of every ring, from the base position up to height. The result is one flat list of render-space
 * points, read three at a time. The envelope covers only the outer ring's x and y.
 */
package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.MutableEnvelope;
import com.renvinor.components.Point3D;
import com.renvinor.renderprojections.RenderProjection;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;
import com.renvinor.utils.PolygonTriangulation;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon extruded to a given height: a flat top and a wall along each edge of its outer ring
 * and holes.
 */
public class Polygon3D extends Geometry {
	private final List<MapPos> mapPoses;
	private final List<List<MapPos>> mapPosesHoles;
	private final float height;

	/**
	 * The mesh as triangles, three render-space points each: top first, then the walls.
	 */
	public static class Polygon3DInternalState extends InternalState {
		public final List<Point3D> triangles;

		public Polygon3DInternalState(List<Point3D> triangles, Envelope envelope) {
			super(envelope);
			this.triangles = triangles;
		}
	}

	/**
	 * @param mapPoses the outer ring
	 * @param mapPosesHoles the holes (can be null)
	 * @param height the height of the top above the ground, in internal units
	 */
	public Polygon3D(List<MapPos> mapPoses, List<List<MapPos>> mapPosesHoles, float height, Label label, StyleSet<?> styles, Object userData) {
		super(label, styles, userData);
		// Copies the outer ring and each hole, so later changes to the caller's lists do not alter
		// the shape; a null hole list becomes empty.
		this.mapPoses = new ArrayList<MapPos>(mapPoses);
		this.mapPosesHoles = new ArrayList<List<MapPos>>();
		if (mapPosesHoles != null) {
			for (List<MapPos> hole : mapPosesHoles) {
				this.mapPosesHoles.add(new ArrayList<MapPos>(hole));
			}
		}
		this.height = height;
	}

	@Override
	public Polygon3DInternalState getInternalState() {
		return (Polygon3DInternalState) internalState;
	}

	@Override
	public void calculateInternalState() {
		// Needs the layer to be on a map, because the render projection is null otherwise.
		RenderProjection renderProj = layer.getRenderProjection();
		ArrayList<MapPos> ring = toInternal(mapPoses);
		List<ArrayList<MapPos>> holes = new ArrayList<ArrayList<MapPos>>();
		for (List<MapPos> hole : mapPosesHoles) {
			holes.add(toInternal(hole));
		}
		List<Point3D> triangles = new ArrayList<Point3D>();
		// Only x and y of each triangulated point are kept, and z is replaced by height, so the
		// top is flat at that height.
		for (MapPos pos : PolygonTriangulation.triangulate(ring, holes)) {
			triangles.add(renderProj.project(new MapPos(pos.x, pos.y, height)));
		}
		// The walls are appended after the top, which keeps the top-first order of the triangle
		// list.
		addWalls(renderProj, ring, triangles);
		for (ArrayList<MapPos> hole : holes) {
			addWalls(renderProj, hole, triangles);
		}
		setInternalState(new Polygon3DInternalState(triangles, getInternalEnvelope()));
	}

	private ArrayList<MapPos> toInternal(List<MapPos> poses) {
		ArrayList<MapPos> internal = new ArrayList<MapPos>(poses.size());
		for (MapPos pos : poses) {
			// Passing only x and y drops any z given in the input.
			internal.add(getProjection().toInternal(pos.x, pos.y));
		}
		return internal;
	}

	private void addWalls(RenderProjection renderProj, List<MapPos> ring, List<Point3D> triangles) {
		for (int i = 0; i < ring.size(); i++) {
			MapPos p0 = ring.get(i);
			// The modulo joins the last vertex back to the first, so a ring is closed without
			// repeating its first point. For four vertices the edges are 0-1, 1-2, 2-3 and 3-0. A
			// ring that repeats its first point at the end gets one zero-length wall.
			MapPos p1 = ring.get((i + 1) % ring.size());
			Point3D b0 = renderProj.project(p0), b1 = renderProj.project(p1);
			Point3D t0 = renderProj.project(new MapPos(p0.x, p0.y, height));
			Point3D t1 = renderProj.project(new MapPos(p1.x, p1.y, height));
			// The two triangles b0-b1-t1 and b0-t1-t0 cover the quad between base and top; keep
			// this vertex order, as it sets their winding.
			triangles.add(b0);
			triangles.add(b1);
			triangles.add(t1);
			triangles.add(b0);
			triangles.add(t1);
			triangles.add(t0);
		}
	}

	@Override
	public Envelope getInternalEnvelope() {
		MutableEnvelope envelope = new MutableEnvelope();
		// Only the outer ring counts, and the height does not enter, since the envelope is in x
		// and y.
		for (MapPos pos : toInternal(mapPoses)) {
			envelope.add(pos.x, pos.y);
		}
		return new Envelope(envelope);
	}

	/**
	 * @return the click position itself
	 */
	@Override
	public Point3D calculateInternalClickPos(Point3D clickPos) {
		return clickPos;
	}

	@Override
	public String toString() {
		return "Polygon3D [mapPoses=" + mapPoses + ", height=" + height + "]";
	}
}
