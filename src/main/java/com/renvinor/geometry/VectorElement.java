package com.renvinor.geometry;

import com.renvinor.components.Envelope;
import com.renvinor.components.Point3D;
import com.renvinor.projections.Projection;
import com.renvinor.style.Style;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;
import com.renvinor.vectordatasources.VectorDataSource;
import com.renvinor.vectorlayers.VectorLayer;

/**
 * Base class for vector elements that can be added to layers - points, lines and polygons
 */

public abstract class VectorElement {
    /**
     * -1 means no id has been assigned yet; the field is not set from a layer or data source here.
     */
    protected long id = -1;
    protected boolean visible = true;
    protected VectorLayer<?> layer = null;
    protected VectorDataSource<?> dataSource = null;
    protected Label label;
    protected StyleSet<?> styleSet;
    /**
     * Custom userData object
     */
    public Object userData;

    /**
     * Volatile because readers may take the reference without holding the lock; setActiveStyle
     * mutates the current object under the element's monitor, so callers read it once into a
     * local.
     */
    protected volatile InternalState internalState;

    /**
     * Envelope is fixed per state object; zoom and activeStyle are mutable and are carried over
     * when a new state replaces the old one.
     */
    public static class InternalState {
        public Style activeStyle;
        public int zoom;
        public final Envelope envelope;

        public InternalState(Envelope envelope) {
            this.envelope = envelope;
        }
    }
    /**
     * Constructor for element that contains vector geometry and label
     * @param label Text label that is associated with the element
     * @param styles Styleset that contains styles for different zoom levels
     * @param userData user-defined custom data
     */
    public VectorElement(Label label, StyleSet<?> styles, Object userData) {
        this.label = label;
        this.styleSet = styles;
        this.userData = userData;
    }

    /**
     *
     * @return id of vector element
     */
    public long getId() {
        return id;
    }

    /**
     *
     * @param id of vector element
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     *
     * @return the layer that vector element belongs to
     */
    public VectorLayer<?> getLayer() {
        return layer;
    }

    /**
     *
     * @return the dataSource that vector element belongs to
     */
    public VectorDataSource<?> getDataSource() {
        return dataSource;
    }

    /**
     * @return Text label that is associated with the element
     */
    public Label getLabel() {
        return label;
    }

    /**
     * Set label for element. If element is already added to layer, layer is updated after this method call
     * @param label the new label
     */
    public void setLabel(final Label label) {
        // Reference comparison, so an equal but distinct label still triggers a change
        // notification.
        if (label != this.label) {
            this.label = label;
            notifyElementChanged();
        }
    }

    /**
     * @return styleset for this element
     */
    public StyleSet<?> getStyleSet() {
        return styleSet;
    }

    /**
     * Query if this element is visible. Default is true
     *
     * @return true if element is visible
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Change the element visibility
     *
     * @param visible new visibility value
     */
    public void setVisible(final boolean visible) {
        if (visible != this.visible) {
            this.visible = visible;
            notifyElementChanged();
        }
    }

    /**
     * this method links element to layer. No need to call it manually. Adding element to layer links it automatically
     * @param layer the new layer
     */
    public void attachToLayer(final VectorLayer<?> layer) {
        // Re-attaching the same layer is a no-op; attaching a different layer while attached
        // throws, so detachFromLayer must be called first.
        if (layer != this.layer) {
            if (this.layer != null) {
                throw new UnsupportedOperationException("Element already attached to layer");
            }
            this.layer = layer;

            // Without a render projection the internal state cannot be computed yet and stays
            // unset until calculateInternalState is called later.
            if (layer.getRenderProjection() != null) {
                calculateInternalState();
            }
        }
    }

    /**
     * This method unlinks element from layer. No need to call it manually. Using layer.remove() removes element from layer automatically
     */
    public void detachFromLayer() {
        // Clearing the active style stops the element from being drawn with a stale style; the
        // envelope and zoom are kept.
        if (internalState != null) {
            internalState.activeStyle = null;
        }
        this.layer = null;
    }

    /**
     * this method links element to datasource. No need to call it manually. Adding element to datasource links it automatically
     * @param dataSource the new datasource
     */
    public void attachToDataSource(final VectorDataSource<?> dataSource) {
        // Same attach rule as for layers: the same source is a no-op, another source while
        // attached throws.
        if (dataSource != this.dataSource) {
            if (this.dataSource != null) {
                throw new UnsupportedOperationException("Element already attached to data source");
            }
            this.dataSource = dataSource;
        }
    }

    /**
     * This method unlinks element from datasource. No need to call it manually. Using datasource.remove() removes element from datasource automatically
     */
    public void detachFromDataSource() {
        this.dataSource = null;
    }

    /**
     * Set active style based on zoom level.
     * This method is internal and is called by layer - no need to call it manually.
     * @param zoom current zoom level
     */
    public synchronized void setActiveStyle(int zoom) {
        if (internalState != null) {
            internalState.zoom = zoom;
            // Hidden elements get a null style rather than a zoom style, so visibility takes
            // effect on the next style update.
            internalState.activeStyle = visible ? styleSet.getZoomStyle(zoom) : null;
        }
    }

    public InternalState getInternalState() {
        return internalState;
    }

    /**
     * Keeps zoom and active style from the previous state so recalculating geometry does not reset
     * styling until the next setActiveStyle.
     */
    protected void setInternalState(final InternalState internalState) {
        if (this.internalState != null) {
            internalState.zoom = this.internalState.zoom;
            internalState.activeStyle = this.internalState.activeStyle;
        }
        this.internalState = internalState;
    }

    protected void notifyElementChanged() {
        // Fields are copied to locals so a concurrent detach between the null check and the call
        // cannot cause a NullPointerException.
        final VectorLayer<?> layer = this.layer;
        if (layer != null) {
            layer.elementUpdated(this);
        }
        final VectorDataSource<?> dataSource = this.dataSource;
        if (dataSource != null) {
            dataSource.onElementChanged(this);
        }
    }

    /**
     * @deprecated Use {@link #notifyElementChanged} instead
     */
    @Deprecated
    protected void updateInternalState() {
        notifyElementChanged();
    }

    /**
     * @return Get projection system that this element uses
     */
    protected Projection getProjection() {
        // The layer's projection wins over the data source's; null when attached to neither.
        return layer != null ? layer.getProjection() : (dataSource != null ? dataSource.getProjection() : null);
    }

    /**
     *
     * @param clickPos click coordinates
     * @return click position relative to internal coordinate system of vector element.
     */
    public abstract Point3D calculateInternalClickPos(Point3D clickPos);

    /**
     * Calculates internal rendering state of element.
     * This method is internal and is called by layer - no need to call it manually.
     */
    public abstract void calculateInternalState();

    /**
     * Get internal envelope representing the bounds of the vector element calculated as in getInternalState()
     * @return internal envelope of a vector element
     */
    public abstract Envelope getInternalEnvelope();
}
