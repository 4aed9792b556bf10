package com.vector.ctrl.grid.layers;

import org.eclipse.nebula.widgets.nattable.command.AbstractContextFreeCommand;

/**
 * Command which may be sent to the selection layer to force the single selection mode.
 */
public class ForceSingleSelectionModeCommand extends AbstractContextFreeCommand {

	//no implementation, it's just a marker class.
}
