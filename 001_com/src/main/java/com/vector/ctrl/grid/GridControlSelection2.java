/*
 * Cell-level grid selection that keeps one Cell per selected cell, holding its row element, cell
 * data and column id next to the row-level data of the superclass. When built from cells, it
 * derives the row list, cell data list and column id for the superclass. When built from legacy
 * lists or another selection, it rebuilds the cells from them. It also adapts to an IIterable over
 * the cell data.
 */
package com.vector.ctrl.grid;

import com.vector.cfg.util.Pair;
import com.vector.cfg.util.query.operation.CollectionOperations;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.eclipse.core.expressions.IIterable;
import org.eclipse.core.runtime.IAdaptable;

public class GridControlSelection2 extends GridControlSelection implements IAdaptable {

	public static class Cell {
		private final String columnId;
		private final Object rowElement;
		private final Object cellData;

		public Cell(Object rowElement, Object cellData, String columnId) {
			this.columnId = columnId;
			this.rowElement = rowElement;
			this.cellData = cellData;

		}

		public String getColumnId() {
			return columnId;
		}

		public Object getRowElement() {
			return rowElement;
		}

		public Object getCellData() {
			return cellData;
		}
	}

	private final List<Cell> selectedCells;

	public GridControlSelection2(List<Cell> selectedCells) {
		// The column id comes from the first cell only, or is null for an empty list. The row and
		// cell data lists keep the cells' order.
		super(selectedCells.stream().map(Cell::getRowElement).collect(Collectors.toList()), selectedCells.stream().findFirst().map(Cell::getColumnId).orElse(null),
				selectedCells.stream().map(Cell::getCellData).collect(Collectors.toList()));
		this.selectedCells = selectedCells;
	}

	public GridControlSelection2(List<?> elements, String columnId, List<Object> cellData) {
		super(elements, columnId, cellData);
		selectedCells = convertLegacy(elements, columnId, cellData);
	}

	/**
	 * Uses the superclass getColumnId(), which the super call has already set, so every cell gets
	 * the same column. Example: rows [r1, r2], column "c" and no cell data give cells (r1, null,
	 * "c") and (r2, null, "c").
	 */
	private List<Cell> convertLegacy(List<?> rowElements, String columnId, List<?> cellData) {
		if(cellData == null || cellData.isEmpty()) {
			return rowElements.stream().map(o -> new Cell(o, null, getColumnId())).collect(Collectors.toList());
		}
		// When cell data is present, rows and data are paired by CollectionOperations.zip into
		// Pair objects.
		Iterable<?> zip = CollectionOperations.zip(rowElements, cellData);
		return StreamSupport.stream(zip.spliterator(), false).map(Pair.class::cast).map(p -> new GridControlSelection2.Cell(p.getFirst(), p.getSecond(), getColumnId())).collect(Collectors.toList());
	}

	public GridControlSelection2(GridControlSelection blueprint) {
		super(blueprint.toList(), blueprint.getColumnId(), blueprint.getCellData());
		selectedCells = convertLegacy(blueprint);
	}

	private List<Cell> convertLegacy(GridControlSelection blueprint) {
		return convertLegacy(blueprint.toList(), blueprint.getColumnId(), blueprint.getCellData());
	}

	public List<Cell> getSelectedCells() {
		return selectedCells;
	}

	public Stream<Cell> stream() {
		return selectedCells.stream();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// Only IIterable is supported, and it iterates the cell data. Any other type yields null.
		if(adapter == IIterable.class) {
			IIterable iterable = () -> getCellData().iterator();
			return (T) iterable;
		}
		return null;
	}
}
