/*
 * Wraps a JFace StructuredSelection of grid row elements and adds the id of one column and the
 * data of the selected cells. Every IStructuredSelection query delegates to the wrapped selection,
 * which is built once from the row list in the constructor. getColumnId and getCellData return the
 * extra fields exactly as they were passed in. equals and hashCode take cell data, column id and
 * rows into account, so two selections over the same rows but different columns are not equal.
 */
package com.vector.ctrl.grid.editing;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class GridControlSelection implements IStructuredSelection
{
	/**
	 * Built as the subclass from an empty cell list, so its rows and cell data are empty lists and
	 * its column id is null; because equals compares runtime classes, it can only equal other
	 * GridControlSelection2 instances.
	 */
	public static final GridControlSelection EMPTY = new GridControlSelection2(Collections.emptyList());
	private final String columnId;
	private final StructuredSelection structuredSelection;
	/**
	 * Both lists are stored by reference as given; nothing here checks that cell data has one
	 * entry per row element.
	 */
	private final List<Object> cellData;
	private final List<?> elements;
	

	GridControlSelection(final List<?> elements, final String columnId, final List<Object> cellData)
	{
		this.elements = elements;
		this.columnId = columnId;
		this.cellData = cellData;
		// Iteration, size, first element and toString all come from this instance.
		this.structuredSelection = new StructuredSelection(elements);
	}

	GridControlSelection(final List<?> elements)
	{
		// A row-only selection: no column and an immutable empty cell data list.
		this(elements, null, Collections.emptyList());
	}

	/**
	 * @return the {@link #columnId}
	 */
	public String getColumnId()
	{
		return columnId;
	}

	/**
	 * @return the {@link #structuredSelection.getFirstElement()}
	 */
	public Object getFirstElement()
	{
		return structuredSelection.getFirstElement();
	}

	/**
	 * @return the {@link #structuredSelection.isEmpty()}
	 */
	public boolean isEmpty()
	{
		return structuredSelection.isEmpty();
	}

	/**
	 * @return the {@link #structuredSelection.iterator()}
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Iterator iterator()
	{
		return structuredSelection.iterator();
	}

	/**
	 * @return the {@link #structuredSelection.size()}
	 */
	public int size()
	{
		return structuredSelection.size();
	}

	/**
	 * @return the {@link #structuredSelection.toArray()}
	 */
	public Object[] toArray()
	{
		return structuredSelection.toArray();
	}

	/**
	 * @return the {@link #structuredSelection.toList()}
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List toList()
	{
		return structuredSelection.toList();
	}

	/**
	 * @return the {@link #structuredSelection.toString()}
	 */
	@Override
	public String toString()
	{
		return structuredSelection.toString();
	}

	/**
	 * @return the {@link #cellData}
	 */
	public List<Object> getCellData()
	{
		return cellData;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Fields are folded in a fixed order with prime 31, and a null field counts as 0.
		result = prime * result + (cellData == null ? 0 : cellData.hashCode());
		result = prime * result + (columnId == null ? 0 : columnId.hashCode());
		result = prime * result + (elements == null ? 0 : elements.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// Exact class comparison means a GridControlSelection never equals a GridControlSelection2
		// holding the same content.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final GridControlSelection other = (GridControlSelection) obj;
		if (cellData == null)
		{
			if (other.cellData != null)
			{
				return false;
			}
		} else if (!cellData.equals(other.cellData))
		{
			return false;
		}
		if (columnId == null)
		{
			if (other.columnId != null)
			{
				return false;
			}
		} else if (!columnId.equals(other.columnId))
		{
			return false;
		}
		// Rows are compared through the wrapped StructuredSelection's equality rather than the raw
		// element list.
		if (elements == null)
		{
			if (other.structuredSelection != null)
			{
				return false;
			}
		} else if (!structuredSelection.equals(other.structuredSelection))
		{
			return false;
		}
		return true;
	}
}
