package com.renvinor.vectorlayers;

import com.renvinor.components.CullState;
import com.renvinor.components.Envelope;
import com.renvinor.components.MutableEnvelope;
import com.renvinor.geometry.DynamicMarker;
import com.renvinor.geometry.Marker;
import com.renvinor.projections.Projection;
import com.renvinor.vectordatasources.UnculledVectorDataSource;
import com.renvinor.vectordatasources.VectorDataSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Vector layer that can display markers.
 */
public class MarkerLayer extends BillBoardLayer<Marker> {
	/**
	 * Dynamic markers are kept apart from the culled data source. They are always added to the
	 * visible list and included in the data extent.
	 */
	protected final UnculledVectorDataSource<DynamicMarker> dynamicMarkerDataSource;
	protected VectorLayer<Marker>.DataSourceChangeListener dynamicMarkerDataSourceListener = null;

	/**
	 * Constructs a new marker layer using the given projection.
	 * @param projection the projection to use.
	 */
	public MarkerLayer(Projection projection) {
		super(projection);
		dynamicMarkerDataSource = new UnculledVectorDataSource<DynamicMarker>(projection);
	}

	/**
	 * Constructs a new marker layer using the given markers from data source.
	 * @param dataSource the marker data source to use.
	 */
	public MarkerLayer(VectorDataSource<Marker> dataSource) {
		super(dataSource);
		dynamicMarkerDataSource = new UnculledVectorDataSource<DynamicMarker>(dataSource.getProjection());
	}

	/**
	 * Removes all markers from the layer.
	 */
	@Override
	public void clear() {
		// The markers are collected before clearing so each one can still be detached afterwards.
		Collection<DynamicMarker> dynamicMarkers = dynamicMarkerDataSource.getAll();

		dynamicMarkerDataSource.clear();

		for (DynamicMarker element : dynamicMarkers) {
			element.detachFromLayer();
		}

		super.clear();
	}

	/**
	 * Adds the specified marker to the layer.
	 * @param element the marker to add.
	 */
	@Override
	public void add(Marker element) {
		// Single adds go through addAll so that dynamic markers are split off the same way.
		List<Marker> elements = new ArrayList<Marker>();
		elements.add(element);
		addAll(elements);
	}

	/**
	 * Adds the specified markers to the layer.
	 * @param elements the markers to add.
	 */
	@Override
	public void addAll(Collection<? extends Marker> elements) {
		List<Marker> markers = new ArrayList<Marker>();
		List<DynamicMarker> dynamicMarkers = new ArrayList<DynamicMarker>();

		// Dynamic markers go to the separate source, and all other markers go to the parent layer.
		for (Marker element : elements) {
			if (element instanceof DynamicMarker) {
				dynamicMarkers.add((DynamicMarker) element);
			}
			else {
				markers.add(element);
			}
		}

		// Markers are attached before they enter the data source.
		for (DynamicMarker element : dynamicMarkers) {
			element.attachToLayer(this);
		}
		dynamicMarkerDataSource.addAll(dynamicMarkers);
		super.addAll(markers);
	}

	/**
	 * Removes the specified marker from the layer.
	 * @param element the marker to remove.
	 */
	@Override
	public void remove(Marker element) {
		// Single removes go through removeAll so that dynamic markers are split off the same way.
		List<Marker> elements = new ArrayList<Marker>();
		elements.add(element);
		removeAll(elements);
	}

	/**
	 * Removes the specified markers from the layer.
	 * @param elements the markers to remove.
	 */
	@Override
	public void removeAll(Collection<? extends Marker> elements) {
		List<Marker> markers = new ArrayList<Marker>();
		List<DynamicMarker> dynamicMarkers = new ArrayList<DynamicMarker>();

		for (Marker element : elements) {
			if (element instanceof DynamicMarker) {
				dynamicMarkers.add((DynamicMarker) element);
			}
			else {
				markers.add(element);
			}
		}

		// Markers are removed from the source before they are detached, which is the reverse of
		// addAll.
		dynamicMarkerDataSource.removeAll(dynamicMarkers);
		for (DynamicMarker element : dynamicMarkers) {
			element.detachFromLayer();
		}

		super.removeAll(markers);
	}

	/* (non-Javadoc)
	 * @see com.renvinor.vectorlayers.BillBoardLayer#getDataExtent()
	 */
	@Override
	public Envelope getDataExtent() {
		// The data extent is the parent layer's extent widened by the dynamic markers' extent, if
		// there is one.
		MutableEnvelope envelope = new MutableEnvelope(super.getDataExtent());

		Envelope dynamicMarkerEnvelope = dynamicMarkerDataSource.getDataExtent();
		if (dynamicMarkerEnvelope != null) {
			envelope.add(dynamicMarkerEnvelope);
		}
		return new Envelope(envelope);
	}

	@Override
	protected List<Marker> loadVisibleElements(CullState cullState) {
		// Dynamic markers are added without culling, so they are visible at every view.
		List<Marker> visibleElements = super.loadVisibleElements(cullState);
		visibleElements.addAll(dynamicMarkerDataSource.getAll());
		return visibleElements;
	}

	/* (non-Javadoc)
	 * @see com.renvinor.vectorlayers.BillBoardLayer#registerDataSourceListeners()
	 */
	@Override
	protected void registerDataSourceListeners() {
		super.registerDataSourceListeners();

		// A fresh listener is made for each registration and must be removed in unregister before
		// the field is nulled.
		dynamicMarkerDataSourceListener = new DataSourceChangeListener();
		dynamicMarkerDataSource.addOnChangeListener(dynamicMarkerDataSourceListener);
	}

	/* (non-Javadoc)
	 * @see com.renvinor.vectorlayers.BillBoardLayer#unregisterDataSourceListeners()
	 */
	@Override
	protected void unregisterDataSourceListeners() {
		// Unregistering happens in the reverse order of register, so the parent's listeners are
		// removed last.
		dynamicMarkerDataSource.removeOnChangeListener(dynamicMarkerDataSourceListener);
		dynamicMarkerDataSourceListener = null;

		super.unregisterDataSourceListeners();
	}
}
