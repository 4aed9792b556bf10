/*
 * Binds the column header context menu to a right-button mouse-down with no modifier keys in the
 * column header region. One ColumnHeaderContextMenuAction holding the shared grid context is
 * created when the binding is registered and reused for every click; that action builds a new menu
 * each time.
 */
package com.vector.ctrl.grid.editing;

import com.vector.ctrl.grid.context.GridControlContext;

import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.SWT;

/**
 * UI binding configuration for providing the column header context menu.<br>
 * 
 */
public class ColumnHeaderContextMenuConfiguration<D> extends AbstractUiBindingConfiguration {

  private final GridControlContext<D> context;
  
  public ColumnHeaderContextMenuConfiguration(GridControlContext<D> context) {
    this.context = context;
  }
  
  @Override
  public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
    uiBindingRegistry.registerMouseDownBinding(new MouseEventMatcher(SWT.NONE, GridRegion.COLUMN_HEADER, 3), new ColumnHeaderContextMenuAction<>(context));
  }
}
