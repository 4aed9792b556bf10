// Stand-in for NatTable 1.5's BodyCellEditorMouseEventMatcher, gone in NatTable 2.x (its successor there
// asks the editor whether it activates at any position, which an editor that delegates to a per-cell
// instance cannot answer before an edit).
package org.eclipse.nebula.widgets.nattable.ui.matcher;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;

/**
 * Matches a click with the left mouse button and no modifier key on a body cell whose cell editor
 * is of the given class.
 */
public class BodyCellEditorMouseEventMatcher implements IMouseEventMatcher {

    private final Class<?> cellEditorClass;

    public BodyCellEditorMouseEventMatcher(Class<?> cellEditorClass) {
        this.cellEditorClass = cellEditorClass;
    }

    @Override
    public boolean matches(NatTable natTable, MouseEvent event, LabelStack regionLabels) {
        if (regionLabels == null || !regionLabels.hasLabel(GridRegion.BODY)
                || event.button != MouseEventMatcher.LEFT_BUTTON || event.stateMask != SWT.NONE) {
            return false;
        }
        ILayerCell cell = natTable.getCellByPosition(natTable.getColumnPositionByX(event.x),
                natTable.getRowPositionByY(event.y));
        if (cell == null) {
            return false;
        }
        ICellEditor cellEditor = natTable.getConfigRegistry().getConfigAttribute(EditConfigAttributes.CELL_EDITOR,
                DisplayMode.EDIT, cell.getConfigLabels().getLabels());
        return cellEditorClass.isInstance(cellEditor);
    }
}
