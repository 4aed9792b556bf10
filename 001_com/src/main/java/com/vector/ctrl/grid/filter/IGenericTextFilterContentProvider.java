/*
 * Supplies the string values available to a text filter.
 */
package com.vector.ctrl.grid.filter;

import java.util.List;

public interface IGenericTextFilterContentProvider {
  List<String> getAvailableValues();
}
