package com.vector.ctrl.grid.style;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.nebula.widgets.nattable.columnChooser.ColumnChooser;
import org.eclipse.nebula.widgets.nattable.columnChooser.command.DisplayColumnChooserCommand;
import org.eclipse.nebula.widgets.nattable.columnChooser.command.DisplayColumnChooserCommandHandler;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;

//===============================================================================================//

public class CustomDisplayColumnChooserCommandHandler extends DisplayColumnChooserCommandHandler
{
	/**
	 * Copies of the constructor arguments, kept so doCommand can build a CustomColumnChooser from
	 * the same layers the base handler received.
	 */
	private final SelectionLayer selectionLayer;
	private final ColumnHideShowLayer columnHideShowLayer;
	private final ColumnHeaderLayer columnHeaderLayer;
	private final DataLayer columnHeaderDataLayer;
	private final ColumnGroupHeaderLayer columnGroupHeaderLayer;
	private final ColumnGroupModel columnGroupModel;
	/**
	 * Not final: it is set later through setDialogSettings and stays null until that is called, so
	 * a chooser opened before then gets null settings.
	 */
	private IDialogSettings dialogSettings;

	//-----------------------------------------------------------------------------------------------//

	/**
	 * Creates an instance of {@link DisplayColumnChooserCommandHandler} that handles the
	 * {@link DisplayColumnChooserCommand} using the specified {@link ColumnChooser}.
	 * 
	 * @param selectionLayer
	 *            SelectionModel of the grid used to get selected items
	 * @param columnHideShowLayer
	 *            Needed to initialize and perform Column Hide/Show operations.
	 * @param columnHeaderLayer
	 *            Needed to initialize and perform Column Hide/Show operations.
	 * @param columnHeaderDataLayer
	 *            Needed to initialize and perform Column Hide/Show operations.
	 * @param columnGroupHeaderLayer
	 *            ColumnGroupHeaderLayer that manages column groups
	 * @param columnGroupModel
	 *            Model to determine if column group are enabled in the grid.
	 */
	public CustomDisplayColumnChooserCommandHandler(SelectionLayer selectionLayer,
			ColumnHideShowLayer columnHideShowLayer, ColumnHeaderLayer columnHeaderLayer,
			DataLayer columnHeaderDataLayer, ColumnGroupHeaderLayer columnGroupHeaderLayer,
			ColumnGroupModel columnGroupModel)
	{
		super(selectionLayer, columnHideShowLayer, columnHeaderLayer, columnHeaderDataLayer,
				columnGroupHeaderLayer, columnGroupModel);
		this.selectionLayer = selectionLayer;
		this.columnHideShowLayer = columnHideShowLayer;
		this.columnHeaderLayer = columnHeaderLayer;
		this.columnHeaderDataLayer = columnHeaderDataLayer;
		this.columnGroupHeaderLayer = columnGroupHeaderLayer;
		this.columnGroupModel = columnGroupModel;
	}

	//-----------------------------------------------------------------------------------------------//

	@Override
	public void setDialogSettings(IDialogSettings dialogSettings)
	{
		// Stored here as well as passed up, because doCommand builds its own chooser and must hand
		// it the same settings.
		this.dialogSettings = dialogSettings;
		super.setDialogSettings(dialogSettings);
	}

	//-----------------------------------------------------------------------------------------------//

	@Override
	public boolean doCommand(DisplayColumnChooserCommand displayColumnChooserCommand)
	{
		// A new chooser is built for each command, parented to the shell of the table that sent
		// the command.
		ColumnChooser columnChooser =
				new CustomColumnChooser(displayColumnChooserCommand.getNatTable().getShell(), selectionLayer,
						columnHideShowLayer, columnHeaderLayer, columnHeaderDataLayer, columnGroupHeaderLayer,
						columnGroupModel, false);
		// Settings must be applied before openDialog so the dialog can use them.
		columnChooser.setDialogSettings(dialogSettings);
		columnChooser.openDialog();
		// Returning true marks the command as handled, so it is not passed on to other handlers.
		return true;
	}
}
