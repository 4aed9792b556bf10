/*
 * Bridges JFace selections and a NatTable selection layer for a grid with one focused column.
 * setSelection looks up each row object through the row data provider and selects those rows again
 * as whole rows, at the column named by a GridControlSelection when it names one.
 * populateRowSelection reads the layer's selected rows and its first selected column back into a
 * GridControlSelection2 holding the row objects, the column identifier and the cell values. Both
 * directions rely on the context to map between column ids, indices and cell data.
 */
package com.vector.ctrl.grid.layers;

import com.vector.cfg.util.IDisposable;
import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.editing.GridControlSelection;
import com.vector.ctrl.grid.editing.GridControlSelection2;
import com.vector.ctrl.grid.schema.IColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.RowObjectIndexHolder;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.command.ClearAllSelectionsCommand;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectRowsCommand;
import org.eclipse.nebula.widgets.nattable.util.ObjectUtils;

public class CellSelectionProvider<T> extends AbstractGridSelectionProvider<T> implements IDisposable, ISelectionProvider, ILayerListener
{
  private IRowDataProvider<T> rowDataProvider;
  private GridControlContext<T> context;

  // ====================================================================================================================
  // construction / initialization
  // ====================================================================================================================

  public CellSelectionProvider(RowHighlightingSelectionLayer layer, IRowDataProvider<T> rowDataProvider, GridControlContext<T> context)
  {
    super(layer);
    this.rowDataProvider = rowDataProvider;
    this.context = context;
  }

  // ====================================================================================================================
  // ISelectionProvider interface
  // ====================================================================================================================

  @Override
  public void setSelection(ISelection selection)
  {
    RowHighlightingSelectionLayer selectionLayer = (RowHighlightingSelectionLayer) getSelectionLayer();
    // Selections that are not structured, and calls made while no layer is attached, are ignored
    // and leave the current selection as it is.
    if (selectionLayer != null && selection instanceof IStructuredSelection)
    {

      // clear the old selection
      selectionLayer.clear();


      if (!selection.isEmpty())
      {
        // Each object becomes a row index and then a position, so rows are addressed where they
        // sit in the selection layer now. Duplicate objects collapse into one position in the set.
        List list = ((IStructuredSelection) selection).toList();
        Set<Integer> newSelection = new HashSet<Integer>();
        for (Object selected : list)
        {
          // find row index of this object
          int indexOf = ((IRowDataProvider) rowDataProvider).indexOfRowObject(selected);

          // convert this row index to a row position
          int rowPos = selectionLayer.getRowPositionByIndex(indexOf);
          newSelection.add(rowPos);
        }

        // use selected column in terms of position as a fixed column position
        int selColPos = 0;
        // selColPos stays 0 when the selection is not a GridControlSelection, carries no column
        // id, or names an id the context has no column for.
        if (selection instanceof GridControlSelection)
        {
          String columnId = ((GridControlSelection) selection).getColumnId(); // lets use the id as often as we can reliably
          if (columnId != null)
          {
            IColumn column = context.column4Id(columnId);
            if (column != null)
            {
              selColPos = selectionLayer.getColumnPositionByIndex(column.getIndex());
            }
          }
        }

        // the bottom most selected row becomes the anchor row
        int activeRow = -1;
        if (!newSelection.isEmpty())
        {
          // Example: positions {2, 5, 7} give anchor 7 and a shift-extended select of three rows.
          // A single position {4} gives anchor 4 with withShift false.
          activeRow = (Integer) Collections.max(newSelection);
        }
        if (activeRow >= 0)
        {
          boolean withShift = newSelection.size() > 1;
          // Clears any remaining cell or column selection before the rows are selected again at
          // selColPos.
          selectionLayer.doCommand(new ClearAllSelectionsCommand());
          selectionLayer.doCommand(new SelectRowsCommand(selectionLayer, selColPos, ObjectUtils.asIntArray(newSelection), false, withShift, activeRow));
        }
      }
      else
      {
        selectionLayer.doCommand(new ClearAllSelectionsCommand());
      }
    }
  }

  @Override
  IStructuredSelection populateRowSelection(SelectionLayer layer)
  {
    if (layer == null)
    {
      return GridControlSelection.EMPTY;
    }

    List<RowObjectIndexHolder<Object>> selectedRows = new ArrayList<RowObjectIndexHolder<Object>>();
    Set<Range> pos = layer.getSelectedRowPositions();


    // Ranges may overlap, so their members are merged into one set and each row position is read
    // once.
    Set<Integer> allSelRows = new HashSet<Integer>();
    for (Range range : pos)
    {
      allSelRows.addAll(range.getMembers());
    }

    for (Integer p : allSelRows)
    {
      addRowObjectHolder(selectedRows, p, layer, rowDataProvider);
    }

    // The holders are sorted by RowObjectIndexHolder's own ordering, so the rows do not come out
    // in hash-set order.
    Collections.sort(selectedRows);
    final List<Object> rows = new ArrayList<Object>();
    for (RowObjectIndexHolder holder : selectedRows)
    {
      rows.add(holder.getRow());
    }

    // determine affected column (assuming we have just one)
    int[] sparm = layer.getSelectedColumnPositions();
    // Only the first selected column position is used, and position 0 when no column is selected.
    // It is converted to an index for the schema lookup.
    int cpos = layer.getColumnIndexByPosition(sparm.length > 0 ? sparm[0] : 0);
    IColumn colSchema = context.columnAtIndex(cpos);

    // determine affected selected data values
    List cellValues = new ArrayList(allSelRows.size());
    for (int rowPos : allSelRows)
    {
      // cellValues gets one entry for each selected position whose row index and column index are
      // both valid, read from the context by index.
      int row = layer.getRowIndexByPosition(rowPos);
      if (row != -1 && cpos != -1)
      {
        cellValues.add(context.getCellData(cpos, row));
      }
    }

    // Returns the empty selection when no position maps to a row object or the column index has no
    // schema column.
    return ((selectedRows.isEmpty() || colSchema == null)) ?
        GridControlSelection.EMPTY : new GridControlSelection2((List<T>) rows, colSchema.getIdentifier(), cellValues);
  }

  @Override
  protected GridControlSelection2.Cell createSelectionCell(ILayerCell cell)
  {
    // Any call here throws, because this provider builds row-level selections in
    // populateRowSelection instead of per-cell items.
    throw new UnsupportedOperationException();
  }

  // ====================================================================================================================
  // internals
  // ====================================================================================================================

  private static void addRowObjectHolder(List<RowObjectIndexHolder<Object>> selectedRows, int rowPos, SelectionLayer selectionLayer, IRowDataProvider rowDataProvider)
  {
    // Indexes outside 0 to getRowCount() - 1 are skipped, so a stale position never reaches
    // getRowObject. For example, index 10 with 10 rows is dropped.
    int index = selectionLayer.getRowIndexByPosition(rowPos);
    final boolean indexValid = index >= 0 && index < rowDataProvider.getRowCount();
    if (indexValid)
    {
      final Object row = rowDataProvider.getRowObject(index);
      selectedRows.add(new RowObjectIndexHolder(index, row));
    }
  }

  @Override
  public void dispose()
  {
    // The base class releases its own state first, then the data provider and context references
    // held here are dropped.
    super.dispose();
    this.rowDataProvider = null;
    this.context = null;
  }
}
