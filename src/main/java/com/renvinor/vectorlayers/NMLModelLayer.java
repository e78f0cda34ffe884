package com.renvinor.vectorlayers;

import com.renvinor.geometry.NMLModel;
import com.renvinor.projections.Projection;
import com.renvinor.vectordatasources.VectorDataSource;

/**
 * Vector layer that can display 3d models.
 * 3d models in NML format are vertex-based static 3d models, 
 * such as buildings or interiors.
 */
public class NMLModelLayer extends VectorLayer<NMLModel> {
	/**
	 * The material alpha test threshold. Default is zero.
	 */
	private float alphaTestRef = 0;

	/**
	 * Creates NML model layer using the given projection.
	 * @param projection the projection to use.
	 */
	public NMLModelLayer(Projection projection) {
		// The layer starts with no models, and models are added later through the layer or a data
		// source.
		super(projection);
	}

	/**
	 * Creates NML model layer with the given 3D models
	 * @param dataSource the 3D model data source to use.
	 */
	public NMLModelLayer(VectorDataSource<NMLModel> dataSource) {
		// The projection comes from the data source.
		super(dataSource);
	}


	/**
	 * Returns threshold for material alpha test. Default value is 0.0.
	 * @return threshold value for alpha test
	 * @see #setAlphaTestRef(float)
	 */
	public float getAlphaTestRef() {
		// The alpha test threshold defaults to 0.
		return alphaTestRef;
	}

	/**
	 * Set threshold for material alpha test. Default value is 0.0.
	 * @param alphaTestRef threshold value for alpha test
	 */
	public void setAlphaTestRef(float alphaTestRef) {
		// The stored value is not range-checked or clamped.
		this.alphaTestRef = alphaTestRef;
	}
}
