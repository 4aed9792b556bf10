package com.vector.ctrl.grid.style;

import com.vector.ctrl.grid.context.GridControlContext;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.resize.command.AutoResizeColumnsCommand;
import org.eclipse.nebula.widgets.nattable.ui.action.IKeyAction;
import org.eclipse.nebula.widgets.nattable.util.GCFactory;
import org.eclipse.swt.events.KeyEvent;

//===============================================================================================//

public class AutoResizeColumnsKeyAction implements IKeyAction
{
	/**
	 * Both are kept for the action's lifetime and handed to every resize command it issues.
	 */
	private final GridControlContext<?> context;
	private final IConfigRegistry configRegistry;

	//-----------------------------------------------------------------------------------------------//

	public AutoResizeColumnsKeyAction(GridControlContext<?> context, IConfigRegistry configRegistry)
	{
		this.context = context;
		this.configRegistry = configRegistry;
	}

	//-----------------------------------------------------------------------------------------------//

	@Override
	public void run(NatTable natTable, KeyEvent event)
	{
		// A new command and GCFactory are built on each key press, so every resize measures
		// against the table as it is at that moment. The initialize command is wrapped here, as a
		// copy made on its way down would resize the first column only.
		natTable.doCommand(new AutoResizeColumnsCommand(new InitializeAllColumnsAutoResizeCommand(natTable, 0,
				configRegistry, new GCFactory(natTable), context)));
	}
}
