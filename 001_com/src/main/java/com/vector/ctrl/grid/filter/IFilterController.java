/*
 * Callback that reapplies the current filter configuration to the model.
 */
package com.vector.ctrl.grid.filter;

public interface IFilterController {
  void applyFilterToModel();
}
