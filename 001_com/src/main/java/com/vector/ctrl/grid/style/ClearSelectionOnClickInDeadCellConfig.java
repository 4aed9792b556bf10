/*
 * Binds single clicks that DeadCellMouseMatcher accepts (no Ctrl or Shift, no region labels) to
 * ClearSelectionAction, so clicking outside any cell region clears the selection.
 */
package com.vector.ctrl.grid.style;

import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;

//===============================================================================================//

public final class ClearSelectionOnClickInDeadCellConfig extends AbstractUiBindingConfiguration
{
	@Override
	public void configureUiBindings(UiBindingRegistry theUiBindingRegistry)
	{
		theUiBindingRegistry.registerSingleClickBinding(new DeadCellMouseMatcher(), new ClearSelectionAction());
	}
}
