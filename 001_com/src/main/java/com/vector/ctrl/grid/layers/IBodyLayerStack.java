/*
 * Declares a body layer that is itself a NatTable ILayer and also exposes its selection, column
 * hide/show and viewport layers.
 */
package com.vector.ctrl.grid.layers;

import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;

public interface IBodyLayerStack extends ILayer {

	public SelectionLayer getSelectionLayer();

	public ColumnHideShowLayer getColumnHideShowLayer();

	public ViewportLayer getViewportLayer();
}
