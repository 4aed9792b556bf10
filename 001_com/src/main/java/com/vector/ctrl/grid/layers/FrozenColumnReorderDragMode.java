package com.vector.ctrl.grid.layers;

import com.vector.ctrl.grid.context.GridControlContext;

import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.reorder.action.ColumnReorderDragMode;

/**
 * Reorders a column by dragging its header, but never moves a column into or out of the frozen
 * columns: a drag that starts on a frozen column, or that would drop the column in front of a
 * frozen one, shows no target and reorders nothing.
 */
public class FrozenColumnReorderDragMode extends ColumnReorderDragMode
{
  private final GridControlContext<?> context;

  // ====================================================================================================================
  // construction
  // ====================================================================================================================

  public FrozenColumnReorderDragMode(GridControlContext<?> context)
  {
    this.context = context;
  }

  /**
   * The target position is the column the dragged one is placed in front of; one past the last
   * column (index -1) places it at the end.
   */
  @Override
  protected boolean isValidTargetColumnPosition(ILayer natLayer, int dragFromGridColumnPosition, int dragToGridColumnPosition)
  {
    if (!super.isValidTargetColumnPosition(natLayer, dragFromGridColumnPosition, dragToGridColumnPosition))
    {
      return false;
    }
    return !isFrozen(natLayer, dragFromGridColumnPosition) && !isFrozen(natLayer, dragToGridColumnPosition);
  }

  private boolean isFrozen(ILayer natLayer, int gridColumnPosition)
  {
    int columnIndex = natLayer.getColumnIndexByPosition(gridColumnPosition);
    return columnIndex >= 0 && context.isFrozenColumn(columnIndex);
  }
}
