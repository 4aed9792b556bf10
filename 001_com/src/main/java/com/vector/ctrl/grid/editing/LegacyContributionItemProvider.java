/*
 * Fills a context menu for the current grid selection using the selected column's
 * IContextMenuProvider. It reads the selection from the context and looks up the column by its id.
 * It then recomputes cell data for every selected row with the column's data provider and passes
 * rows, data and a ContextMenuActionFactory to fillContextMenu.
 */
package com.vector.ctrl.grid.editing;

import com.google.common.base.Preconditions;
import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.data.ICellDataProvider;
import com.vector.ctrl.grid.schema.ICellStateProvider;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.IDataSchema;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.eclipse.jface.action.IMenuManager;

class LegacyContributionItemProvider<D>
{
	@Nonnull
	private final GridControlContext<D> context;

	LegacyContributionItemProvider(@Nonnull GridControlContext<D> context)
	{
		// A null context is rejected here instead of failing later in fill.
		this.context = Preconditions.checkNotNull(context);
	}

	public void fill(IMenuManager manager)
	{

		// The cast assumes the selection provider returns a GridControlSelection2; any other type
		// throws ClassCastException.
		final GridControlSelection2 selection = (GridControlSelection2) context.getSelectionProvider().getSelection();
		@SuppressWarnings("unchecked")
		IDataSchema dataSchema = context.getDataSchema();
		IColumn column = context.column4Id(selection.getColumnId());
		IContextMenuProvider<Object> contextMenuProvider = dataSchema.getContextMenuProvider(column);
		// Columns without a context menu provider add nothing to the menu.
		if (contextMenuProvider == null)
		{
			return;
		}

		ICellDataProvider dataProvider = dataSchema.getDataProvider(column);
		ICellStateProvider stateProvider = dataSchema.getStateProvider(column);
		List<Object> rows = selection.toList();
		// Cell data is recomputed, one entry per row in row order, so index i belongs to rows[i].
		ArrayList<Object> cellData = new ArrayList<>(rows.size());
		for (Object object : rows)
		{
			cellData.add(dataProvider.getCellData(object));
		}
		ContextMenuActionFactory<Object> acFactory = new ContextMenuActionFactory<Object>(context.getTable(), stateProvider, rows, cellData);
		contextMenuProvider.fillContextMenu(rows, cellData, acFactory, manager);
	}
}
