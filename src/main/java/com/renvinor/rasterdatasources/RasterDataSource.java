package com.renvinor.rasterdatasources;

import com.renvinor.projections.Projection;

/**
 * Source of raster map tiles in one projection, for a range of zoom levels.
 */
public abstract class RasterDataSource {
	protected final Projection projection;
	protected final int minZoom;
	protected final int maxZoom;

	/**
	 * The projection and zoom range are fixed for the source's life; layers take their projection
	 * from here.
	 */
	protected RasterDataSource(Projection projection, int minZoom, int maxZoom) {
		this.projection = projection;
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
	}

	public Projection getProjection() {
		return projection;
	}
}
