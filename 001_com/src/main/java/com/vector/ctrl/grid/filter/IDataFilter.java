package com.vector.ctrl.grid.filter;

/**
 * Filter deciding whether a data element is shown.
 *
 */
public interface IDataFilter<D> {
  /**
   * @return {@code true} if the element should be shown, {@code false} if it must be filtered out
   */
  boolean accept(D element);

}
