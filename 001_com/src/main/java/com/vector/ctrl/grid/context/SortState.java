/*
 * Holds one column and its sort direction and applies them back to a grid context, where a null
 * column means no sort.
 */
package com.vector.ctrl.grid.context;

import com.vector.ctrl.grid.schema.IColumn;

import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;

class SortState<T> {
    private final IColumn<T> column;
    private final SortDirectionEnum sortDirection;

    SortState(IColumn<T> column, SortDirectionEnum sortDirection) {
        this.column = column;
        this.sortDirection = sortDirection;
    }

    public void apply(GridControlContext<T> context) {
        // A state saved with no sorted column restores the unsorted order.
        if (column == null) {
            context.doWithStructuralEvents(() -> context.getSortModel().clear());
            return;
        }
        // A non-null column is passed with its direction to the context's setSortMode.
        context.setSortMode(column, sortDirection);
    }
}
