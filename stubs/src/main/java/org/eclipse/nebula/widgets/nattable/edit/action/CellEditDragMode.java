// Stand-in for NatTable 1.5's CellEditDragMode, gone in NatTable 2.x (no 2.x drag mode edits cells): a
// drag over checkbox cells edits each of them.
package org.eclipse.nebula.widgets.nattable.edit.action;

import java.util.Objects;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.edit.command.EditCellCommand;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.ui.action.IDragMode;
import org.eclipse.nebula.widgets.nattable.ui.util.MouseEventHelper;
import org.eclipse.swt.events.MouseEvent;

/**
 * A drag that starts on a cell edits that cell and then each body cell of the same column the mouse
 * passes over that still has the value the first cell had, all through {@link EditCellCommand}s (for
 * checkboxes an edit toggles the value, so the cells end with the first cell's new value). Nothing is
 * edited until the mouse leaves the area of a click: a click is left to the click binding.
 */
public class CellEditDragMode implements IDragMode {

    private MouseEvent initialEvent;
    private boolean dragging;
    private int columnPosition;
    private int lastRowPosition;
    private Object initialValue;

    @Override
    public void mouseDown(NatTable natTable, MouseEvent event) {
        initialEvent = event;
        dragging = false;
        columnPosition = natTable.getColumnPositionByX(event.x);
        lastRowPosition = natTable.getRowPositionByY(event.y);
    }

    @Override
    public void mouseMove(NatTable natTable, MouseEvent event) {
        if (!dragging) {
            if (MouseEventHelper.treatAsClick(initialEvent, event)) {
                return;
            }
            dragging = true;
            ILayerCell initialCell = natTable.getCellByPosition(columnPosition, lastRowPosition);
            if (initialCell == null) {
                // no cell to start from: nothing is edited in this drag
                columnPosition = -1;
                return;
            }
            initialValue = initialCell.getDataValue();
            edit(natTable, lastRowPosition);
        }
        int rowPosition = natTable.getRowPositionByY(event.y);
        if (rowPosition < 0 || rowPosition == lastRowPosition) {
            return;
        }
        // Every row between the last and this one, since a fast move skips rows.
        int step = rowPosition > lastRowPosition ? 1 : -1;
        for (int row = lastRowPosition + step; row != rowPosition + step; row += step) {
            edit(natTable, row);
        }
        lastRowPosition = rowPosition;
    }

    @Override
    public void mouseUp(NatTable natTable, MouseEvent event) {
        initialEvent = null;
        initialValue = null;
    }

    private void edit(NatTable natTable, int rowPosition) {
        ILayerCell cell = columnPosition >= 0 ? natTable.getCellByPosition(columnPosition, rowPosition) : null;
        if (cell != null && cell.getConfigLabels().hasLabel(GridRegion.BODY)
                && Objects.equals(cell.getDataValue(), initialValue)) {
            natTable.doCommand(new EditCellCommand(natTable, natTable.getConfigRegistry(), cell));
        }
    }
}
