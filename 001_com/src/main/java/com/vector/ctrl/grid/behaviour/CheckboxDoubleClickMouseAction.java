/*
 * Turns a double-click on the table into a CheckboxDoubleClickCommand for the cell under the
 * mouse. It sends the command through the NatTable, where CheckboxDoubleClickCommandHandler edits
 * the cell and reports the double-click.
 */
package com.vector.ctrl.grid.behaviour;

import com.vector.ctrl.grid.context.GridControlContext;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseClickAction;
import org.eclipse.swt.events.MouseEvent;

/**
 * double-click on checkbox should set/unset the checkbox that was hit by the double-click
 */
public class CheckboxDoubleClickMouseAction<D> implements IMouseClickAction {

    final private GridControlContext<D> context;

    public CheckboxDoubleClickMouseAction(GridControlContext<D> context) {
        this.context = context;
    }

    @Override
    public void run(NatTable natTable, MouseEvent event) {
        // The mouse coordinates become positions in the NatTable's own coordinate space, and the
        // cell found at them is stored in the command.
        final int columnPosition = natTable.getColumnPositionByX(event.x);
        final int rowPosition = natTable.getRowPositionByY(event.y);
        natTable.doCommand(new CheckboxDoubleClickCommand<>(context, natTable, natTable.getConfigRegistry(), natTable.getCellByPosition(columnPosition, rowPosition)));
    }


    /**
     * Returns false so NatTable treats this action as non-exclusive, which lets other click
     * actions on the same event still run.
     */
    @Override
    public boolean isExclusive() {
        return false;
    }



}
