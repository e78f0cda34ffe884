package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.MutableEnvelope;
import com.renvinor.components.Point3D;
import com.renvinor.components.Vector3D;
import com.renvinor.projections.Projection;
import com.renvinor.renderprojections.RenderProjection;
import com.renvinor.style.LineStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;
import com.renvinor.utils.GeomUtils;
import com.renvinor.utils.Matrix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A line geometry. Lines are linear geometries (piecewise lines) with a line width and line color.
 */
public class Line extends Geometry {
	/**
	 * Holds a private copy of the caller's list, so changes the caller makes to its own list later
	 * are not seen here. Never has fewer than 2 points.
	 */
	private List<MapPos> mapPoses;

	/**
	 * Constructs a new Line from list of points with default style, label (optional) and metadata (optional).
	 * Line consists of a series of connected straight lines between the points.
	 * @param mapPoses The points that form the line.
	 * @param clickLabel The label to display when the line is clicked.
	 * @param defaultStyle default line style.
	 * @param userData The object to associate as metadata with the line. Null is allowed.
	 */
	public Line(List<MapPos> mapPoses, Label clickLabel, LineStyle defaultStyle, Object userData) {
		this(mapPoses, clickLabel, new StyleSet<LineStyle>(defaultStyle), userData);
	}
	/**
	 * Constructs a new Line from list of points with style set, label (optional) and metadata (optional).
	 * Line consists of a series of connected straight lines between the points.
	 * @param mapPoses The points that form the line.
	 * @param clickLabel The label to display when the line is clicked.
	 * @param lineStyleSet multi-zoom  style set.
	 * @param userData The object to associate as metadata with the line. Null is allowed.
	 */
	public Line(List<MapPos> mapPoses, Label clickLabel, StyleSet<LineStyle> lineStyleSet, Object userData) {
		super(clickLabel, lineStyleSet, userData);
		if (mapPoses.size() < 2) {
			throw new IllegalArgumentException("Line requires at least 2 vertices!");
		}
		// The list is copied so the caller cannot change the vertices without notifyElementChanged
		// being called.
		this.mapPoses = new ArrayList<MapPos>(mapPoses);
	}

	/**
	 * Returns the multi-zoom style set for the line.
	 * @return The multi-zoom style.
	 */
	@SuppressWarnings("unchecked")
	public StyleSet<LineStyle> getStyleSet() {
		return (StyleSet<LineStyle>) styleSet;
	}
	
	/**
	 * Sets new style.
	 * @param newStyle line style. 
	 */
	public void setStyle(LineStyle newStyle) {
		setStyleSet(new StyleSet<LineStyle>(newStyle));
	}

	/**
	 * Sets new style set.
	 * @param newStyle multi-zoom style set. 
	 */
	public void setStyleSet(StyleSet<LineStyle> newStyle) {
		if (!newStyle.equals(styleSet)) {
			styleSet = newStyle;
			notifyElementChanged();
		}
	}
	
	/**
	 * Returns the list of vertices (points) that define the line's geometry.
	 * @return The list of vertices (points) that define the line's geometry.
	 */
	public List<MapPos> getVertexList() {
		// A read-only view of the live list. If setVertexList swaps the list, a view taken earlier
		// keeps showing the old list.
		return Collections.unmodifiableList(mapPoses);
	}
	
	/**
	 * Sets new list of points for line.
	 * @param mapPoses New points that form the line.
	 */
	public void setVertexList(List<MapPos> mapPoses) {
		if (mapPoses.size() < 2) {
			throw new IllegalArgumentException("Line requires at least 2 vertices!");
		}
		// Setting an equal list does nothing, so setting the same points again causes no change
		// notification.
		if (!mapPoses.equals(this.mapPoses)) {
			this.mapPoses = new ArrayList<MapPos>(mapPoses);
			notifyElementChanged();
		}
	}
	
	@Override
	public LineInternalState getInternalState() {
		return (LineInternalState) internalState;
	}
	
	@Override
	public void calculateInternalState() {
		RenderProjection renderProj = layer.getRenderProjection();
		// The extra slot leaves room for a closing vertex. A Line is built open, so it never uses
		// that slot itself.
		List<MapPos> mapPosListInt = new ArrayList<MapPos>(mapPoses.size() + 1);

		// store projected coords for vertices
		projectVertices(getProjection(), mapPoses, mapPosListInt);
		
		// generate internal state
		ArrayList<EdgeInfo> edges = new ArrayList<EdgeInfo>(mapPoses.size());
		// Lines are built open (closed=false), so no edge joins the last vertex back to the first.
		buildEdges(renderProj, mapPosListInt, edges, false);
		Point3D midPos = calculateMidPoint(edges);
		// The midpoint is computed from the edges that survived, so segments skipped in buildEdges
		// play no part in the label position.
		setInternalState(new LineInternalState(midPos, edges, getInternalEnvelope()));
	}
	
