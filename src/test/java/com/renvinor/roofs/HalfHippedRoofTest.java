package com.renvinor.roofs;

import static org.junit.Assert.assertEquals;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import org.junit.Test;

public class HalfHippedRoofTest {
	private static final GeometryFactory FACTORY = new GeometryFactory();

	/** The 20 x 10 rectangle, x from 0 to 20, y from 0 to 10. */
	private static Polygon rectangle() {
		return FACTORY.createPolygon(FACTORY.createLinearRing(new Coordinate[] { new Coordinate(0, 0),
				new Coordinate(20, 0), new Coordinate(20, 10), new Coordinate(0, 10), new Coordinate(0, 0) }), null);
	}

	@Test
	public void facesAndHeightsOnARectangle() {
		// Height 6 at the ridge. true runs the ridge along the long (x) side and false runs it
		// across, as the second roof below shows.
		HalfHippedRoof roof = new HalfHippedRoof(6, true);
		roof.calculateRoof(rectangle());

		// The ridge runs along the long side and covers 55% of it.
		assertEquals(5, roof.lines.length);
		// 55% of 20 is 11, centred on x = 10, so the ridge runs from 10 - 5.5 = 4.5 to 10 + 5.5 =
		// 15.5 along y = 5.
		Coordinate[] ridge = roof.lines[0].getCoordinates();
		assertEquals(4.5, ridge[0].x, 1e-5);
		assertEquals(5, ridge[0].y, 1e-5);
		assertEquals(15.5, ridge[1].x, 1e-5);
		// Four faces that tile the rectangle: two main faces and two hip triangles of 11.25.
		assertEquals(4, roof.polygons.length); // (HIP_RATIO is a float: 1e-5)
		Geometry union = roof.polygons[0];
		double sum = 0;
		for (Polygon face : roof.polygons) {
			sum += face.getArea();
			union = union.union(face);
		}
		// The summed area and the union's area are both 200, so the faces neither overlap nor
		// leave a gap.
		assertEquals(200, sum, 1e-5);
		assertEquals(200, union.getArea(), 1e-5);
		// 11.25 = 5 * 4.5 / 2: a base of 5 on the short side and an apex 4.5 in, at the ridge end.
		assertEquals(11.25, roof.polygons[2].getArea(), 1e-5);
		assertEquals(11.25, roof.polygons[3].getArea(), 1e-5);

		assertEquals(6, roof.calculateRoofPointHeight(10, 5), 1e-5);
		assertEquals(6, roof.calculateRoofPointHeight(4.5, 5), 1e-5);
		assertEquals(0, roof.calculateRoofPointHeight(10, 10), 1e-5);
		// The main face falls linearly from 6 at y = 5 to 0 at the eave y = 10, so y = 7.5 gives
		// 3.
		assertEquals(3, roof.calculateRoofPointHeight(10, 7.5), 1e-5);
		// Hips: half height at the short side, full height at the ridge ends.
		assertEquals(3 + 6 * 0.5 / 4.5, roof.calculateRoofPointHeight(1, 5), 1e-5);
		// The hip rises 3 over the 4.5 from the short side to the ridge end, so at 1 in from
		// either end it adds 3 * 1 / 4.5.
		assertEquals(3 + 6 * 0.5 / 4.5, roof.calculateRoofPointHeight(19, 5), 1e-5);
		// A point on a hip's base edge (the rectangle's short side) belongs to the hip too.
		assertEquals(3, roof.calculateRoofPointHeight(0, 5), 1e-5);
		assertEquals(3, roof.calculateRoofPointHeight(20, 5), 1e-5);

		// Along the short side instead: the ridge crosses the rectangle at x = 10.
		HalfHippedRoof across = new HalfHippedRoof(6, false);
		across.calculateRoof(rectangle());
		ridge = across.lines[0].getCoordinates();
		assertEquals(10, ridge[0].x, 1e-5);
		// Across the 10 side: 55% is 5.5, centred on y = 5, giving 2.25 to 7.75.
		assertEquals(2.25, ridge[0].y, 1e-5);
		assertEquals(7.75, ridge[1].y, 1e-5);
		// With the ridge at x = 10, the short side x = 0 is now an eave at height 0.
		assertEquals(0, across.calculateRoofPointHeight(0, 5), 1e-5);
		assertEquals(6, across.calculateRoofPointHeight(10, 5), 1e-5);
	}
}
