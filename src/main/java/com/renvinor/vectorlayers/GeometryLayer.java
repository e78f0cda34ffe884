package com.renvinor.vectorlayers;

import com.renvinor.geometry.Geometry;
import com.renvinor.projections.Projection;
import com.renvinor.vectordatasources.VectorDataSource;

/**
 * Generic vector layer that can display all Geometry objects.
 */
 
public class GeometryLayer extends VectorLayer<Geometry> {

	/**
	 * Constructor for generic vector layer.
	 * Use {@link #add(Geometry)} or {@link #setVectorDataSource(VectorDataSource)} to add the geometry.
	 * @param projection the projection to use.
	 */
	public GeometryLayer(Projection projection) {
		// The layer starts empty, and geometries are added later.
		super(projection);
	}

	/**
	 * Constructor for generic vector layer using geometries from a data source.
	 * @param dataSource the geometry data source for the layer.
	 */
	public GeometryLayer(VectorDataSource<Geometry> dataSource) {
		// The projection is taken from the data source.
		super(dataSource);
	}
}
