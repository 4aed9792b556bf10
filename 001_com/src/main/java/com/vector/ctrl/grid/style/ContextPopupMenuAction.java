/*
 * Opens a context popup menu. When the selection provider reports at most one selected item, it
 * first moves the selection to the clicked cell, so a larger multi-selection survives the
 * right-click.
 */
package com.vector.ctrl.grid.style;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.nebula.widgets.nattable.ui.NatEventData;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuAction;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Menu;

//===============================================================================================//

public class ContextPopupMenuAction extends PopupMenuAction
{
	/**
	 * Its selection is cast to IStructuredSelection, so it must supply that type.
	 */
	private final ISelectionProvider selectionProvider;

	//-----------------------------------------------------------------------------------------------//

	public ContextPopupMenuAction(Menu theContextMenu, ISelectionProvider theSelectionProvider)
	{
		super(theContextMenu);
		selectionProvider = theSelectionProvider;
	}

	//-----------------------------------------------------------------------------------------------//

	@Override
	public void run(NatTable theNatTable, MouseEvent theEvent)
	{
		// Select the clicked cell first unless several items are already selected
		IStructuredSelection structuredSelection = (IStructuredSelection) selectionProvider.getSelection();
		// A null selection skips this step. With size 0 or 1, one selected row plus a click on
		// another row leaves only the clicked cell selected.
		if ((structuredSelection != null) && (structuredSelection.size() <= 1))
		{
			NatEventData eventData = (NatEventData) theEvent.data;
			// Both false flags request neither Shift nor Ctrl behaviour, so the clicked cell
			// replaces the selection instead of extending it.
			theNatTable.doCommand(new SelectCellCommand(theNatTable, eventData.getColumnPosition(), eventData
					.getRowPosition(), false, false));
		}

		// The menu opens only after the select command, so menu contributions see the updated
		// selection.
		super.run(theNatTable, theEvent);
	}
}
