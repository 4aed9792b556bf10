/*
 * Holds a grid's top GridLayer together with its body layer, as returned by
 * ILayerStackFactory.assembleStack, so callers can reach both.
 */
package com.vector.ctrl.grid.layers;

import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;

public class LayerStack<D> {

    private final GridLayer gridLayer;

    private final IBodyLayer<D> bodyLayer;

    public LayerStack(GridLayer gridLayer, IBodyLayer<D> bodyLayer) {
        this.gridLayer = gridLayer;
        this.bodyLayer = bodyLayer;
    }

    public GridLayer getGridLayer() {
        return gridLayer;
    }

    public IBodyLayer<D> getBodyLayer() {
        return bodyLayer;
    }
}