	@Override
	public Envelope getInternalEnvelope() {
		Envelope env;
		RenderProjection renderProj = layer.getRenderProjection();
		// Before a render projection exists, the envelope is null instead of an empty box.
		if (renderProj == null) {
			env = null;
		} else {
			List<MapPos> mapPosListInt = new ArrayList<MapPos>(mapPoses.size() + 1);
			projectVertices(getProjection(), mapPoses, mapPosListInt);
	
			env = calculateEnvelope(renderProj, mapPosListInt, false);
		}
		return env;
	}
	
	static void projectVertices(Projection proj, List<MapPos> mapPosList, List<MapPos> mapPosListInt) {
		for (MapPos mapPos : mapPosList) {
			MapPos mapPosInt = proj.toInternal(mapPos.x, mapPos.y);
			mapPosListInt.add(mapPosInt);
		}
	}

	/**
	 * Builds edge infos for the tessellated segments between consecutive vertices.
	 * If closed, the last vertex is also connected to the first one.
	 */
	static void buildEdges(RenderProjection renderProj, List<MapPos> mapPosListInt, List<EdgeInfo> edges, boolean closed) {
		ArrayList<Point3D> linePoses = new ArrayList<Point3D>();
		Point3D pos0 = null;
		// A closed ring starts from the last vertex, so the first pass makes the edge from last to
		// first. An open line skips its first vertex because pos0 is still null.
		if (closed && mapPosListInt.size() > 0) {
			pos0 = renderProj.project(mapPosListInt.get(mapPosListInt.size() - 1));
		}
		for (MapPos mapPos : mapPosListInt) {
			Point3D pos = renderProj.project(mapPos);
			if (pos0 != null) {
				linePoses.clear();
				renderProj.tesselateLine(pos0, pos, linePoses);
				
				// check that matrix at start point is correct
				double[] mat0 = renderProj.getLocalFrameMatrix(linePoses.get(0));
				// This is the squared length of the frame's first basis column. A valid local
				// frame has unit length, so anything outside ±1e-6 of 1 counts as a broken frame
				// at that point.
				double du_len = mat0[0] * mat0[0] + mat0[1] * mat0[1] + mat0[2] * mat0[2];
				if (!(du_len >= 0.999999 && du_len <= 1.000001)) {
					// reverse linePoses array and check again
					Collections.reverse(linePoses);
					mat0 = renderProj.getLocalFrameMatrix(linePoses.get(0));
					du_len = mat0[0] * mat0[0] + mat0[1] * mat0[1] + mat0[2] * mat0[2];
					if (!(du_len >= 0.999999 && du_len <= 1.000001)) {
						// still wrong, skip this segment
						pos0 = pos;
						continue;
					}
				}
				
				Point.PointInfo prevPt = null;
				Point3D prevPos = null;
				double[] prevMat = null;
				for (int i = 0; i < linePoses.size(); i++) {
					Point3D pos1 = linePoses.get(i);
					Point.PointInfo pt = new Point.PointInfo(pos1, mat0);
					// Repeated tessellation points are passed over, so no zero-length edge is made
					// and no NaN normal comes from normalizing a zero cross product.
					if (prevPos != null && !pos1.equals(prevPos)) {
						// apply transformation to local matrix
						double[] transformMat = renderProj.getTranslateMatrix(prevPos, pos1, 1.0);
						// The frame is carried along from point to point by the translate matrix,
						// not looked up fresh at each point, so the normal stays continuous across
						// the whole segment.
						mat0 = new double[16];
						Matrix.multiplyMM(mat0, 0, transformMat, 0, prevMat, 0);
						pt = new Point.PointInfo(pos1, mat0);

						Vector3D vec0 = new Vector3D(prevPos, pos1);
						Vector3D dz = new Vector3D(mat0[8], mat0[9], mat0[10]);
						// The side vector lies at right angles to both the edge direction and the
						// local up axis (the frame's third column). It gives the direction in
						// which the line is widened.
						Vector3D dy = Vector3D.crossProduct(vec0, dz).getNormalized();
						EdgeInfo edge = new EdgeInfo(prevPt, pt, dy, dz);
						edges.add(edge);
					}
					prevPt = pt;
					prevPos = pos1;
					prevMat = mat0;
				}
			}
			pos0 = pos;
		}		
	}
	
	static Envelope calculateEnvelope(RenderProjection renderProj, List<MapPos> mapPosListInt, boolean closed) {
		MutableEnvelope envInt = new MutableEnvelope();
		ArrayList<Point3D> linePoses = new ArrayList<Point3D>();
		Point3D pos0 = null;
		if (closed && mapPosListInt.size() > 0) {
			pos0 = renderProj.project(mapPosListInt.get(mapPosListInt.size() - 1));
		}
		for (MapPos mapPos : mapPosListInt) {
			Point3D pos = renderProj.project(mapPos);
			if (pos0 != null) {
				linePoses.clear();
				renderProj.tesselateLine(pos0, pos, linePoses);
				for (Point3D pos1 : linePoses) {
					// The envelope takes the tessellated points in internal coordinates, not just
					// the vertices, so curved segments are fully covered.
					MapPos mapPos1 = renderProj.unproject(pos1);
					envInt.add(mapPos1.x, mapPos1.y);
				}
			}
			pos0 = pos;
		}		
		return new Envelope(envInt);
	}

