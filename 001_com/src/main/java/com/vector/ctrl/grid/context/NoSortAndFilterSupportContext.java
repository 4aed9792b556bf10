package com.vector.ctrl.grid.context;

import com.vector.ctrl.grid.filter.IColumnFilter;
import com.vector.ctrl.grid.filter.IGenericTextFilterLabelProvider;
import com.vector.ctrl.grid.schema.IColumn;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Template to inherit from if a specific context does not support sort/filter.
 *
 * @param <D>
 *            the type of data stored into the grid control
 */
public class NoSortAndFilterSupportContext<D> implements ISortAndFilterContext<D> {

    /**
     * Every column reports no filter support, so no filter is ever active or stored.
     */
    @Override
    public boolean filterSupported(int columnIndex) {
        return false;
    }

    @Override
    public Collection<Integer> getFilteredColumnIndexes() {
        // Empty because no filters exist.
        return Collections.emptyList();
    }

    @Override
    public void clearFilter(int columnIndex) {
        // nothing to do
    }

    @Override
    public IColumnFilter getColumnFilter(int columnIndex) {
        // Always null since no column can have a filter.
        return null;
    }

    @Override
    public List<IColumn<D>> getFilteredColumn() {
        return Collections.emptyList();
    }

    @Override
    public void clearAllFilters() {
        // nothing to do
    }

    @Override
    public void setColumnFilter(IColumn<D> column, IColumnFilter filter2set) {
        // nothing to do
    }

    @Override
    public void fireEvent(EGridEvent event) {
        // nothing to do
    }

    @Override
    public IGenericTextFilterLabelProvider getTextFilterLabelProvider() {
        return new IGenericTextFilterLabelProvider() {

            @Override
            public String getLabel(Object value, String label) {
                // The given label is passed through unchanged.
                return label;
            }
        };
    }

    @Override
    public boolean isFilterActive() {
        return false;
    }
}
