/*
 * Builds a half-hipped roof over a minimum bounding rectangle and answers the roof height at any
 * point inside it. calculateRoof first relabels the rectangle's corners so the ridge runs along
 * the chosen side. It then derives the two ridge ends and the quarter points of the two end edges.
 * From these it fills the inherited lines (the ridge plus four hip lines) and polygons (two side
 * slopes plus two end triangles). It also stores corners, edge vectors, ridge and lengths in
 * fields that calculateRoofPointHeight reads, so calculateRoof must run first.
 */
package com.renvinor.roofs;

import com.renvinor.components.Vector;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;

public class HalfHippedRoof extends Roof {

	// hip ratio and height ratio
	private static final float HIP_RATIO = 0.55f;
	/**
	 * Fraction of roofHeight added across an end triangle on top of the half height it starts
	 * from, so at full distance it reaches 0.5 + 0.5 = 1.0 times roofHeight.
	 */
	private static final float HIP_HEIGHT_RATIO = 0.5f;

	/**
	 * Copies of the two end triangles, used only to decide which height formula applies to a
	 * queried point.
	 */
	private Polygon tri1, tri2;
	private double rLength;
	private Vector e1Vec, e3Vec, rVec;
	private Vector r1Point, r2Point;
	private Vector c1Point, c2Point, c3Point, c4Point;
	/**
	 * triLength is the gap from an end edge to its ridge end, e1VecLength the length of both end
	 * edges, and halfCrossLength the distance from the ridge to either side eave.
	 */
	private double triLength, e1VecLength, halfCrossLength;

	public HalfHippedRoof(float roofHeight_, boolean longSide_) {
		super(roofHeight_, longSide_);
	}

