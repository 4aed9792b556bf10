/*
 * Handles the checkbox double-click command in three steps. It first edits the hit cell when that
 * cell's edit rule allows it. It then notifies the context's double-click listeners. Last, it
 * passes the row object and cell value to the column's double-click provider, if one exists.
 * Unlike DoubleClickCommandHandler, this handler ignores the provider's result, and editing never
 * depends on it.
 */
package com.vector.ctrl.grid.behaviour;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.editing.EditController;
import com.vector.ctrl.grid.editing.IDoubleClickProvider;
import com.vector.ctrl.grid.schema.IColumn;

import org.eclipse.nebula.widgets.nattable.command.AbstractLayerCommandHandler;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.swt.widgets.Composite;

public class CheckboxDoubleClickCommandHandler<D> extends AbstractLayerCommandHandler<CheckboxDoubleClickCommand> {

    @Override
    public Class<CheckboxDoubleClickCommand> getCommandClass() {
        return CheckboxDoubleClickCommand.class;
    }

    @Override
    public boolean doCommand(CheckboxDoubleClickCommand command) {
        ILayerCell cell = command.getCell();
        Composite parent = command.getParent();
        IConfigRegistry configRegistry = command.getConfigRegistry();

        // The rule is looked up for the EDIT display mode under the cell's own config labels, so
        // the label configuration decides whether the checkbox may be edited.
        final IEditableRule editableRule = configRegistry.getConfigAttribute(
                EditConfigAttributes.CELL_EDITABLE_RULE, "EDIT", cell.getConfigLabels().getLabels());

        if (editableRule.isEditable(cell, configRegistry)) {
            EditController.editCell(cell, parent, false, configRegistry);
        }

        GridControlContext<D> context = command.getContext();
        context.fireDoubleClickEvent(new DoubleClickEvent());

        int columnIndex = cell.getColumnIndex();
        int rowIndex = cell.getRowIndex();
        // Indexes, not positions, select the schema column, the row object and the cell value.
        IColumn column = context.getTableSchema().getColumns().get(columnIndex);
        D dataRow = context.getDataProvider().getRowObject(rowIndex);
        Object cellData = context.getCellData(columnIndex, rowIndex);
        IDoubleClickProvider dcp = context.getDataSchema().getDoubleClickProvider(column);
        if(dcp!=null){
            dcp.handleDoubleClick(dataRow, cellData);
        }
        // Returning true marks the command as consumed, so no lower layer handles it.
        return true;
    }

}
