/*
 * Registers Ctrl plus keypad plus as the shortcut that auto-resizes every column. It hands the
 * context and its config registry to AutoResizeColumnsKeyAction.
 */
package com.vector.ctrl.grid.style;

import com.vector.ctrl.grid.context.GridControlContext;

import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.swt.SWT;

//===============================================================================================//

/**
 * Binds the default styled widget keys
 */
public class DefaultBindings extends AbstractUiBindingConfiguration
{
	/**
	 * Read from the context once at construction, so a registry replaced on the context afterwards
	 * is not seen by the key action.
	 */
	private final IConfigRegistry configRegistry;
	private final GridControlContext<?> context;

	//-----------------------------------------------------------------------------------------------//

	public DefaultBindings(GridControlContext<?> context)
	{
		configRegistry = context.getConfigRegistry();
		this.context = context;
	}

	//-----------------------------------------------------------------------------------------------//

	@Override
	public void configureUiBindings(UiBindingRegistry uiBindingRegistry)
	{
		// Bind auto resize of columns
		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.CTRL, SWT.KEYPAD_ADD),
				new AutoResizeColumnsKeyAction(context, configRegistry));
	}
}
