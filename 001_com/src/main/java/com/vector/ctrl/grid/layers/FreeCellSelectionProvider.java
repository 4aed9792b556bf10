package com.vector.ctrl.grid.layers;

import com.vector.cfg.util.IDisposable;
import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.editing.GridControlSelection;
import com.vector.ctrl.grid.editing.GridControlSelection2;
import com.vector.ctrl.grid.schema.IColumn;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.command.ClearAllSelectionsCommand;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectRowsCommand;
import org.eclipse.nebula.widgets.nattable.util.ObjectUtils;

/**
 * Connects the {@link SelectionLayer} of the grid with an {@link ISelectionProvider} 
 * for free cell selection.
 */
public class FreeCellSelectionProvider<D> extends AbstractGridSelectionProvider<D> implements IDisposable, ISelectionProvider, ILayerListener {

	/**
	 * Passed from {@link GridControl}.
	 */
	private IRowDataProvider<D> rowDataProvider;

	/**
	 * Passed from {@link GridControl}.
	 */
	private GridControlContext<D> context;

	/**
	 * See {@link FreeCellSelectionProvider} for details about the mere usage for 
	 * this selection provider implementation.
	 * @param selectionLayer Passed from {@link GridControl} (for getting the current selection state).
	 * @param rowDataProvider Uses the row data provider from the {@link GridControl}.
	 * @param context The grid control context.
	 */
	public FreeCellSelectionProvider(SelectionLayer selectionLayer, IRowDataProvider<D> rowDataProvider, GridControlContext<D> context) {
		// The selection layer is kept by the superclass and read back through getSelectionLayer().
		super(selectionLayer);
		this.rowDataProvider = rowDataProvider;
		this.context = context;
	}

	/**
	 * Selects the rows of the elements of the given structured selection. If the selection is a 
	 * {@link GridControlSelection} with a column identifier, that column is used for the selection.
	 */
	@Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public void setSelection(ISelection selection) {
		
		SelectionLayer selectionLayer = getSelectionLayer();
		// Without a selection layer the call is ignored.
		if (selectionLayer == null) {
			return;
		}

		List elements;
		// Non-structured selections return without touching the current selection.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;

			/*
			 * Deselect elements
			 */
			selectionLayer.clear();
			
			/*
			 * All elements are unselected - nothing further
			 */
			if (selection.isEmpty()) {
				// An empty selection leaves the grid with no selection at all.
				selectionLayer.doCommand(new ClearAllSelectionsCommand());
				return;
			}
			
			elements = structuredSelection.toList();
		} else {
			return;
		}
		
		Set<Integer> rowPositions = new HashSet<>();
		
		/*
		 * Go through elements and collect the corresponding row positions.
		 */
		for (Object object : elements) {
			// The Set keeps each row position once when several elements map to the same row.
			rowPositions.add(selectionLayer.getRowPositionByIndex(rowDataProvider.indexOfRowObject((D) object)));
		}
		
		/*
		 * Determine column position for selecting the row.
		 */
		int columnPosition = 0;
		// The column defaults to position 0. Only a GridControlSelection whose column id resolves
		// to a known column changes it.
		if(selection instanceof GridControlSelection){
			String columnId = ((GridControlSelection) selection).getColumnId();
			if(columnId != null){
				IColumn column = context.column4Id(columnId);
				if(column != null){
					columnPosition = selectionLayer.getColumnPositionByIndex(column.getIndex());
				}
			}
		}
		
		/*
		 * The anchor row is the highest row position of the set.
		 */
		int lastSelectedRow = -1;
		// The anchor is the highest row position. For rows {3, 7, 5} the anchor is 7, and the
		// control mask is set because more than one row is selected. With no row found, nothing is
		// selected after the clear.
		if (!rowPositions.isEmpty()) {
			lastSelectedRow = Collections.max(rowPositions);
		}
		
		/*
		 * Select corresponding rows (maybe without any selection if there are no rows match the selection argument)
		 */
		if (lastSelectedRow >= 0) {

			/*
			 * The control mask is only used if more than one row is to be selected
			 */
			boolean resetSelection = rowPositions.size() > 1;

			/*
			 * Clear all selections
			 */
			selectionLayer.doCommand(new ClearAllSelectionsCommand());
			
			/*
			 * Select rows (remember: this may also be a 
			 * row below the visible range).
			 */
			selectionLayer.doCommand(new SelectRowsCommand(
					selectionLayer, 
					columnPosition, 
					ObjectUtils.asIntArray(rowPositions), 
					false, 
					resetSelection, 
					lastSelectedRow));
		}
	}

	@Override
    protected GridControlSelection2.Cell createSelectionCell(ILayerCell cell) {
		// Row object, cell data and column identifier are all looked up by the cell's indexes, not
		// its positions.
		GridControlSelection2.Cell cellSelection = new GridControlSelection2.Cell(
				context.getDataProvider().getRowObject(cell.getRowIndex()), //row element
				context.getCellData(cell.getColumnIndex(), cell.getRowIndex()), //cell element 
				context.columnAtIndex(cell.getColumnIndex()).getIdentifier()); //column identifier
		return cellSelection;
	}
	
	/**
	 * Disconnects from various listeners and sets the main fields to null.
	 */
	@Override
	public void dispose() {	
		// The superclass disconnects first. After dispose the provider must not be used, since the
		// context and row data provider are null.
		super.dispose();
		this.rowDataProvider = null;
		this.context = null;
	}
}
