package com.vector.ctrl.grid.schema;

/**
 * Able to close extended cell states which have been opened previously by the cell.
 */
public interface ICellStatePresenter {

   /**
    * Close the help content (pre-requisite: it has been opened)
    */
   void close();
}
