package com.vector.ctrl.grid.data;

/**
 * Standard implementation for a cell data provider that uses the row data as the content for the cell
 */
public class RowDataCellDataProvider<D> implements ICellDataProvider<D> {

    @Override
    public D getCellData(D element) {
        // The row object is the cell value, so painters receive the element as cellData.
        return element;
    }

    /**
     * Edits are discarded, and the row object is never changed here.
     */
    @Override
    public void setCellData(D element, Object newData) {
        // no operation
    }

}
