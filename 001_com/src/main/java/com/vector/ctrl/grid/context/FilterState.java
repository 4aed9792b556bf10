/*
 * Keeps a column-to-filter map and hands it to a grid context's setColumnFilters whenever apply is
 * called.
 */
package com.vector.ctrl.grid.context;

import com.vector.ctrl.grid.filter.IColumnFilter;
import com.vector.ctrl.grid.schema.IColumn;

import java.util.Map;

class FilterState<T> {

    /**
     * The given map is stored as is, not copied, so later changes to it show up in the next apply.
     */
    private final Map<IColumn<T>, IColumnFilter> filters;

    FilterState(Map<IColumn<T>, IColumnFilter> filters) {
        this.filters = filters;
    }

    public void apply(GridControlContext<T> context) {
        context.setColumnFilters(filters);
    }
}
