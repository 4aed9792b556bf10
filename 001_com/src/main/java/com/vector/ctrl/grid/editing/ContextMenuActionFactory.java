/*
 * Creates the F2-bound "Edit" action for the grid context menu. Running it sends an
 * EditSelectionCommand with the table's config registry and no initial value, which opens editors
 * on the current selection. Enablement is computed on each isEnabled call by pairing the row
 * objects with the cell keys and asking the cell state provider whether each pair can be changed.
 * A single unchangeable pair disables the action.
 */
package com.vector.ctrl.grid.editing;

import com.vector.cfg.util.Pair;
import com.vector.cfg.util.query.operation.CollectionOperations;
import com.vector.ctrl.grid.schema.ICellStateProvider;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.edit.command.EditSelectionCommand;
import org.eclipse.swt.SWT;

/**
 * Creates context menu actions for the grid.
 * 
 */
public class ContextMenuActionFactory<D> implements IContextMenuActionFactory {

    private final NatTable table;
    private final ICellStateProvider<D> cellStateProvider;
    private final List<D> rowObjects;
    private final List<Object> cellKeys;

    /**
     * Creates a new {@link ContextMenuActionFactory}.
     */
    public ContextMenuActionFactory(NatTable table, ICellStateProvider<D> cellStateProvider, List<D> rowObjects, List<Object> cellKeys) {
        this.table = table;
        this.cellStateProvider = cellStateProvider;
        this.rowObjects = rowObjects;
        this.cellKeys = cellKeys;
    }

    @Override
    public Action createEditSelectedCellsAction() {
        final Action result = new Action("Edit") {
            @Override
            public void run() {
                ContextMenuActionFactory.this.table.doCommand(new EditSelectionCommand(ContextMenuActionFactory.this.table,
                        ContextMenuActionFactory.this.table.getConfigRegistry(), null));
            }

            @Override
            public boolean isEnabled() {
                // Row objects and cell keys are paired by list position. Example: rows [r1, r2]
                // with keys [k1, k2] check (r1, k1) and (r2, k2); if (r2, k2) cannot be changed,
                // the result is false. With empty lists the loop does not run, and the action is
                // enabled.
                for (Pair<D, Object> p : CollectionOperations.zip(ContextMenuActionFactory.this.rowObjects, ContextMenuActionFactory.this.cellKeys)) {
                    if (!ContextMenuActionFactory.this.cellStateProvider.isChangeable(p.getFirst(), p.getSecond())) {
                        return false;
                    }
                }

                return true;
            }
        };

        result.setAccelerator(SWT.F2);
        return result;
    }

}
