/*
 * StructuredSelection whose elements are cell data. It also holds the matching rows, a column id
 * wrapped in a one-element list and the grid control, which CopyGridSubMenu reads to export those
 * rows.
 */
package com.vector.ctrl.grid;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;

public class GridStructuredSelection extends StructuredSelection {

	private final List<?> rows;
	private final List<String> columnId;
	private final GridControl<?> control;

	public GridStructuredSelection(List<?> cellData, List<?> rows, String columnId, GridControl<?> control) {
		super(cellData);
		this.rows = rows;
		this.control = control;
		this.columnId = Collections.singletonList(columnId);

	}

	public List<?> getRows() {
		return rows;
	}

	public List<String> getColumnId() {
		return columnId;
	}

	public GridControl<?> getControl() {
		return control;
	}

}
