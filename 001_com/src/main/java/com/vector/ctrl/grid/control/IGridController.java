package com.vector.ctrl.grid.control;

import com.vector.ctrl.grid.filter.IDataFilter;

import java.util.List;

/**
 * Controller interface for a grid. Allows setting filters and the selection.
 */
public interface IGridController<T> {

    /**
     * Sets a data filter, that will be applied to the grid.
     */
    public void setDataFilter(IDataFilter<T> filter);

    /**
     * Sets the selection to the given list
     */
    public void setSelection(List<T> elements);

    /**
     * Clears the selection
     */
    public void clearSelection();
}
