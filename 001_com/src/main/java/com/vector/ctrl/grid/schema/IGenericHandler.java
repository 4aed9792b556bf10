package com.vector.ctrl.grid.schema;

/**
 * Receives a row and its cell value when that cell is marked for handling.
 */
public interface IGenericHandler<T> extends IProvider<T> {

   /**
    * The object is marked for handling. Based on the given object the {@link IGenericHandler} should handle the special handling.
    * 
    * @param dataRow
    *           the data object represented by the grid row
    * @param value
    *           the value of the cell
    */
   void handle(T dataRow, Object value);
}
