package com.vector.ctrl.grid.context;

import com.vector.ctrl.grid.filter.IColumnFilter;
import com.vector.ctrl.grid.filter.IGenericTextFilterLabelProvider;
import com.vector.ctrl.grid.schema.IColumn;

import java.util.Collection;

/**
 * API for basic sort and filter.
 *
 * @param <D>
 */
public interface ISortAndFilterContext<D> {

    /**
     * Check if a column at a specific index supports sort and filter.
     *
     * @param columnIndex
     * @return <code>true</code> if sort and filter is supported for this column
     */
    boolean filterSupported(int columnIndex);

    /**
     * @return <code>true</code> if any column filter is active
     */
    boolean isFilterActive();

    /**
     * Columns which are filtered Attention: for a filtered column we get a non-null value by calling
     * #{@link #getColumnFilter(int)}
     *
     * @return all columns where a filter is active
     */
    Collection<Integer> getFilteredColumnIndexes();

    /**
     * Clear column filter at specific index. In case for the column no filter exist method does... nothing.
     *
     * @param columnIndex
     */
    void clearFilter(int columnIndex);

    /**
     * Remove all column filters and other filters.
     */
    void clearAllFilters();

    /**
     * Get the filter for a specific column.
     *
     * @param columnIndex
     * @return filter for a column if there is any
     */
    IColumnFilter getColumnFilter(int columnIndex);


    /**
     * Same filtered columns as getFilteredColumnIndexes, but as column objects.
     */
    Collection<IColumn<D>> getFilteredColumn();

    /**
     * Set the filter for a specific column. Existing filters will be overridden.
     *
     * @param column
     * @param filter2set
     *            the filter to set
     */
    void setColumnFilter(IColumn<D> column, IColumnFilter filter2set);

    /**
     * Delivers the event to the listeners subscribed to this event type.
     */
    void fireEvent(EGridEvent event);

    /**
     * Supplies the labels used by the generic text filter.
     */
    IGenericTextFilterLabelProvider getTextFilterLabelProvider();

}
