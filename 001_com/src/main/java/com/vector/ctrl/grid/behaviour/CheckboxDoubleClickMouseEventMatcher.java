/*
 * Narrows a NatTable mouse matcher to cells whose column has boolean type. The region and button
 * checks come from MouseEventMatcher. Only when they pass is the cell under the mouse looked up
 * and its column type checked through the grid context.
 */
package com.vector.ctrl.grid.behaviour;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.schema.EValueType;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.events.MouseEvent;

public class CheckboxDoubleClickMouseEventMatcher extends MouseEventMatcher {

    private final GridControlContext<?> context;

    public CheckboxDoubleClickMouseEventMatcher(String configLabel, int button) {
        super(configLabel, button);
        // With no context, matches can never return true, because the type check needs the
        // context.
        this.context = null;
    }

    public CheckboxDoubleClickMouseEventMatcher(String configLabel, int button, GridControlContext<?> context) {
        super(configLabel, button);
        this.context = context;
    }

    @Override
    public boolean matches(NatTable nattable, MouseEvent event, LabelStack regionLabels) {
        if (!super.matches(nattable, event, regionLabels))
            return false;
        // The cell is null when the mouse is not over any cell, and the event then does not match.
        ILayerCell cell = nattable.getCellByPosition(nattable.getColumnPositionByX(event.x),
                nattable.getRowPositionByY(event.y));
        if (cell != null && context != null) {
            int columnIndex = cell.getColumnIndex();
            return context.columnAtIndex(columnIndex).getType() == EValueType.BOOLEAN;
        }
        return false;
    }

    /**
     * Equality and hashing come from MouseEventMatcher alone, so the context plays no part in
     * either.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
