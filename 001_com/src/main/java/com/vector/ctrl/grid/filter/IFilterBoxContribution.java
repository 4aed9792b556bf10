package com.vector.ctrl.grid.filter;

import org.eclipse.swt.widgets.Composite;

/**
 * @param <D> type of data to be searched in
 */
public interface IFilterBoxContribution<D> {
  void setFocus();

  /**
   * Deregister all listeners, etc.
   */
  void dispose();

  /**
   * Create the visuals.
   * 
   * @param parent
   */
  void createControls(Composite parent);

  IColumnFilter applyFilterToModel(boolean includeHighlighting);

  /**
   * @param controller
   *            - Is invoked, when something changed in the filter configuration.
   */
  void setController(IFilterController controller);

}
