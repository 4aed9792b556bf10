package com.vector.ctrl.grid.context;

import com.vector.ctrl.grid.schema.IColumn;

public interface IGridStructure<D> {

    /**
     * Returns null for an index outside the schema's columns.
     */
    IColumn<D> columnAtIndex(int columnIndex);

    /**
     * Utility method to signal start and end structural events. So in case of uncertainty if structural events should me signaled
     * use this method to set the begin and end marker.
     *
     * Usage, for example: <code>
     * context.doWithStructuralEvents(new Runnable() {
     *     public void run() {
     *       // do changes ...
     *     }
     * });
     * </code>
     *
     *
     * @param runnable
     *            the actions to call
     */
    void doWithStructuralEvents(Runnable runnable);

}
