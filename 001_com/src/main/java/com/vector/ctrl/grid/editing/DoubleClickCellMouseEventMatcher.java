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
 * Decides whether a body click opens the cell editor. Checkbox cells need one click inside the
 * box, and other editable cells need a second click on the same cell.
 */
public class DoubleClickCellMouseEventMatcher<D> implements IMouseEventMatcher {

  private final GridControlContext<D> context;

  private final BodyCellEditorMouseEventMatcher bodyCellEditorMatcher;

  /**
   * Cell hit by the previous click, or null if that click hit no cell. It is not updated when the
   * body editor matcher rejects a click.
   */
  private ILayerCell lastCell;
  
  private final static int CHECKBOX_SIZE = 20;
  

  public DoubleClickCellMouseEventMatcher(Class<?> editorSupportTypeClass, GridControlContext<D> context) {
    this.context = context;
    this.bodyCellEditorMatcher = new BodyCellEditorMouseEventMatcher(editorSupportTypeClass);
  }

  @SuppressWarnings("hiding")
  @Override
  public boolean matches(NatTable natTable, MouseEvent event, LabelStack regionLabels) {
    int colPosition = natTable.getColumnPositionByX(event.x);
    int rowPosition = natTable.getRowPositionByY(event.y);
    ILayerCell cell = natTable.getCellByPosition(colPosition, rowPosition);
    boolean invoke = false;

    // ALT clicks never edit, because EditBindings binds them to underlined-cell actions.
    if (cell == null || (event.stateMask & SWT.ALT) == SWT.ALT) {
      lastCell = cell;
      return false;
    }
    
    cellEdit: {
      if ( !bodyCellEditorMatcher.matches(natTable, event, regionLabels)) {
        return false;
      }
      
      int columnIndex = cell.getColumnIndex();
      int rowIndex = cell.getRowIndex();
      IColumn<D> col = context.columnAtIndex( columnIndex);
      
      // Boolean cells only react to clicks inside the checkbox area
      if (col != null && col.getType() == EValueType.BOOLEAN) {                
        Rectangle boundsCell = cell.getBounds();
        // The checkbox is centred in the cell. For example, a cell at x=100 with width 60 gives
        // checkboxX=120, so clicks from 120 to 140 inclusive count.
        int checkboxX = boundsCell.x + (boundsCell.width - CHECKBOX_SIZE)/2;

        // Boolean cells skip the same-cell check, so a single click inside the box is enough.
        invoke = event.x >= checkboxX && event.x <= checkboxX + CHECKBOX_SIZE;
        break cellEdit;
      }
      
      // Trick to avoid editor opening when tree toggle is clicked
      if(isTreeToggleHit( cell, columnIndex, rowIndex, event)) {
        invoke = false;
        break cellEdit;
      }
      
      // Only a changeable cell that was hit by the previous click too
      if ( !isEditableCell( cell, rowIndex, col)) {
        invoke = false;
        break cellEdit;
      }
     
      invoke = true;
    }
    
    lastCell = cell;
    return invoke;
  }

  private boolean isEditableCell(ILayerCell evtCell, int rowIndex, IColumn<D> col) {
    D object = context.getDataProvider().getRowObject( rowIndex);
    
    if ( !context.getDataSchema().getStateProvider( col).isChangeable( object, evtCell.getDataValue())) {
      return false;
    }
    // The first click on a cell only selects it, and editing starts on a repeated click.
    return evtCell.equals( lastCell);
  }
  
  /**
   * Returns true if the position fits into the expander icon of a tree. <br>
   * Returns false if there is no expander drawn for the position, or the last click event fits to the
   * label content.
   */
  private boolean isTreeToggleHit( ILayerCell cell, int columnIndex, int rowIndex, MouseEvent event) {

    // Only the tree column draws expander icons.
    if (columnIndex != context.getTreeColumnIndex())
      return false;

    if (context.getDataSource() instanceof ITreeDataSource<?>) {

      @SuppressWarnings("unchecked")
      int depth = ((ITreeDataSource<D>) context.getDataSource()).depthOf( context.getDataProvider().getRowObject( rowIndex));

      Rectangle boundsCell = cell.getBounds();

      // Indent is 10 pixels per depth level. With depth 2 and the cell at x=0, any click left of
      // 20 + WIDTH_OF_TREE_ICON counts as a toggle hit, including clicks in the indent.
      int indent = 10 * (depth);
      int iconX = boundsCell.x + indent + DefaultGridStyleConfiguration.WIDTH_OF_TREE_ICON;

      // no expander drawn, no treeicon has been clicked
      if (iconX <= event.x) {
        return false;
      }

      // the expander icon is shown being hit by the position
      return true;
    }
    // not a tree, cannot be a tree toggle
    return false;
  }
}
