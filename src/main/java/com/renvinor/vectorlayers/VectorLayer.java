package com.renvinor.vectorlayers;

import com.renvinor.components.CullState;
import com.renvinor.components.Envelope;
import com.renvinor.components.MutableEnvelope;
import com.renvinor.geometry.VectorElement;
import com.renvinor.layers.Layer;
import com.renvinor.projections.Projection;
import com.renvinor.renderprojections.RenderProjection;
import com.renvinor.vectordatasources.UnculledVectorDataSource;
import com.renvinor.vectordatasources.VectorDataSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Base class of layers that show vector elements. The elements are kept in the layer's data source;
 * a layer made from a projection owns an in-memory source that add/remove/clear edit. While the
 * layer is on a map (it has a render projection) it listens to its data sources and recomputes its
 * visible list for the last view.
 *
 * @param <T> the vector element type
 */
public abstract class VectorLayer<T extends VectorElement> extends Layer {
	protected final VectorDataSource<T> dataSource;
	protected DataSourceChangeListener dataSourceListener = null;
	/**
	 * This is null until the map first asks for a view, and a data source change does nothing
	 * before then.
	 */
	private CullState lastCullState = null;
	/**
	 * The list is replaced as a whole and never edited in place, so a reader on another thread
	 * sees either the old list or the new one.
	 */
	private volatile List<T> visibleElements = Collections.emptyList();

	/**
	 * Listener that keeps the layer's elements and visible list up to date with a data source.
	 */
	protected class DataSourceChangeListener implements VectorDataSource.OnChangeListener {
		@Override
		public void onElementChanged(VectorElement element) {
			refreshVisibleElements();
		}

		@Override
		public void onElementsChanged() {
			refreshVisibleElements();
		}
	}

	public VectorLayer(Projection projection) {
		super(projection);
		this.dataSource = new UnculledVectorDataSource<T>(projection);
	}

	public VectorLayer(VectorDataSource<T> dataSource) {
		super(dataSource.getProjection());
		this.dataSource = dataSource;
	}

	/**
	 * Only the layer's own in-memory source can be edited through it; any other source causes a
	 * throw.
	 */
	private UnculledVectorDataSource<T> editableDataSource() {
		if (!(dataSource instanceof UnculledVectorDataSource)) {
			throw new UnsupportedOperationException("The layer's data source cannot be edited through the layer");
		}
		return (UnculledVectorDataSource<T>) dataSource;
	}

	/**
	 * Wrapping the element in a list means the source notifies once, just as with addAll.
	 */
	public void add(T element) {
		List<T> elements = new ArrayList<T>();
		elements.add(element);
		addAll(elements);
	}

	/**
	 * Attaches the elements to this layer, then puts them in the data source.
	 */
	public void addAll(Collection<? extends T> elements) {
		// Elements are attached to this layer before the source notifies, so a recomputed visible
		// list finds them already attached.
		for (T element : elements) {
			element.attachToLayer(this);
		}
		editableDataSource().addAll(elements);
	}

	public void remove(T element) {
		List<T> elements = new ArrayList<T>();
		elements.add(element);
		removeAll(elements);
	}

	/**
	 * Takes the elements out of the data source, then detaches them from this layer.
	 */
	public void removeAll(Collection<? extends T> elements) {
		// The source goes first, so the visible list recomputed on its notification no longer
		// holds the elements when they are detached.
		editableDataSource().removeAll(elements);
		for (T element : elements) {
			element.detachFromLayer();
		}
	}

	public void clear() {
		UnculledVectorDataSource<T> source = editableDataSource();
		// A copy taken before clear empties the source, so the elements can still be detached from
		// this layer afterwards.
		Collection<T> elements = source.getAll();
		source.clear();
		for (T element : elements) {
			element.detachFromLayer();
		}
	}

	/**
	 * Called by an element of this layer when it changes: its internal state is recomputed.
	 */
	public void elementUpdated(VectorElement element) {
		// Without a render projection there is nothing to compute for. setRenderProjection
		// computes the owned elements' states later.
		if (getRenderProjection() != null) {
			element.calculateInternalState();
		}
	}

