package com.renvinor.vectorlayers;

import com.renvinor.geometry.BillBoard;
import com.renvinor.projections.Projection;
import com.renvinor.vectordatasources.VectorDataSource;

/**
 * Vector layer for billboards: elements that always face the screen (markers, texts).
 */
public class BillBoardLayer<T extends BillBoard> extends VectorLayer<T> {

	/**
	 * The layer owns an in-memory source, so add, remove and clear work.
	 */
	public BillBoardLayer(Projection projection) {
		super(projection);
	}

	/**
	 * With another source, the layer's add, remove and clear throw UnsupportedOperationException.
	 */
	public BillBoardLayer(VectorDataSource<T> dataSource) {
		super(dataSource);
	}
}
