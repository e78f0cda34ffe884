package com.renvinor.layers;

import com.renvinor.projections.Projection;
import com.renvinor.renderprojections.RenderProjection;

/**
 * Base class of all map layers. A layer has a fixed data projection; the render projection is set
 * when the layer is put on a map and cleared when it is taken off.
 */
public abstract class Layer {
	/**
	 * Fixed for the layer's life.
	 */
	protected final Projection projection;
	/**
	 * Volatile: written when the layer is added or removed and read by elements as they calculate
	 * their state; readers must allow for null.
	 */
	private volatile RenderProjection renderProjection;

	protected Layer(Projection projection) {
		this.projection = projection;
	}

	/**
	 * @return the projection of the layer's data
	 */
	public Projection getProjection() {
		return projection;
	}

	/**
	 * @return the render projection, null while the layer is not on a map
	 */
	public RenderProjection getRenderProjection() {
		return renderProjection;
	}

	/**
	 * Called by the map when the layer is added (with the map's render projection) or removed (null).
	 * @param renderProjection the render projection, or null
	 */
	public void setRenderProjection(RenderProjection renderProjection) {
		this.renderProjection = renderProjection;
	}
}
