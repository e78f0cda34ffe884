package com.renvinor.components;

import com.renvinor.layers.Layer;
import com.renvinor.projections.Projection;
import com.renvinor.renderprojections.RenderProjection;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers of a map: one base layer and the layers drawn over it, in the order added. A layer
 * gets the map's render projection when it is added and loses it when it is removed.
 */
public class Layers {
	private final RenderProjection renderProjection = new RenderProjection();
	private final List<Layer> layers = new ArrayList<Layer>();
	private Layer baseLayer;

	public Layer getBaseLayer() {
		return baseLayer;
	}

	public synchronized void setBaseLayer(Layer baseLayer) {
		// The old base layer loses the render projection before the new one takes it; baseLayer
		// must not be null.
		if (this.baseLayer != null) {
			this.baseLayer.setRenderProjection(null);
		}
		this.baseLayer = baseLayer;
		baseLayer.setRenderProjection(renderProjection);
	}

	/**
	 * @return the projection of the base layer, the one map positions are given in
	 */
	public Projection getBaseProjection() {
		// Throws NullPointerException until setBaseLayer has been called.
		return baseLayer.getProjection();
	}

	/**
	 * @return a copy of the list of layers over the base layer
	 */
	public synchronized List<Layer> getLayers() {
		// A copy, so callers can iterate while layers are added or removed.
		return new ArrayList<Layer>(layers);
	}

	public synchronized void addLayer(Layer layer) {
		layers.add(layer);
		layer.setRenderProjection(renderProjection);
	}

	public synchronized void removeLayer(Layer layer) {
		// Only a layer that was in the list loses its projection; the base layer is not in it.
		if (layers.remove(layer)) {
			layer.setRenderProjection(null);
		}
	}
}
