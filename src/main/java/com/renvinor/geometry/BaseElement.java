package com.renvinor.geometry;

import com.renvinor.components.MapPos;
import com.renvinor.components.Point3D;
import com.renvinor.projections.Projection;
import com.renvinor.renderprojections.RenderProjection;

import java.util.ArrayList;
import java.util.List;

/**
 * The line a billboard is placed along (for example a street that its name follows). The billboard
 * starts at the first vertex.
 */
public class BaseElement {
	public final List<MapPos> mapPoses;
	/** The vertices in render space, set by calculateInternalState. */
	public volatile List<Point3D> points;

	public BaseElement(List<MapPos> mapPoses) {
		// Copies the list, so later changes to the caller's list do not move the line.
		this.mapPoses = new ArrayList<MapPos>(mapPoses);
	}

	public void calculateInternalState(Projection proj, RenderProjection renderProj) {
		List<Point3D> projected = new ArrayList<Point3D>(mapPoses.size());
		for (MapPos mapPos : mapPoses) {
			projected.add(renderProj.project(proj.toInternal(mapPos)));
		}
		// The list is filled first and then published in one write, so readers never see it half
		// built.
		points = projected;
	}
}
