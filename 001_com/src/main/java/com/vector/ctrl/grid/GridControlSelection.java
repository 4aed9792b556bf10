/*
 * Selection of grid rows that also carries the id of the selected column and the data of the
 * selected cells. All IStructuredSelection methods delegate to a StructuredSelection built over
 * the row elements. columnId and cellData are exposed only through their own getters and take part
 * in equals and hashCode.
 */
package com.vector.ctrl.grid;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class GridControlSelection implements IStructuredSelection {

	/**
	 * The shared empty selection is a GridControlSelection2 with no cells, so its column id is
	 * null and both lists are empty.
	 */
	public static final GridControlSelection EMPTY = new GridControlSelection2(Collections.emptyList());

	private final String columnId;
	private final StructuredSelection rowSelection;
	private final List<Object> cellData;
	private final List<?> elements;

	GridControlSelection(List<?> elements, String columnId, List<Object> cellData) {
		this.elements = elements;
		this.columnId = columnId;
		this.cellData = cellData;
		rowSelection = new StructuredSelection(elements);
	}

	/**
	 * Row-only selection: the column id is null and the cell data list is empty.
	 */
	GridControlSelection(List<?> elements) {
		this(elements, null, Collections.emptyList());
	}

	public String getColumnId() {
		return columnId;
	}

	@Override
	public Object getFirstElement() {
		return rowSelection.getFirstElement();
	}

	@Override
	public boolean isEmpty() {
		return rowSelection.isEmpty();
	}

	@Override
	public Iterator iterator() {
		return rowSelection.iterator();
	}

	@Override
	public int size() {
		return rowSelection.size();
	}

	@Override
	public Object[] toArray() {
		return rowSelection.toArray();
	}

	@Override
	public List toList() {
		return rowSelection.toList();
	}

	@Override
	public String toString() {
		return rowSelection.toString();
	}

	public List<Object> getCellData() {
		return cellData;
	}

	@Override
	public int hashCode() {
		// Combines cell data, column id and elements with the usual multiplier of 31, counting
		// null fields as zero.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cellData == null) ? 0 : cellData.hashCode());
		result = prime * result + ((columnId == null) ? 0 : columnId.hashCode());
		result = prime * result + ((elements == null) ? 0 : elements.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes means a GridControlSelection2 is never equal to a plain
		// GridControlSelection, even with the same rows, column and cell data.
		if (getClass() != obj.getClass())
			return false;
		GridControlSelection other = (GridControlSelection) obj;
		if (cellData == null) {
			if (other.cellData != null)
				return false;
		} else if (!cellData.equals(other.cellData))
			return false;
		if (columnId == null) {
			if (other.columnId != null)
				return false;
		} else if (!columnId.equals(other.columnId))
			return false;
		if (elements == null) {
			if (other.rowSelection != null)
				return false;
		} else if (!rowSelection.equals(other.rowSelection))
			return false;
		return true;
	}

}
