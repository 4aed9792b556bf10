package com.vector.ctrl.grid.message;

import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;

/**
 * Special selection layer which never reports a row as fully selected.
 */
public class MessageSelectionLayer extends SelectionLayer {

  /**
   * Keep the original constructor, register configs.
   */
  public MessageSelectionLayer(IUniqueIndexLayer underlyingLayer, boolean useDefaultConfiguration,
      final MessageSelectionLayerConfiguration selectionLayerConfiguration) {
    super(underlyingLayer, useDefaultConfiguration);
    addConfiguration(selectionLayerConfiguration);
  }

  @Override
  public boolean isRowPositionFullySelected(int rowPosition) {
    // Returns false for every row, so no row is ever treated as fully selected, whatever cells are
    // selected.
    return false;
  }
}