	/**
	 * @return envelope of all elements in internal coordinates; an empty envelope when there is none
	 */
	public Envelope getDataExtent() {
		Envelope envelope = dataSource.getDataExtent();
		// An empty envelope instead of null, so callers need no null check.
		return envelope != null ? envelope : new Envelope(new MutableEnvelope());
	}

	/**
	 * Sets the render projection; the internal states of the layer's own elements are computed for
	 * it, and the layer listens to its data sources while it has one.
	 */
	@Override
	public void setRenderProjection(RenderProjection renderProjection) {
		// The old listener is removed first. Otherwise setting a projection twice would leave two
		// listeners registered, and each would recompute.
		if (getRenderProjection() != null) {
			unregisterDataSourceListeners();
		}
		super.setRenderProjection(renderProjection);
		if (renderProjection != null) {
			// Only the owned source's elements are computed here. Other sources' elements get
			// their state in loadVisibleElements.
			if (dataSource instanceof UnculledVectorDataSource) {
				for (T element : ((UnculledVectorDataSource<T>) dataSource).getAll()) {
					element.calculateInternalState();
				}
			}
			registerDataSourceListeners();
		}
	}

	/**
	 * Loads the elements of the view from the data source, attaching each to this layer as addAll
	 * does, and keeps those whose envelope meets the view and that have a style at the view's zoom.
	 * Empty while the layer has no render projection.
	 */
	protected List<T> loadVisibleElements(CullState cullState) {
		List<T> visible = new ArrayList<T>();
		if (getRenderProjection() == null) {
			return visible;
		}
		for (T element : dataSource.loadElements(cullState)) {
			// Elements of an outside source may never have gone through addAll, so they are
			// attached here.
			element.attachToLayer(this);
			// The state is computed only when missing. An element whose state stays null is left
			// out.
			if (element.getInternalState() == null) {
				element.calculateInternalState();
			}
			VectorElement.InternalState state = element.getInternalState();
			if (state != null && state.envelope != null && cullState.envelope.intersects(state.envelope)) {
				// The style is picked for this zoom, and an element with no style at this zoom is
				// left out.
				element.setActiveStyle(cullState.zoom);
				if (element.getInternalState().activeStyle != null) {
					visible.add(element);
				}
			}
		}
		return visible;
	}

	/**
	 * Computes and keeps the visible elements of a view, each with its internal state and its style
	 * for the view's zoom; the map calls this when the view changes. Empty without a render
	 * projection.
	 */
	public void calculateVisibleElements(CullState cullState) {
		lastCullState = cullState;
		List<T> visible = loadVisibleElements(cullState);
		// A layer without a render projection always keeps an empty list.
		if (getRenderProjection() == null) {
			visible.clear();
		}
		// Every kept element ends up with a state and the style for this zoom.
		for (T element : visible) {
			if (element.getInternalState() == null) {
				element.calculateInternalState();
			}
			element.setActiveStyle(cullState.zoom);
		}
		// The list is published in one write, after it is complete.
		visibleElements = visible;
	}

	/**
	 * @return the elements found visible for the last view
	 */
	public List<T> getVisibleElements() {
		return visibleElements;
	}

	private void refreshVisibleElements() {
		// Until the map has asked for a view there is no view to recompute.
		CullState cullState = lastCullState;
		if (cullState != null) {
			calculateVisibleElements(cullState);
		}
	}

	protected void registerDataSourceListeners() {
		// A new instance each time, stored so that the same one can be removed.
		dataSourceListener = new DataSourceChangeListener();
		dataSource.addOnChangeListener(dataSourceListener);
	}

	protected void unregisterDataSourceListeners() {
		// This must run before the field is cleared, or the registered listener could not be
		// removed.
		dataSource.removeOnChangeListener(dataSourceListener);
		dataSourceListener = null;
	}
}
