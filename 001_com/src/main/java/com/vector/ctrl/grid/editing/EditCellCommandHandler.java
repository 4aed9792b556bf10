/*
 * Handles EditCellCommand by looking up the editable rule for the cell's labels in EDIT mode. If
 * that rule allows it, the cell, its parent composite and its current data value are passed to
 * EditController.editCell.
 */
package com.vector.ctrl.grid.editing;

import org.eclipse.nebula.widgets.nattable.command.AbstractLayerCommandHandler;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.command.EditCellCommand;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.swt.widgets.Composite;

public class EditCellCommandHandler extends AbstractLayerCommandHandler<EditCellCommand>
{

	@Override
	public Class<EditCellCommand> getCommandClass()
	{
		return EditCellCommand.class;
	}

	@Override
	public boolean doCommand(EditCellCommand command)
	{
		ILayerCell cell = command.getCell();
		if (cell != null)
		{
			Composite parent = command.getParent();
			IConfigRegistry configRegistry = command.getConfigRegistry();

			// The rule is looked up from the cell's own config labels, so cells with different
			// labels can have different rules.
			IEditableRule editableRule = configRegistry.getConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE,
					DisplayMode.EDIT, cell.getConfigLabels().getLabels());

			if (editableRule.isEditable(cell, configRegistry))
			{
				EditController.editCell(cell, parent, cell.getDataValue(), configRegistry);
			}
		}

		// Returns true even when there is no cell or the rule refuses the edit, so the command
		// counts as handled in every case.
		return true;
	}
}
