/*
 * Deprecated contract for a layer that reports whether it has UTF grid tooltips and returns them
 * for a clicked tile position.
 */
package com.renvinor.layers.raster.deprecated;

import com.renvinor.components.MapTile;
import com.renvinor.components.MutableMapPos;

import java.util.Map;

/**
 * @deprecated This interface is deprecated.
 */
@Deprecated
public interface UtfGridLayerInterface {
    /**
     * Returns the tooltip entries as string key-value pairs.
     */
    Map<String, String> getUtfGridTooltips(MapTile tile, MutableMapPos clickPos, String layerId);

    boolean hasUtfGridTooltips();
}
