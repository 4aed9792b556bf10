package com.vector.ctrl.grid.schema;

import java.util.List;

/**
 * Decides per cell whether it can be changed and which ICellState entries it carries.
 * providesCustomStates tells whether those states replace the default highlight states or are
 * appended to them.
 */
public interface ICellStateProvider<T> extends IProvider<T> {

   /**
    * 
    * @param datum
    *           the data object represented by the grid row
    * @param value
    *           the actual value for the cell
    * @return whether changes on this cell are possible
    */
   boolean isChangeable(T datum, Object value);

   /**
    * States are used to hold certain semantic values which cannot be precisely defined in general.
    * 
    * @param datum
    *           the data object represented by the grid row
    * @param value
    *           the actual value for the cell
    * @return list of states describing the current state of this cell
    */
   List<ICellState> getCellStates(T datum, Object value);

   /**
    * 
    * @return true if you want to completely override the default highlight behavior. False if you just want to append the states you return to the default
    *         states.<br>
    *         When in doubt, use false.
    */
   boolean providesCustomStates();
}
