/*
 * Builds the complete NatTable grid layer for a grid control's context.
 */
package com.vector.ctrl.grid.layers;

import com.vector.ctrl.grid.context.GridControlContext;

import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;

public interface ILayerConfigurator {

	<D> GridLayer assembleGridLayer(GridControlContext<D> context);
}
