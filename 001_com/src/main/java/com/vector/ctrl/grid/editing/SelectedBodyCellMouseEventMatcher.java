/*
 * Decides whether a mouse event on a grid body cell should open the cell editor. NatTable's
 * BodyCellEditorMouseEventMatcher is asked first. Boolean columns then accept only clicks inside a
 * 20 pixel band centred in the cell. Other columns reject clicks on the tree indentation or icon,
 * and otherwise require the cell to be changeable and equal to the cell recorded by an earlier
 * call. That recorded cell is state kept between calls, so editing a non-boolean cell takes a
 * second click on the same cell.
 */
package com.vector.ctrl.grid.editing;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.schema.EValueType;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.style.DefaultGridStyleConfiguration;
import com.vector.ctrl.grid.tree.ITreeDataSource;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.ui.matcher.BodyCellEditorMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.IMouseEventMatcher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;

/**
 * The editor is only activated if the cell is in the selected state, i.e. it
 * was already the cell of the previous click. Boolean cells are activated by a
 * click on the checkbox area.
 *
 */
public class SelectedBodyCellMouseEventMatcher<D> implements IMouseEventMatcher {
  private static final int CHECKBOX_SIZE = 20;
  private final BodyCellEditorMouseEventMatcher editorMatcher;
  /**
   * Cell seen by an earlier call; it is compared with equals, so only a repeated click on the same
   * cell opens a non-boolean editor.
   */
  private ILayerCell selectedCell;
  private final GridControlContext<D> context;

  public SelectedBodyCellMouseEventMatcher(Class<?> editorClass, GridControlContext<D> context) {
    this.context = context;
    this.editorMatcher = new BodyCellEditorMouseEventMatcher(editorClass);
  }

  @Override
  public boolean matches(NatTable natTable, MouseEvent event, LabelStack regionLabels) {
    int colPos = natTable.getColumnPositionByX(event.x);
    int rowPos = natTable.getRowPositionByY(event.y);

    ILayerCell cell = natTable.getCellByPosition(colPos, rowPos);

    // Clicks outside any cell and Alt clicks never edit, but they still record the cell, so an Alt
    // click sets the reference cell for the next plain click.
    if (null == cell || (event.stateMask & SWT.ALT) == SWT.ALT) {
      selectedCell = cell;
      return false;
    }

    // Returns without updating selectedCell, so the cell recorded earlier stays the reference.
    if (!editorMatcher.matches(natTable, event, regionLabels)) {
      return false;
    }

    int columnIndex = cell.getColumnIndex();
    int rowIndex = cell.getRowIndex();
    IColumn<D> column = context.columnAtIndex(columnIndex);
    boolean resultValue;
    if (column == null || column.getType() != EValueType.BOOLEAN) {
      if (isOnTreeIcon(cell, columnIndex, rowIndex, event)) {
        resultValue = false;
      } else {
        resultValue = isSelectedAndChangeable(cell, rowIndex, column);
      }
    } else {
      Rectangle r = cell.getBounds();
      // Selection state is ignored here, so a checkbox reacts to the first click. Example: cell x
      // 100, width 60 gives controlX 100 + (60 - 20) / 2 = 120, so clicks from x 120 to 140
      // inclusive match.
      int controlX = r.x + (r.width - CHECKBOX_SIZE) / 2;
      resultValue = event.x >= controlX && event.x <= controlX + CHECKBOX_SIZE;
    }
    selectedCell = cell;
    return resultValue;
  }

  /**
   * The schema's state provider must report the row object and the current cell value as
   * changeable before the click counts as a repeat click on the recorded cell.
   */
  private boolean isSelectedAndChangeable(ILayerCell cell, int rowIndex, IColumn<D> column) {
    if (context
        .getDataSchema()
        .getStateProvider(column)
        .isChangeable(
            context.getDataProvider().getRowObject(rowIndex), cell.getDataValue())) {
      return cell.equals(selectedCell);
    }
    return false;
  }

  /**
   * Only the tree column of a tree data source is checked; every other case returns false.
   */
  private boolean isOnTreeIcon(ILayerCell cell, int columnIndex, int rowIndex, MouseEvent event) {
    if (columnIndex != context.getTreeColumnIndex()) {
      return false;
    }
    if (context.getDataSource() instanceof ITreeDataSource) {
      D element = context.getDataProvider().getRowObject(rowIndex);
      int depth = ((ITreeDataSource<D>) context.getDataSource()).depthOf(element);
      // each tree level is indented by 10 pixels
      int startOfTreeIcon =
          cell.getBounds().x + 10 * depth + DefaultGridStyleConfiguration.WIDTH_OF_TREE_ICON;
      // Any click left of the row's indentation plus the icon width counts as a click on the tree
      // icon, so expanding or collapsing a node does not start editing.
      if (startOfTreeIcon > event.x) {
        return true;
      }
    }
    return false;
  }
}
