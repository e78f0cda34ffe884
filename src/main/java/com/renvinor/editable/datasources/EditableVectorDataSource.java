package com.renvinor.editable.datasources;

import com.renvinor.geometry.VectorElement;
import com.renvinor.vectordatasources.VectorDataSource;

/**
 * A "raw" data source of vector elements. Should be used as a component of a higher-level
 * VectorDataSource implementation.
 *
 * @param <T>
 *            the vector element type
 */
public interface EditableVectorDataSource<T extends VectorElement> extends VectorDataSource<T> {

	/**
	 * Inserts a new element and returns the id of that element
	 * @param element element to add
	 * @return id of added element
	 */
	public long insertElement(T element);
	
	/**
	 * Updates the element with given id
	 * @param id of updated element
	 * @param element new data
	 */
	public void updateElement(long id, T element);
	
	/**
	 * Deletes the element with given id
	 * @param id of deleted element
	 */
	public void deleteElement(long id);
	
}
