/*
 * Builds a filter from extra column filters and applies it.
 */
package com.vector.ctrl.grid.filter;

import java.util.List;

public interface IFilterBuilder {
  void buildAndApplyFilter(List<IColumnFilter> extraFilters, int columnIdx);
}
