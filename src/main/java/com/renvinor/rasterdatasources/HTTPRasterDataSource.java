package com.renvinor.rasterdatasources;

import com.renvinor.projections.Projection;

/**
 * Raster tiles loaded over HTTP from a URL template.
 */
public class HTTPRasterDataSource extends RasterDataSource {
	protected final String baseUrl;

	/**
	 * @param baseUrl tile URL template; an empty one gives no tiles
	 */
	public HTTPRasterDataSource(Projection projection, int minZoom, int maxZoom, String baseUrl) {
		super(projection, minZoom, maxZoom);
		// The template is kept as given; the zoom range goes to the base class unchanged.
		this.baseUrl = baseUrl;
	}
}
