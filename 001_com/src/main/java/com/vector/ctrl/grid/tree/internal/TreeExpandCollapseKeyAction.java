/*
 * Turns tree keyboard shortcuts into NatTable tree commands for each selected row. Keypad divide
 * and multiply collapse or expand everything. Right arrow or keypad plus expands, or with Alt
 * expands down to a deep level, and left arrow or keypad minus collapses. run resolves each
 * selected element to its row index and executes one command per element, refreshing the table
 * after each.
 */
package com.vector.ctrl.grid.tree.internal;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.command.ILayerCommand;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.tree.command.TreeCollapseAllCommand;
import org.eclipse.nebula.widgets.nattable.tree.command.TreeExpandAllCommand;
import org.eclipse.nebula.widgets.nattable.tree.command.TreeExpandToLevelCommand;
import org.eclipse.nebula.widgets.nattable.ui.action.IKeyAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

public class TreeExpandCollapseKeyAction<T> implements IKeyAction {

    /**
     * Level handed to TreeExpandToLevelCommand when Alt is held.
     */
    private static final int EXPAND_LEVEL = 100;
    private final ISelectionProvider selectionProvider;
    private final IRowDataProvider<T> rowDataProvider;

    public TreeExpandCollapseKeyAction(ISelectionProvider selectionProvider, IRowDataProvider<T> rowDataProvider) {
        this.selectionProvider = selectionProvider;
        this.rowDataProvider = rowDataProvider;
    }

    @Override
    public void run(NatTable natTable, KeyEvent event) {
        IStructuredSelection selection = (IStructuredSelection) selectionProvider.getSelection();
        if (selection != null && !selection.isEmpty()) {
            List<? extends T> data = selection.toList();
            // The selection is processed last to first.
            Collections.reverse(data);
            // Each selected element triggers its own command, so with three rows selected the
            // divide key sends collapse-all three times.
            data.stream().forEach(e -> executeCommand(natTable, event, rowDataProvider.indexOfRowObject(e)));
        }
    }

    private void executeCommand(NatTable natTable, KeyEvent event, int selectedRow) {
        ILayerCommand layerCommand = null;
        switch (event.keyCode) {

        case SWT.KEYPAD_DIVIDE: {
            layerCommand = new TreeCollapseAllCommand();
            break;
        }
        case SWT.KEYPAD_MULTIPLY: {
            layerCommand = new TreeExpandAllCommand();
            break;
        }
        case SWT.KEYPAD_ADD:
        case SWT.ARROW_RIGHT: {
            // stateMask must equal SWT.ALT exactly; Alt combined with another modifier, such as
            // Alt+Shift, falls through to the plain single-row expand.
            if (event.stateMask == SWT.ALT) {
                layerCommand = new TreeExpandToLevelCommand(selectedRow, EXPAND_LEVEL);
            } else {
                layerCommand = new TreeExpandCommand(selectedRow);
            }
            break;
        }
        case SWT.KEYPAD_SUBTRACT:
        case SWT.ARROW_LEFT: {
            // Alt makes no difference here: Alt+left collapses just as left does.
            layerCommand = new TreeCollapseCommand(selectedRow);
            break;
        }
        default: {
            break;
        }
        }

        // Keys outside the cases above produce no command and no refresh.
        if (layerCommand != null) {
            natTable.doCommand(layerCommand);
            natTable.refresh(false);
        }
    }
}