	static Point3D calculateMidPoint(List<EdgeInfo> edges) {
		// calculate total line length
		double lineLen = 0;
		for (EdgeInfo edge : edges) {
			double dx = (edge.point1.x - edge.point0.x);
			double dy = (edge.point1.y - edge.point0.y);
			double dz = (edge.point1.z - edge.point0.z);
			double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
			lineLen += len;
		}
		// find the point at half of the total length
		double linePos = 0;
		for (EdgeInfo edge : edges) {
			double dx = (edge.point1.x - edge.point0.x);
			double dy = (edge.point1.y - edge.point0.y);
			double dz = (edge.point1.z - edge.point0.z);
			double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
			if (linePos + len >= 0.5 * lineLen) {
				double k;
				if (len > 0.0) {
					k = (0.5 * lineLen - linePos) / len;
				} else {
					// A zero-length edge cannot be divided. It can only be reached here when the
					// half length is also reached, so its start point is used.
					k = 0.0;
				}
				Point3D midPos = new Point3D(edge.point0.x + dx * k, edge.point0.y + dy * k, edge.point0.z + dz * k);
				return midPos;
			}
			linePos += len;
		}
		// When there are no edges, for example because every segment was skipped, the result falls
		// back to the default Point3D.
		return new Point3D();
	}
	
	public static class EdgeInfo {
		public final Point.PointInfo point0;
		public final Point.PointInfo point1;
		/**
		 * The *_dv fields hold the normalized side vector dy. The *_dh fields hold the local up
		 * axis dz. Both are narrowed to float.
		 */
		public final float dx_dv, dy_dv, dz_dv;
		public final float dx_dh, dy_dh, dz_dh;
		
		public EdgeInfo(Point.PointInfo point0, Point.PointInfo point1, Vector3D dy, Vector3D dz) {
			this.point0 = point0;
			this.point1 = point1;
			this.dx_dv = (float) dy.x;
			this.dy_dv = (float) dy.y;
			this.dz_dv = (float) dy.z;
			this.dx_dh = (float) dz.x;
			this.dy_dh = (float) dz.y;
			this.dz_dh = (float) dz.z;
		}

		/**
		 * Copies the side and up vectors of an earlier edge, so a new edge keeps the same
		 * orientation as prev.
		 */
		public EdgeInfo(Point.PointInfo point0, Point.PointInfo point1, EdgeInfo prev) {
			this.point0 = point0;
			this.point1 = point1;
			this.dx_dv = prev.dx_dv;
			this.dy_dv = prev.dy_dv;
			this.dz_dv = prev.dz_dv;
			this.dx_dh = prev.dx_dh;
			this.dy_dh = prev.dy_dh;
			this.dz_dh = prev.dz_dh;
		}
	}

	@Override
	public Point3D calculateInternalClickPos(Point3D clickPos) {
		Point3D clickPosInternal;

		LineInternalState lineInternalState = getInternalState();
		// Before the internal state is computed, no click position can be given, so null is
		// returned.
		if (lineInternalState == null) {
			clickPosInternal = null;
		} else if (clickPos == null) {
			clickPosInternal = lineInternalState.midpoint;
		} else {
			clickPosInternal = null;
			double minDist = Double.MAX_VALUE;
			for (EdgeInfo edgeInt : lineInternalState.edges) {
				Point3D nearestPoint = GeomUtils.nearestPointOnLine(new Point3D(edgeInt.point0.x, edgeInt.point0.y, edgeInt.point0.z), new Point3D(edgeInt.point1.x, edgeInt.point1.y, edgeInt.point1.z), clickPos);
				Vector3D vecFromClickPos = new Vector3D(nearestPoint, clickPos);
				// This is the plain distance, not its square. Only the order of the values matters
				// for picking the smallest, so the result is the same.
				double dist = vecFromClickPos.getLength();
				if (dist < minDist) {
					clickPosInternal = nearestPoint;
					minDist = dist;
				}
			}
		}
		return clickPosInternal;
	}

	@Override
	public String toString() {
		return "Line [mapPoses=" + mapPoses + "]";
	}

	public static class LineInternalState extends InternalState {
		public final Point3D midpoint;
		public final ArrayList<EdgeInfo> edges;

		public LineInternalState(Point3D edgePos, ArrayList<EdgeInfo> edges, Envelope envelope) {
			super(envelope);
			this.midpoint = edgePos;
			this.edges = edges;
		}
	}

}