	@Override
	public void calculateRoof(Geometry minRectangle) {

		// get coordinates of minimum rectangle
		Coordinate[] mrCoord = minRectangle.getCoordinates();
		this.c1Point = new Vector(mrCoord[0].x, mrCoord[0].y);
		this.c2Point = new Vector(mrCoord[1].x, mrCoord[1].y);
		this.c3Point = new Vector(mrCoord[2].x, mrCoord[2].y);
		this.c4Point = new Vector(mrCoord[3].x, mrCoord[3].y);

		// get rectangle edge lengths
		double side1Length = this.c1Point.getDistanceFromPoint2D(this.c2Point);
		double side2Length = this.c2Point.getDistanceFromPoint2D(this.c3Point);
		// Relabels the corners one step when c1-c2 would be the long side with alongLongSide set,
		// or the short side with it unset. The ridge runs between the midpoints of c1-c2 and
		// c3-c4, so after this it lies parallel to the chosen side; equal sides are left as they
		// are.
		if (side1Length > side2Length && this.alongLongSide || side1Length < side2Length && !this.alongLongSide) {
			// if selected long edge is selected, we change coordinates'
			// position

			Vector tempP = this.c4Point;
			this.c4Point = this.c3Point;
			this.c3Point = this.c2Point;
			this.c2Point = this.c1Point;
			this.c1Point = tempP;

			// The lengths are swapped to match the relabelled edges, since in a rectangle the new
			// c1-c2 edge has the old c2-c3 length.
			double tempD = side1Length;
			side1Length = side2Length;
			side2Length = tempD;
		}

		// set e1Vec, e3Vec and line e1 length
		this.e1Vec = this.c2Point.getSubtracted2D(this.c1Point);
		this.e3Vec = this.c4Point.getSubtracted2D(this.c3Point);
		this.e1VecLength = side1Length;

		// calculate middle points of selected edges
		Vector e1Point = this.c1Point.getPointBetween2D(this.c2Point, 0.5f);
		Vector e3Point = this.c3Point.getPointBetween2D(this.c4Point, 0.5f);

		// calculate r line center point and its r points
		Vector rPoint = e1Point.getPointBetween2D(e3Point, 0.5f);
		// Ridge ends sit on the centre line between rPoint and each end-edge midpoint, at the
		// fraction HIP_RATIO passed to getPointBetween2D.
		this.r1Point = rPoint.getPointBetween2D(e1Point, HIP_RATIO);
		this.r2Point = rPoint.getPointBetween2D(e3Point, HIP_RATIO);

		// set r direction vector and r length
		this.rVec = this.r2Point.getSubtracted2D(this.r1Point);
		this.rLength = this.r1Point.getDistanceFromPoint2D(this.r2Point);

		// calculate base triangle length and half line length
		this.triLength = (side2Length - this.rLength) / 2;
		this.halfCrossLength = this.e1VecLength / 2;

		// calculate 4 points middle points of every line part
		Vector e1Point1 = this.c1Point.getPointBetween2D(e1Point, 0.5f);
		Vector e1Point2 = e1Point.getPointBetween2D(this.c2Point, 0.5f);
		Vector e2Point1 = this.c3Point.getPointBetween2D(e3Point, 0.5f);
		Vector e2Point2 = e3Point.getPointBetween2D(this.c4Point, 0.5f);

		// Index 0 is the ridge, 1 and 2 join r1 to the c1-c2 quarter points, and 3 and 4 join r2
		// to the c3-c4 quarter points.
		this.lines = new LineString[5];
		Coordinate[] lineCoords = { new Coordinate(this.r1Point.x, this.r1Point.y), new Coordinate(this.r2Point.x, this.r2Point.y) };
		this.lines[0] = new LineString(new CoordinateArraySequence(lineCoords), geoFac);

		lineCoords = new Coordinate[] { new Coordinate(this.r1Point.x, this.r1Point.y), new Coordinate(e1Point1.x, e1Point1.y) };
		this.lines[1] = new LineString(new CoordinateArraySequence(lineCoords), geoFac);

		lineCoords = new Coordinate[] { new Coordinate(this.r1Point.x, this.r1Point.y), new Coordinate(e1Point2.x, e1Point2.y) };
		this.lines[2] = new LineString(new CoordinateArraySequence(lineCoords), geoFac);

		lineCoords = new Coordinate[] { new Coordinate(this.r2Point.x, this.r2Point.y), new Coordinate(e2Point1.x, e2Point1.y) };
		this.lines[3] = new LineString(new CoordinateArraySequence(lineCoords), geoFac);

		lineCoords = new Coordinate[] { new Coordinate(this.r2Point.x, this.r2Point.y), new Coordinate(e2Point2.x, e2Point2.y) };
		this.lines[4] = new LineString(new CoordinateArraySequence(lineCoords), geoFac);

		// Polygons 0 and 1 are the side slopes, each running from its corners to the quarter
		// points and along the ridge; 2 and 3 are the end triangles. Each ring repeats its first
		// coordinate last, because a JTS LinearRing must be closed.
		this.polygons = new Polygon[4];
		Coordinate[] polyCoords = new Coordinate[7];
		polyCoords[0] = new Coordinate(this.c1Point.x, this.c1Point.y);
		polyCoords[1] = new Coordinate(e1Point1.x, e1Point1.y);
		polyCoords[2] = new Coordinate(this.r1Point.x, this.r1Point.y);
		polyCoords[3] = new Coordinate(this.r2Point.x, this.r2Point.y);
		polyCoords[4] = new Coordinate(e2Point2.x, e2Point2.y);
		polyCoords[5] = new Coordinate(this.c4Point.x, this.c4Point.y);
		polyCoords[6] = new Coordinate(polyCoords[0]);
		this.polygons[0] = new Polygon(new LinearRing(new CoordinateArraySequence(polyCoords), geoFac), null, geoFac);

		polyCoords = new Coordinate[7];
		polyCoords[0] = new Coordinate(this.r1Point.x, this.r1Point.y);
		polyCoords[1] = new Coordinate(e1Point2.x, e1Point2.y);
		polyCoords[2] = new Coordinate(this.c2Point.x, this.c2Point.y);
		polyCoords[3] = new Coordinate(this.c3Point.x, this.c3Point.y);
		polyCoords[4] = new Coordinate(e2Point1.x, e2Point1.y);
		polyCoords[5] = new Coordinate(this.r2Point.x, this.r2Point.y);
		polyCoords[6] = new Coordinate(polyCoords[0]);
		this.polygons[1] = new Polygon(new LinearRing(new CoordinateArraySequence(polyCoords), geoFac), null, geoFac);

		polyCoords = new Coordinate[4];
		polyCoords[0] = new Coordinate(e1Point1.x, e1Point1.y);
		polyCoords[1] = new Coordinate(this.r1Point.x, this.r1Point.y);
		polyCoords[2] = new Coordinate(e1Point2.x, e1Point2.y);
		polyCoords[3] = new Coordinate(polyCoords[0]);
		this.polygons[2] = new Polygon(new LinearRing(new CoordinateArraySequence(polyCoords), geoFac), null, geoFac);
		this.tri1 = (Polygon) this.polygons[2].clone();

		polyCoords = new Coordinate[4];
		polyCoords[0] = new Coordinate(e2Point1.x, e2Point1.y);
		polyCoords[1] = new Coordinate(this.r2Point.x, this.r2Point.y);
		polyCoords[2] = new Coordinate(e2Point2.x, e2Point2.y);
		polyCoords[3] = new Coordinate(polyCoords[0]);
		this.polygons[3] = new Polygon(new LinearRing(new CoordinateArraySequence(polyCoords), geoFac), null, geoFac);
		this.tri2 = (Polygon) this.polygons[3].clone();
	}

