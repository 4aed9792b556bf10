/*
 * Extends the grid selection with a list of Cell objects, each pairing a row element with its cell
 * data and a column id. A selection can be built from cells, from parallel row and cell data
 * lists, or by copying an existing GridControlSelection. In each case the superclass receives the
 * rows, one column id and the cell data, and the cell list is kept alongside them. getAdapter
 * exposes the cell data as an IIterable.
 */
package com.vector.ctrl.grid.editing;

import com.vector.cfg.util.Pair;
import com.vector.cfg.util.query.operation.CollectionOperations;
import com.vector.davinci.util.base.VUtil;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.eclipse.core.expressions.IIterable;
import org.eclipse.core.runtime.IAdaptable;

/**
 * An enhanced version of {@link GridControlSelection} that additionally supports
 * {@link #getAdapter(Class)} to obtain an iterator over all cell values.
 */
public class GridControlSelection2 extends GridControlSelection implements IAdaptable
{
	/**
	 * Held by reference; with the cell-list constructor this is the caller's list itself.
	 */
	private final List<Cell> selectedCells;

	public static class Cell
	{
		private final String columnId;

		private final Object rowElement;

		private final Object cellData;

		public Cell(Object rowElement, Object cellData, String columnId)
		{
			super();
			this.columnId = columnId;
			this.rowElement = rowElement;
			this.cellData = cellData;
		}

		public String getColumnId()
		{
			return columnId;
		}

		public Object getRowElement()
		{
			return rowElement;
		}

		public Object getCellData()
		{
			return cellData;
		}
	}

	public GridControlSelection2(List<Cell> cells)
	{
		// The column id is taken from the first cell only, and an empty list gives null. For cells
		// (r1,d1,"A"),(r2,d2,"B") the result is rows [r1,r2], column "A" and data [d1,d2].
		super(
			cells.stream().map(Cell::getRowElement).collect(Collectors.toList()),
			cells.stream().findFirst().map(Cell::getColumnId).orElse(null),
			cells.stream().map(Cell::getCellData).collect(Collectors.toList()));
		selectedCells = cells;
	}

	public GridControlSelection2(List<?> rowElements, String columnId, List<Object> cellData)
	{
		super(rowElements, columnId, cellData);
		// createCells runs after super and reads getColumnId(), which already returns the column
		// set by the superclass constructor.
		this.selectedCells = createCells(rowElements, columnId, cellData);
	}

	private List<Cell> createCells(List<?> rowElements, String columnId, List<?> cellData)
	{
		// Without cell data, each row becomes a cell with null data. Rows [r1,r2] with column "A"
		// give (r1,null,"A"),(r2,null,"A").
		if (cellData == null || cellData.isEmpty())
		{
			return rowElements.stream().map(o -> new Cell(o, null, getColumnId())).collect(Collectors.toList());
		}
		// Otherwise rows and data are paired by position through zip, and each raw Pair is cast to
		// read both sides.
		return StreamSupport.stream(CollectionOperations.zip(rowElements, cellData).spliterator(), false)
			.map(Pair.class::cast)
			.map(pair -> new Cell(pair.getFirst(), pair.getSecond(), getColumnId()))
			.collect(Collectors.toList());
	}

	public GridControlSelection2(GridControlSelection selection)
	{
		super(selection.toList(), selection.getColumnId(), selection.getCellData());
		this.selectedCells = createCells(selection);
	}

	private List<Cell> createCells(GridControlSelection selection)
	{
		return createCells(selection.toList(), selection.getColumnId(), selection.getCellData());
	}

	public List<Cell> getSelectedCells()
	{
		return selectedCells;
	}

	public Stream<Cell> cellStream()
	{
		return selectedCells.stream();
	}

	/**
	 * Adapts to {@link IIterable} by iterating over all selected cell values.
	 */
	@Override
	public <T> T getAdapter(Class<T> adapter)
	{
		// Only IIterable is supported, and each iterator reads the current cell data list; any
		// other type yields null.
		if (adapter == IIterable.class)
		{
			return VUtil.uncheckedCast((IIterable) () -> getCellData().iterator());
		}
		return null;
	}
}
