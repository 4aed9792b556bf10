/*
 * Turns a double-click into a DoubleClickCommand for the cell under the mouse and sends it into
 * the NatTable. There, DoubleClickCommandHandler notifies listeners and then delegates to a
 * provider or starts editing.
 */
package com.vector.ctrl.grid.behaviour;

import com.vector.ctrl.grid.context.GridControlContext;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseClickAction;
import org.eclipse.swt.events.MouseEvent;

public class DoubleClickMouseAction<D> implements IMouseClickAction {

	final private GridControlContext<D> context;

	public DoubleClickMouseAction(GridControlContext<D> context) {
		this.context = context;
	}

	@Override
	public void run(NatTable natTable, MouseEvent event) {

		final int columnPosition = natTable.getColumnPositionByX(event.x);
        final int rowPosition = natTable.getRowPositionByY(event.y);

		natTable.doCommand(new DoubleClickCommand<>(context, natTable.getCellByPosition(columnPosition, rowPosition)));
	}

	/**
	 * Returns false so NatTable treats this action as non-exclusive rather than as the only action
	 * for the event.
	 */
	@Override
	public boolean isExclusive() {
		return false;
	}

}
