/*
 * Returns the label of an item for a given value id.
 */
package com.vector.ctrl.grid.filter;

public interface IGenericTextFilterLabelProvider {
  String getLabel(Object item, String valueId);
}
