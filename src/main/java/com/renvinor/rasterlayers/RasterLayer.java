package com.renvinor.rasterlayers;

import com.renvinor.layers.Layer;
import com.renvinor.rasterdatasources.RasterDataSource;

/**
 * Layer of raster tiles from a data source.
 */
public class RasterLayer extends Layer {
	protected final RasterDataSource dataSource;
	protected final int id;

	/**
	 * @param id identifies the layer's tiles in the tile caches
	 */
	public RasterLayer(RasterDataSource dataSource, int id) {
		// The layer's projection is the data source's, so tile coordinates and layer coordinates
		// agree.
		super(dataSource.getProjection());
		this.dataSource = dataSource;
		this.id = id;
	}
}
