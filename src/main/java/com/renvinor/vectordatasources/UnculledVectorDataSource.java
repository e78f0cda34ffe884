/*
 * Holds vector elements in memory in insertion order and returns all of them from loadElements
 * whatever the view. Edits lock the instance while they attach or detach elements, then notify
 * listeners after the lock is released. The listener list is copy-on-write, so listeners can be
 * added or removed while a notification runs. Readers get a copy of the elements and can iterate
 * it without holding the lock.
 */
package com.renvinor.vectordatasources;

import com.renvinor.components.CullState;
import com.renvinor.components.Envelope;
import com.renvinor.components.MutableEnvelope;
import com.renvinor.geometry.VectorElement;
import com.renvinor.projections.Projection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-memory element store that returns all its elements for every view (no culling).
 *
 * @param <T> the vector element type
 */
public class UnculledVectorDataSource<T extends VectorElement> implements VectorDataSource<T> {
	private final Projection projection;
	/**
	 * A set ignores duplicates: an element added twice is attached to this source twice but stored
	 * once.
	 */
	private final LinkedHashSet<T> elements = new LinkedHashSet<T>();
	private final List<OnChangeListener> listeners = new CopyOnWriteArrayList<OnChangeListener>();

	public UnculledVectorDataSource(Projection projection) {
		this.projection = projection;
	}

	@Override
	public Projection getProjection() {
		return projection;
	}

	/**
	 * @return a copy of all elements, in insertion order
	 */
	public synchronized Collection<T> getAll() {
		return new ArrayList<T>(elements);
	}

	public void addAll(Collection<? extends T> newElements) {
		synchronized (this) {
			for (T element : newElements) {
				element.attachToDataSource(this);
				elements.add(element);
			}
		}
		notifyElementsChanged();
	}

	public void removeAll(Collection<? extends T> oldElements) {
		synchronized (this) {
			for (T element : oldElements) {
				// Elements this source does not hold are skipped and not detached.
				if (elements.remove(element)) {
					element.detachFromDataSource();
				}
			}
		}
		notifyElementsChanged();
	}

	public void clear() {
		synchronized (this) {
			for (T element : elements) {
				element.detachFromDataSource();
			}
			elements.clear();
		}
		notifyElementsChanged();
	}

	@Override
	public synchronized Envelope getDataExtent() {
		// Stays null until an element with an envelope turns up, so a source that is empty, or
		// whose elements have no envelopes, reports null rather than an empty envelope.
		MutableEnvelope envelope = null;
		for (T element : elements) {
			Envelope elementEnvelope = element.getInternalEnvelope();
			if (elementEnvelope != null) {
				if (envelope == null) {
					envelope = new MutableEnvelope();
				}
				envelope.add(elementEnvelope);
			}
		}
		return envelope != null ? new Envelope(envelope) : null;
	}

	@Override
	public Collection<T> loadElements(CullState cullState) {
		return getAll();
	}

	@Override
	public void onElementChanged(VectorElement element) {
		for (OnChangeListener listener : listeners) {
			listener.onElementChanged(element);
		}
	}

	@Override
	public void addOnChangeListener(OnChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeOnChangeListener(OnChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Runs after every edit, even one that changed nothing, such as adding an empty collection or
	 * removing elements that were not held.
	 */
	protected void notifyElementsChanged() {
		for (OnChangeListener listener : listeners) {
			listener.onElementsChanged();
		}
	}
}
