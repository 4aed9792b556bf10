/*
 * Handles a mouse click on a grid column cell. A click on the cell's filter icon opens a filter
 * popup at the pointer for that column. Any other click sorts the column, if its schema column
 * allows sorting and filtering. Column positions are turned into indexes through the table's layer
 * before the context or popup sees them.
 */
package com.vector.ctrl.grid.layers;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.filter.FilterBox;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.util.CellHelper;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.sort.command.SortColumnCommand;
import org.eclipse.nebula.widgets.nattable.ui.NatEventData;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SortOrFilterColumnAction<D> implements IMouseAction {

	/**
	 * whether the sorting is accumulative or not
	 */
	private final boolean accumulate;

	private final GridControlContext<D> context;

	/**
	 * The accumulate flag goes unchanged into every SortColumnCommand this action sends.
	 */
	public SortOrFilterColumnAction( GridControlContext<D> context, boolean accumulate ) {
		this.context = context;
		this.accumulate = accumulate;
	}

	@Override
	public void run( final NatTable natTable, MouseEvent event ) {
		NatEventData natEventData = (NatEventData) event.data;
		final int columnPosition = natEventData.getColumnPosition();

		ILayer layer = natEventData.getNatTable().getLayer();
		int rowPosition = ((NatEventData) event.data).getRowPosition();
		ILayerCell cell = natTable.getCellByPosition( columnPosition, rowPosition );
		if ( CellHelper.isFilterIconHit( cell, event ) ) {
			// Event coordinates are relative to the table, so they are converted to screen
			// coordinates to place the popup under the pointer.
			Point location = natTable.toDisplay( new Point( event.x, event.y ) );
			FilterBox<D> filterBox = new FilterBox<>( natTable.getShell(), new FormToolkit( Display.getDefault() ), context, layer
				.getColumnIndexByPosition( columnPosition ) );
			filterBox.show( location );
		} else {

			// Clicks on columns that don't support sorting and filtering do nothing.
			final IColumn<D> column = context.columnAtIndex( layer.getColumnIndexByPosition( columnPosition ) );
			if ( column.supportSortAndFilter() ) {
				// The sort command is sent from inside the context's doWithStructuralEvents call
				// rather than directly.
				context.doWithStructuralEvents( new Runnable() {

					@Override
					public void run() {
						// otherwise default is sorting
						natTable.doCommand( new SortColumnCommand( natTable, columnPosition, accumulate ) );
					}

				} );
			}
		}
	}
}
