package com.vector.ctrl.grid.data;

import com.vector.ctrl.grid.schema.IProvider;

/**
 * Cell Data Provider, similar to {@link org.eclipse.nebula.widgets.nattable.data.IDataProvider}, but type safe and
 * simple to use
 */
public interface ICellDataProvider<D> extends IProvider<D> {

    /**
     * Marker object, that indicates that there is currently no content available for a cell. Data providers must be
     * able to distinguish regular <code>null</code> from NO_CONTENT.
     */
    public static final Object NO_CONTENT = new Object();

    /**
     * Retrieves the data associated with the given model object
     *
     * @param element the model object
     * @return either the cell data or {@link #NO_CONTENT}
     */
    public Object getCellData(D element);

    /**
     * Implementations may ignore newData, as RowDataCellDataProvider does. The element is passed
     * so its state can be updated in place.
     */
    public void setCellData(D element, Object newData);
}
