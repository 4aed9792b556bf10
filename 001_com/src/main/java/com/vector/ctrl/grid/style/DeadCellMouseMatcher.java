package com.vector.ctrl.grid.style;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.ui.matcher.IMouseEventMatcher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;

//===============================================================================================//

final class DeadCellMouseMatcher implements IMouseEventMatcher
{
	@Override
	public boolean matches(NatTable theNatTable, MouseEvent theEvent, LabelStack theRegionLabels)
	{
		// Clicks with Ctrl or Shift are never treated as dead-cell clicks, so they cannot clear
		// the selection.
		final boolean isSelectionEvent = ((theEvent.stateMask & SWT.CTRL) != 0) || ((theEvent.stateMask & SWT.SHIFT) != 0);

		// Only check whether we are in a dead cell when we are clicking without modifier keys
		return !isSelectionEvent && (theRegionLabels == null);

	}
}
