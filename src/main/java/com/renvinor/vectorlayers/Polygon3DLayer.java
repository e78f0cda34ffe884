package com.renvinor.vectorlayers;

import com.renvinor.geometry.Polygon3D;
import com.renvinor.projections.Projection;
import com.renvinor.vectordatasources.VectorDataSource;

/**
 * Vector layer that can display 3d polygon meshes.
 */
public class Polygon3DLayer extends VectorLayer<Polygon3D> {
	/**
	 * Constructor for a vector layer for displaying 3d polygon meshes.
	 * Use {@link #add(Polygon3D)} or {@link #setVectorDataSource(VectorDataSource)} to add the 3d meshes
	 * @param projection the projection to use.
	 */
	public Polygon3DLayer(Projection projection) {
		// The layer starts with no meshes, and meshes are added later.
		super(projection);
	}

	/**
	 * Constructor for a vector layer for displaying 3d polygon meshes from data source.
	 * @param dataSource the 3D polygon data source to use.
	 */
	public Polygon3DLayer(VectorDataSource<Polygon3D> dataSource) {
		// The projection comes from the data source.
		super(dataSource);
	}
}
