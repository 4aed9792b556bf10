/*
 * Fills the grid's context menu from the context menu provider that the data schema gives for the
 * selected column.
 */
package com.vector.ctrl.grid;

import com.google.common.base.Preconditions;
import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.data.ICellDataProvider;
import com.vector.ctrl.grid.editing.ContextMenuActionFactory;
import com.vector.ctrl.grid.editing.IContextMenuActionFactory;
import com.vector.ctrl.grid.editing.IContextMenuProvider;
import com.vector.ctrl.grid.schema.ICellStateProvider;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.IDataSchema;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.eclipse.jface.action.IMenuManager;

class LegacyContributionItemProvider<D> {
	@Nonnull
	private final GridControlContext<D> gridControlContext;

	LegacyContributionItemProvider(@Nonnull GridControlContext<D> gridControlContext) {
		this.gridControlContext = Preconditions.checkNotNull(gridControlContext);
	}

	public void fill(IMenuManager mgr) {
		// The selection provider must hold a GridControlSelection2, whose column id picks the
		// column.
		GridControlSelection2 selection = (GridControlSelection2) gridControlContext.getSelectionProvider().getSelection();
		IDataSchema<D> dataSchema = gridControlContext.getDataSchema();
		IColumn<D> column = gridControlContext.column4Id(selection.getColumnId());
		IContextMenuProvider<D> provider = dataSchema.getContextMenuProvider(column);
		// Without a provider for that column the menu is left as it is.
		if(provider == null) {
			return;
		}
		ICellDataProvider<D> cellDataProvider = dataSchema.getDataProvider(column);
		ICellStateProvider<D> stateProvider = dataSchema.getStateProvider(column);
		List<D> rowData = (List<D>) selection.toList();
		// Cell data is recomputed from each row with the column's data provider rather than taken
		// from the selection, giving one value per row in the same order.
		List<Object> cellData = new ArrayList<>(rowData.size());
		for(D d: rowData) {
			cellData.add(cellDataProvider.getCellData(d));
		}
		// The action factory and the provider receive the same row and cell lists.
		IContextMenuActionFactory actionFactory = new ContextMenuActionFactory<>(gridControlContext.getTable(), stateProvider, rowData, cellData);
		provider.fillContextMenu(rowData, cellData, actionFactory, mgr);
	}
}