	@Override
	public double calculateRoofPointHeight(double x_, double y_) {

		double retVal, dist;
		// The query coordinate is wrapped in a JTS Point so it can be tested against the end
		// triangles; covers also accepts points lying on a triangle's edge.
		Point rPoint = new Point(new CoordinateArraySequence(new Coordinate[] { new Coordinate(x_, y_) }), geoFac);

		// check in which region roof point is
		if (this.tri1.covers(rPoint)) {
			// Perpendicular distance from the line through c1 along e1Vec, computed as the cross
			// product's magnitude over the edge length. Height rises from half roofHeight at the
			// edge to full roofHeight at dist equal to triLength; dist 1.125 with triLength 2.25
			// gives 0.75 times roofHeight.
			dist = Math.abs((x_ - this.c1Point.x) * this.e1Vec.y - (y_ - this.c1Point.y) * this.e1Vec.x) / this.e1VecLength;
			retVal = (0.5 + dist / this.triLength * HIP_HEIGHT_RATIO) * this.roofHeight;
		} else if (this.tri2.covers(rPoint)) {
			// Same as the first triangle but measured from the c3-c4 edge; e1VecLength serves as
			// that edge's length because opposite rectangle sides are equal.
			dist = Math.abs((x_ - this.c3Point.x) * this.e3Vec.y - (y_ - this.c3Point.y) * this.e3Vec.x) / this.e1VecLength;
			retVal = (0.5 + dist / this.triLength * HIP_HEIGHT_RATIO) * this.roofHeight;
		} else {
			// Any other point is treated as on a side slope: height falls linearly from roofHeight
			// on the ridge line to zero at halfCrossLength. A point a quarter of halfCrossLength
			// from the ridge gets 0.75 times roofHeight, and a point farther out than
			// halfCrossLength gets a negative value.
			dist = Math.abs((x_ - this.r1Point.x) * this.rVec.y - (y_ - this.r1Point.y) * this.rVec.x) / this.rLength;
			retVal = (1 - (dist / this.halfCrossLength)) * this.roofHeight;
		}
		return retVal;
	}

}
