package com.vector.ctrl.grid.schema;

import com.vector.ctrl.grid.schema.internal.Column;
import com.vector.ctrl.grid.schema.internal.ColumnGroup;
import com.vector.ctrl.grid.schema.internal.TableSchema;

import java.util.LinkedList;
import java.util.List;

public class TableSchemaBuilder<D> {
	/**
	 * The no-argument constructor sets this to true.
	 */
	private final boolean performInitialSort;

	public TableSchemaBuilder() {
		this(true);
	}

	public TableSchemaBuilder(boolean performInitialSort) {
		this.performInitialSort = performInitialSort;
	}

	private final List<IColumn<D>> columns = new LinkedList<IColumn<D>>();

	private final List<IColumn<D>> frozenColumns = new LinkedList<IColumn<D>>();

	/**
	 * The root has no parent, no labels and level -1, so top-level groups get level 0. closeGroup
	 * relies on the root being the only group without a parent.
	 */
	private ColumnGroup currentGroup = new ColumnGroup(null, null, -1);

	private int currentIndex = 0;

	private IColumn<D> initialSortColumn = null;

	/**
	 * Indexes follow call order from 0. The column joins whichever group is current.
	 */
	private IColumn<D> createColumn(String columnLabel, String columnDisplayName, boolean frozen, EValueType valueType) {
		IColumn<D> column = new Column<D>(columnLabel, columnDisplayName, currentIndex++, valueType);
		columns.add(column);
		if (frozen) {
			frozenColumns.add(column);
		}
		currentGroup.addColumn(column);

		return column;
	}

	private void enterGroup(String newGroupLabel, String newGroupName) {
		ColumnGroup group = new ColumnGroup(newGroupLabel, newGroupName, currentGroup.getGroupLevel() + 1);
		currentGroup.addSubgroup(group);
		currentGroup = group;
	}

	/**
	 * Throws at the root. Use closeAllGroups when the root may be current.
	 */
	private void closeGroup() {
		if (currentGroup.getParent() == null) {
			throw new RuntimeException("Closed root column group. Don't do this.");
		}

		ColumnGroup parent = currentGroup.getParent();
		currentGroup = parent;
	}

	/**
	 * A null group closes every open group, so the column joins the root. A group equal to the
	 * current full label reuses it. Otherwise "A.B" enters parent "A" if needed, then a group with
	 * full label "A.B" and label "B". From "A.B", adding "A.C" closes back to "A" and enters
	 * "A.C"; adding "D.E" or "F" closes back to the root first. Only the text before the last dot
	 * counts as the parent.
	 */
	public IColumn<D> addColumn(String columnLabel, String columnDisplayName, String columnGroup, boolean frozen,
			EValueType valueType) {
		// Group names are dot-separated paths
		if (columnGroup == null) {
			closeAllGroups();
		} else {
			if (!columnGroup.equals(currentGroup.getFullLabel())) {
				String parentGroup = columnGroup.contains(".") ? columnGroup.substring(0, columnGroup.lastIndexOf(".")) : null;

				if (parentGroup == null || !parentGroup.equals(currentGroup.getFullLabel())) {
					while (currentGroup.getParent() != null && !currentGroup.getFullLabel().equals(parentGroup)) {
						closeGroup();
					}
					if (parentGroup != null && !parentGroup.equals(currentGroup.getFullLabel())) {
						enterGroup(parentGroup, parentGroup);
					}
				}

				enterGroup(columnGroup, columnGroup.contains(".") ? columnGroup.substring(columnGroup.lastIndexOf(".") + 1) : columnGroup);
			}
		}

		return createColumn(columnLabel, columnDisplayName, frozen, valueType);
	}

	private void closeAllGroups() {
		while (currentGroup.getParent() != null) {
			closeGroup();
		}
	}

	public IColumn<D> addColumn(String columnLabel, String columnDisplayName, String columnGroup, boolean frozen) {
		return addColumn(columnLabel, columnDisplayName, columnGroup, frozen, EValueType.TEXT);
	}

	public IColumn<D> addColumn(String columnLabel) {
		return addColumn(columnLabel, columnLabel, null, false);
	}

	public IColumn<D> addColumn(String columnLabel, String columnDisplayName, String columnGroup) {
		return addColumn(columnLabel, columnDisplayName, columnGroup, false);
	}

	/**
	 * Closing all groups makes currentGroup the root. The lists are handed over by reference, and
	 * TableSchema may clear frozenColumns.
	 */
	public ITableSchema<D> build(IDataSchema<D> dataSchema) {
		closeAllGroups();

		return new TableSchema<D>(columns, currentGroup, frozenColumns, dataSchema, performInitialSort, initialSortColumn);
	}

	public IColumn<D> addColumn(String columnLabel, EValueType valueType) {
		return addColumn(columnLabel, columnLabel, null, false, valueType);
	}

	/**
	 * Configures the initial sort column. There can be only a single column to be 
	 * initial sort column. Setting a column overrides any former settings.
	 * 
	 * @param column	the initial sort column to be used.
	 */
	public void setInitialSortColumn(IColumn<D> column) {
		this.initialSortColumn = column;
	}
}
