/*
 * Key action that starts cell editing in the grid for every selected cell. It reads the selection
 * from the grid context's selection provider and maps each cell's row object to a row index
 * through the context's data provider.
 */
package com.vector.ctrl.assistant.internal;

import com.google.common.collect.Lists;
import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.editing.GridControlSelection2;
import com.vector.davinci.util.base.VUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.edit.command.EditCellCommand;
import org.eclipse.nebula.widgets.nattable.ui.action.IKeyAction;
import org.eclipse.swt.events.KeyEvent;

public class KeyEditAction<D> implements IKeyAction {

	private static final int ONE = 1;
	private static final int ZERO = 0;
	private final GridControlContext<D> context;

	public KeyEditAction(final GridControlContext<D> context) {
		this.context = context;
	}

	@Override
	public void run(final NatTable natTable, final KeyEvent event) {
		// Edits column position 0 at row position index + 1, so a row object at index 3 is edited
		// in cell (0, 4). One command is issued per selected cell, so two selected cells in one
		// row edit that row twice.
		getSelectedRowIndices().stream()
				.forEach(integer -> natTable.doCommand(new EditCellCommand(natTable, natTable.getConfigRegistry(), natTable.getCellByPosition(ZERO, integer + ONE))));
		// Returns keyboard focus to the table after the commands, also when nothing was selected.
		natTable.forceFocus();
	}

	private List<Integer> getSelectedRowIndices() {
		final ISelection selection = this.context.getSelectionProvider().getSelection();
		if (selection instanceof IStructuredSelection) {
			return ((GridControlSelection2) selection).getSelectedCells().stream().map(cell -> this.context.getDataProvider().indexOfRowObject(VUtil.uncheckedCast(cell.getRowElement())))
					.collect(Collectors.toList());
		}
		// A selection that is not structured gives an empty list, so run() issues no edit command.
		return Lists.newArrayList();
	}

}
