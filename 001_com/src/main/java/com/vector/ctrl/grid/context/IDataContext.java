package com.vector.ctrl.grid.context;

import java.util.List;

/**
 * Class to retrieve data from.
 *
 * @param <D>
 */
public interface IDataContext<D> {

    /**
     * All elements from the data source, regardless of filters.
     */
    List<D> getElements();

    /**
     * Only the elements that pass the current filters.
     */
    List<D> getFilteredElements();

    /**
     * Get the label for an object and a column.
     *
     * @param element
     *            the object
     * @param columnIndex
     *            the index
     * @return the corresponding value
     */
    String getLabel(D element, int columnIndex);

}
