/*
 * A sort-and-filter context that supports one column filter at a time and applies it through a
 * Glazed Lists FilterList matcher. setColumnFilter records the column index and the filter, then
 * installs a matcher that passes each element and its subclass-supplied label to that filter.
 * clearAllFilters resets the index and filter and removes the matcher. Built-in per-column
 * filtering is reported as unsupported.
 */
package com.vector.ctrl.grid.filter;

import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.matchers.Matcher;

import com.vector.ctrl.grid.context.IGridStructure;
import com.vector.ctrl.grid.context.ISortAndFilterContext;
import com.vector.ctrl.grid.schema.IColumn;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * @param <T> the type of model element where the filter works on
 */
public abstract class FilterListFilterContext<T extends ITreeElement<T>> implements ISortAndFilterContext<T> {
  private final IGridStructure<T> gridStructure;
  private final FilterList<T> filterList;
  /**
   * -1 means that no column filter is active.
   */
  private int filterIndex = -1;

  private IColumnFilter columnFilter;

  public FilterListFilterContext(IGridStructure<T> gridStructure, FilterList<T> filterList) {
    this.gridStructure = gridStructure;
    this.filterList = filterList;
  }

  @Override
  public boolean filterSupported(int columnIndex) {
    return false; // we support no built in filtering
  }

  @Override
  public Collection<Integer> getFilteredColumnIndexes() {
    // Always returns a one-element list; with no filter set it holds -1, which getFilteredColumn
    // treats as no filter.
    return Collections.singletonList(filterIndex);
  }

  @Override
  public void clearFilter(int index) {
    // The index is ignored: only one filter can exist, so clearing any column clears it.
    clearAllFilters();
  }

  @Override
  public IColumnFilter getColumnFilter(int columnIndex) {
    if (getFilteredColumnIndexes().contains(columnIndex)) {
      return columnFilter;
    }
    return null;
  }

  @Override
  public List<IColumn<T>> getFilteredColumn() {
    if (filterIndex == -1) {
      return Collections.emptyList();
    }
    return Collections.singletonList(gridStructure.columnAtIndex(filterIndex));
  }

  @Override
  public void clearAllFilters() {
    filterIndex = -1;
    columnFilter = null;
    filterList.setMatcher(null);
  }

  /**
   * @return the label which will be subject for filtering the corresponding filter column of the element
   */
  protected abstract String getLabel(T element);

  @Override
  public void setColumnFilter(IColumn<T> column, IColumnFilter filter) {
    // Replaces any earlier filter and matcher, so only the last column passed here is filtered.
    filterIndex = column.getIndex();
    this.columnFilter = filter;
    filterList.setMatcher(new Matcher<T>() {
      @Override
      public boolean matches(T element) {
        return filter.select(element, getLabel(element));
      }
    });
  }
}
