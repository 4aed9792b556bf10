package com.vector.ctrl.grid.editing;

import org.eclipse.jface.action.Action;

/**
 * Factory to generate actions or contribution items for editing.
 */
public interface IContextMenuActionFactory
{
	/**
	 * Returns an action that edits the currently selected cells.
	 */
	Action createEditSelectedCellsAction();
}
