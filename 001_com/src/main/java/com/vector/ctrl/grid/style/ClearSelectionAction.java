/*
 * Sends a ClearAllSelectionsCommand down the table's layer stack on every run. Deciding which
 * clicks should trigger it is left entirely to the matcher it is bound with.
 */
package com.vector.ctrl.grid.style;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.selection.command.ClearAllSelectionsCommand;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.swt.events.MouseEvent;

//===============================================================================================//

public class ClearSelectionAction implements IMouseAction
{
	/**
	 * Simply clears the selection whenever a dead cell gets clicked
	 */
	@Override
	public void run(NatTable aNatTable, MouseEvent aEvent)
	{
		aNatTable.doCommand(new ClearAllSelectionsCommand());
	}
}
