/*
 * Holds the finished column list, the frozen columns, the root group and the data schema, and
 * settles the initial sort column when it is constructed. The constructor rejects an explicit sort
 * column that is not among the columns, picks a default when sorting is on but no column was
 * given, and finally empties the frozen list if every column is frozen.
 */
package com.vector.ctrl.grid.schema.internal;

import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.IDataSchema;
import com.vector.ctrl.grid.schema.ITableSchema;

import java.util.List;

public class TableSchema<D> implements ITableSchema<D> {
	private final List<IColumn<D>> columns;

	private final List<IColumn<D>> frozenColumns;

	private final ColumnGroup rootGroup;

	private final boolean performInitialSort;

	private IColumn<D> initialSortColumn;

	private IDataSchema<D> schema;

	public TableSchema(List<IColumn<D>> columns, ColumnGroup rootGroup, List<IColumn<D>> frozenColumns, IDataSchema<D> schema,
			boolean performInitialSort, IColumn<D> initialSortColumn) {
		this.columns = columns;
		this.rootGroup = rootGroup;
		this.frozenColumns = frozenColumns;
		this.performInitialSort = performInitialSort;
		this.initialSortColumn = initialSortColumn;
		this.schema = schema;

		if (performInitialSort && initialSortColumn != null && !columns.contains(initialSortColumn)) {
			throw new IllegalArgumentException("InitialSortColumn must be one of the columns of the table schema");
		}

		// The default is chosen before clearFrozenColumnsIfAllFrozen runs, so when all columns are
		// frozen it still picks the last frozen column.
		if (performInitialSort && initialSortColumn == null) {
			this.initialSortColumn = defaultInitialSortColumn();
		}

		clearFrozenColumnsIfAllFrozen();
	}

	private void clearFrozenColumnsIfAllFrozen() {
		// Only the sizes are compared. The list passed in is cleared in place, so any other holder
		// of that list sees it become empty.
		if (frozenColumns.size() == columns.size()) {
			frozenColumns.clear();
		}
	}

	@Override
	public List<IColumn<D>> getColumns() {
		return columns;
	}

	@Override
	public ColumnGroup getRootGroup() {
		return rootGroup;
	}

	@Override
	public List<IColumn<D>> getFrozenColumns() {
		return frozenColumns;
	}

	@Override
	public IDataSchema<D> getSchema() {
		return schema;
	}

	/**
	 * For example, frozen [a, b] among [a, b, c] gives b, no frozen columns gives a, and no
	 * columns at all gives null.
	 */
	private IColumn<D> defaultInitialSortColumn() {
		// Use the backmost frozen column for the initial sort.
		// If no frozen column exists the first column is used.

		if (columns.isEmpty()) {
			return null;
		}

		if (frozenColumns.isEmpty()) {
			return columns.get(0);
		}

		return frozenColumns.get(frozenColumns.size() - 1);
	}

	@Override
	public IColumn<D> getInitialSortColumn() {
		return initialSortColumn;
	}

	@Override
	public boolean performInitialSort() {
		return performInitialSort;
	}

	@Override
	public void dispose() {
		// Only the data schema reference is dropped, so getSchema returns null afterwards while
		// the columns and groups stay available.
		schema = null;
	}

}
