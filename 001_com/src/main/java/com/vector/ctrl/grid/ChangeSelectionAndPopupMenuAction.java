/*
 * Popup-menu action for a NatTable that checks the grid's selection provider before handing over
 * to the standard PopupMenuAction.
 */
package com.vector.ctrl.grid;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.ui.NatEventData;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuAction;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Before opening the popup menu, moves the selection to the clicked cell unless it lies inside a
 * selection of more than one cell, so a right-click inside a multi-selection keeps it.
 */
public class ChangeSelectionAndPopupMenuAction extends PopupMenuAction {

	@Nonnull
	private final ISelectionProvider selectionProvider;

	public ChangeSelectionAndPopupMenuAction(@Nonnull Menu menu, @Nonnull ISelectionProvider selectionProvider) {
		super(menu);
		this.selectionProvider = Preconditions.checkNotNull(selectionProvider);
	}

	@Override
	public void run(NatTable natTable, MouseEvent event) {
		// The provider must return a GridControlSelection. Its size counts the selected row
		// elements.
		GridControlSelection selection = (GridControlSelection) selectionProvider.getSelection();
		final NatEventData natEventData = (NatEventData) event.data;
		// Reselects when at most one element is selected, or when the clicked cell is not drawn in
		// SELECT mode and so lies outside the selection. Example: three cells are selected and the
		// click lands on one of them, so both tests fail and the selection stays.
		if (selection.size() <= 1 || !DisplayMode.SELECT.equals(
				natTable.getCellByPosition(natEventData.getColumnPosition(), natEventData.getRowPosition()).getDisplayMode())) {
			if (!natTable.isFocusControl()) {
				natTable.setFocus();
			}
			// Both flags are false, so only the clicked cell is selected, replacing the previous
			// selection instead of extending or toggling it.
			SelectCellCommand selectCellCommand = new SelectCellCommand(natTable.getLayer(), natEventData.getColumnPosition(), natEventData.getRowPosition(), false, false);
			natTable.doCommand(selectCellCommand);
		}
		// The menu opens in every case, after any reselection.
		super.run(natTable, event);

	}
}
