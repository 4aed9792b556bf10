package com.vector.ctrl.grid.schema;

/**
 * A filter for the data objects represented within the grid.
 */
public interface IDataSchemaFilter<T> {

   /**
    * Checks if the given object is valid
    * 
    * @param obj
    *           data object to get checked
    */
   boolean accept(T obj);
}
