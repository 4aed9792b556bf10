package com.vector.ctrl.grid.filter;

/**
 * Performs the actual filter process of an element.
 *
 */
public interface IColumnFilter {

  /**
   * @param element which needs to be checked according to a filter criterion
   * @param label   the text representation (might be HTML) of the element
   * @return {@code true} if the given element matches the filter, {@code false} if it must be filtered out.
   */
  boolean select(Object element, String label);
}
