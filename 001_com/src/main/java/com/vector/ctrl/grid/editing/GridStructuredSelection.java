package com.vector.ctrl.grid.editing;

import com.vector.ctrl.grid.GridControl;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Selection used in the {@link GridControl}. The row and columns objects are stored as well as a reference to the
 * control itself.
 */
public class GridStructuredSelection extends StructuredSelection
{
	private final List<?> rows;
	private final List<String> columnIds;
	private final GridControl<?> control;

	/**
	 * elements back the StructuredSelection and rows are stored separately. The single column id
	 * is wrapped in an immutable one-element list, so getColumnId always has size one.
	 */
	public GridStructuredSelection(List<?> elements, List<?> rows, String columnId, GridControl<?> control)
	{
		super(elements);
		this.rows = rows;
		this.control = control;
		this.columnIds = Collections.singletonList(columnId);
	}

	public List<?> getRows()
	{
		return rows;
	}

	public List<String> getColumnId()
	{
		return columnIds;
	}

	public GridControl<?> getControl()
	{
		return control;
	}
}
