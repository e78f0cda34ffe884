package com.renvinor.rasterdatasources;

import com.renvinor.imagefilters.GrayscaleImageFilter;

/**
 * Wraps another raster data source and passes its tiles through an image filter.
 */
public class ImageFilterRasterDataSource extends RasterDataSource {
	protected final RasterDataSource dataSource;
	protected final GrayscaleImageFilter filter;

	public ImageFilterRasterDataSource(RasterDataSource dataSource, GrayscaleImageFilter filter) {
		// Takes the wrapped source's projection and zoom range, so the filtered source covers the
		// same tiles.
		super(dataSource.getProjection(), dataSource.minZoom, dataSource.maxZoom);
		this.dataSource = dataSource;
		this.filter = filter;
	}
}
