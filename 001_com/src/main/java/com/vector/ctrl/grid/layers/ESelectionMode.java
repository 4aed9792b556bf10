package com.vector.ctrl.grid.layers;

import com.vector.ctrl.grid.context.GridControlContext;

import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.edit.command.EditSelectionCommand;
import org.eclipse.nebula.widgets.nattable.edit.command.EditSelectionCommandHandler;
import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectRowsCommand;

/**
 * Enumeration used to configure the selection behavior of the grid.
 */
public enum ESelectionMode {
	
	/**
	 * Cell selection is restricted to a single column, while the rows 
	 * of the selected cells get highlighted.
	 * <p>
	 * See also {@link RowHighlightingSelectionLayer}.
	 * </p>
	 */
	SingleColumnWithRowHighlighting,
	 
	/**
	 * Cells may be selected freely.
	 * <p>
	 * See also {@link RowHighlightingSelectionLayer}.
	 * </p>
	 */
	Free;

	/**
	 * Builds the selection layer for this mode. A constant without a branch here ends in
	 * IllegalArgumentException.
	 */
	public SelectionLayer createSelectionLayer(IUniqueIndexLayer bodyLayer) {
		
		if (this == SingleColumnWithRowHighlighting) {
				
			// Passes false here, while Free passes true for the same constructor flag.
			RowHighlightingSelectionLayer selectionLayer = new RowHighlightingSelectionLayer(bodyLayer, false, this);

			/*
			 * The default command handlers for cell selection and row selection are replaced by
			 * column restricted ones; edit selection gets NatTable's own handler again.
			 */
			selectionLayer.unregisterCommandHandler(SelectCellCommand.class);
			// The default handlers are removed before the column-restricted ones are registered,
			// so selection and edit commands reach the replacements.
			selectionLayer.unregisterCommandHandler(EditSelectionCommand.class);
			
			selectionLayer.registerCommandHandler(new EditSelectionCommandHandler(selectionLayer));
			selectionLayer.registerCommandHandler(new ColumnRestrictedSelectCellCommandHandler(selectionLayer));

			selectionLayer.unregisterCommandHandler(SelectRowsCommand.class);
			selectionLayer.registerCommandHandler(new ColumnRestrictedSelectRowCommandHandler(selectionLayer));
			
			return selectionLayer;
			
		} else if (this == Free) {
			
			return new RowHighlightingSelectionLayer(bodyLayer, true, this);
		}
		throw new IllegalArgumentException("Unhandled ESelectionMode: " + this );
	}

	/**
	 * Creates the specific selection provider for the {@link SelectionLayer} 
	 * passed to this method and sets it on the context.
	 * @param selectionLayer A selection layer for which a selection provider 
	 * is to be provided.
	 */
	public <D> void setSelectionProvider(SelectionLayer selectionLayer, IRowDataProvider<D> dataProvider, GridControlContext<D> context) {
		
		if (this == SingleColumnWithRowHighlighting) {
			// The cast requires the layer built by createSelectionLayer for this mode. Any other
			// SelectionLayer fails with ClassCastException.
			context.setSelectionProvider(new CellSelectionProvider<>(
					(RowHighlightingSelectionLayer) selectionLayer, dataProvider, context));
		} else if (this == Free) {
			context.setSelectionProvider(new FreeCellSelectionProvider<>(
					selectionLayer, dataProvider, context));
		} else {
			throw new IllegalArgumentException("Unhandled ESelectionMode: " + this );
		}
	}
}
