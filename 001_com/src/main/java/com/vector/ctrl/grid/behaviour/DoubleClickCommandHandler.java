/*
 * Handles the double-click command. It first notifies the context's double-click listeners. It
 * then offers the row object and cell value to the column's double-click provider. Only when there
 * is no provider, or the provider returns false, does it issue an EditCellCommand from the
 * NatTable so the cell enters edit mode.
 */
package com.vector.ctrl.grid.behaviour;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.editing.IDoubleClickProvider;
import com.vector.ctrl.grid.schema.IColumn;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.command.AbstractLayerCommandHandler;
import org.eclipse.nebula.widgets.nattable.edit.command.EditCellCommand;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;

public class DoubleClickCommandHandler<D> extends AbstractLayerCommandHandler<DoubleClickCommand> {

	@Override
	public Class<DoubleClickCommand> getCommandClass() {
		return DoubleClickCommand.class;
	}

	@Override
	public boolean doCommand(DoubleClickCommand command) {
		GridControlContext<D> context = command.getContext();
		ILayerCell cell = command.getCell();
		context.fireDoubleClickEvent(new DoubleClickEvent());

		int columnIndex = cell.getColumnIndex();
		int rowIndex = cell.getRowIndex();
		// Indexes rather than positions select the schema column, the row object and the cell
		// value.
		IColumn column = (IColumn) (context.getTableSchema().getColumns().get(columnIndex));
		D dataRow = context.getDataProvider().getRowObject(rowIndex);
		Object cellData = context.getCellData(columnIndex, rowIndex);
		IDoubleClickProvider dcp = context.getDataSchema().getDoubleClickProvider(column);
		boolean handled = false;
		if(dcp!=null){
			// Example: a provider that returns true suppresses editing, while returning false, or
			// having no provider, leads to the edit below.
			handled = dcp.handleDoubleClick(dataRow, cellData);
		}
		if(!handled){
		    // we also give columns with double-click providers a chance to handle double click differently / manually
		    // for everything else, we execute the default action: enter edit mode
            NatTable table = context.getTable();
            table.doCommand(new EditCellCommand(table, table.getConfigRegistry(), cell));
        }

		// The command always counts as handled, even when nothing was edited.
		return true;
	}

}
