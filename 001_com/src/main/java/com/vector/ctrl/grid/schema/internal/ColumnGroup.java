/*
 * A node in a column-group tree that holds a full name, a short label, a depth level, a set of
 * columns placed directly in it and an ordered list of child groups. Parent links are set only
 * through addSubgroup, so a group's parent is always the group it was added to.
 */
package com.vector.ctrl.grid.schema.internal;

import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.IColumnGroup;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ColumnGroup implements IColumnGroup {
	private final String label;

	/**
	 * A HashSet, so the columns come back in no fixed order, and adding the same column twice
	 * keeps it only once.
	 */
	private final Set<IColumn<?>> groupedColumns = new HashSet<IColumn<?>>();

	private final List<ColumnGroup> subGroups = new LinkedList<ColumnGroup>();

	private ColumnGroup parent;

	private final int groupLevel;

	private final String fullName;

	public ColumnGroup(String fullName, String label, int groupLevel) {
		this.fullName = fullName;
		this.label = label;
		this.groupLevel = groupLevel;
	}

	public void addColumn(IColumn<?> column) {
		groupedColumns.add(column);
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public Set<IColumn<?>> getGroupedColumns() {
		return groupedColumns;
	}

	public void addSubgroup(ColumnGroup subgroup) {
		subGroups.add(subgroup);
		subgroup.setParent(this);
	}

	private void setParent(ColumnGroup parent) {
		this.parent = parent;
	}

	public ColumnGroup getParent() {
		return parent;
	}

	public int getGroupLevel() {
		return groupLevel;
	}
	
	public List<ColumnGroup> getSubGroups() {
		return subGroups;
	}

	public String toString() {
		return getLabel();
	}

	public Object getFullLabel() {
		return fullName;
	}
}
