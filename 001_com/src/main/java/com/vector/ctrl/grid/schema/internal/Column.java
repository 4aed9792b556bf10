package com.vector.ctrl.grid.schema.internal;

import com.vector.ctrl.grid.schema.EValueType;
import com.vector.ctrl.grid.schema.IColumn;

/**
 * The column built by TableSchemaBuilder. The builder's column label is the internal identifier,
 * its display name the label shown to the user. Columns compare by identity, so a label change
 * leaves them valid as map keys.
 */
public class Column<D> implements IColumn<D> {
	private final String identifier;

	private final String displayName;

	/**
	 * Set through setLabel; null means the display name is shown.
	 */
	private String label;

	private final int index;

	private final EValueType type;

	/**
	 * Sorting and filtering are offered until disableSortAndFilter is called.
	 */
	private boolean sortAndFilter = true;

	public Column(String label, String displayName, int index, EValueType type) {
		this.identifier = label;
		this.displayName = displayName;
		this.index = index;
		this.type = type;
	}

	@Override
	public String getLabel() {
		return label != null ? label : displayName;
	}

	@Override
	public void setLabel(String newLabel) {
		this.label = newLabel;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public EValueType getType() {
		return type;
	}

	@Override
	public boolean supportSortAndFilter() {
		return sortAndFilter;
	}

	@Override
	public void disableSortAndFilter() {
		sortAndFilter = false;
	}
}
