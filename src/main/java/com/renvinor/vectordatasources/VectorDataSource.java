package com.renvinor.vectordatasources;

import com.renvinor.components.CullState;
import com.renvinor.components.Envelope;
import com.renvinor.geometry.VectorElement;
import com.renvinor.projections.Projection;

import java.util.Collection;

/**
 * Source of vector elements for a vector layer.
 *
 * @param <T> the vector element type
 */
public interface VectorDataSource<T extends VectorElement> {

	/**
	 * Listener told when elements of a data source change.
	 */
	interface OnChangeListener {
		/** One element changed (geometry, style, label or visibility). */
		void onElementChanged(VectorElement element);

		/** Elements were added or removed. */
		void onElementsChanged();
	}

	/**
	 * @return the projection of the elements' coordinates
	 */
	Projection getProjection();

	/**
	 * @return envelope of all elements in internal coordinates, null if there is none
	 */
	Envelope getDataExtent();

	/**
	 * @param cullState the view to load elements for
	 * @return the elements that may be visible in the view
	 */
	Collection<T> loadElements(CullState cullState);

	/**
	 * Called by an element of this data source when it changes.
	 */
	void onElementChanged(VectorElement element);

	/**
	 * A vector layer adds one listener while it has a render projection and removes that same
	 * listener when the projection changes.
	 */
	void addOnChangeListener(OnChangeListener listener);

	/**
	 * Should be given the same instance that was added, because VectorLayer keeps that instance in
	 * order to remove it.
	 */
	void removeOnChangeListener(OnChangeListener listener);
}
