package com.vector.ctrl.grid.style;

import com.vector.ctrl.grid.GridControl;

import java.util.Arrays;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.command.ILayerCommandHandler;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.print.command.TurnViewportOffCommand;
import org.eclipse.nebula.widgets.nattable.print.command.TurnViewportOnCommand;
import org.eclipse.nebula.widgets.nattable.resize.MaxCellBoundsHelper;
import org.eclipse.nebula.widgets.nattable.resize.command.AutoResizeColumnsCommand;
import org.eclipse.nebula.widgets.nattable.resize.command.MultiColumnResizeCommand;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;

//===============================================================================================//

/**
 * Replaces NatTable's handler on the grid layer. Every auto resize (GridControl.autosizeColumns,
 * the column header menu, Ctrl+Keypad+ and a double-click on a header border) ends here: each
 * column gets the width its header and body cells need, kept within the registered
 * {@link CellWidthConstraint} and within the maximum width GridControl.setMaxColumnWidth gave its
 * column index.
 */
public class AutoResizeColumnCommandHandler implements ILayerCommandHandler<AutoResizeColumnsCommand>
{
	/**
	 * The layer the widths are measured on and the resize is sent to.
	 */
	private final GridLayer gridLayer;
	/**
	 * Holds the width constraint (GridControl.setColumnWidthLimit replaces it there) and the
	 * viewport switched off while measuring.
	 */
	private final NatTable natTable;
	private final GridControl<?> gridControl;

	//-----------------------------------------------------------------------------------------------//

	public AutoResizeColumnCommandHandler(GridLayer gridLayer, NatTable natTable, GridControl<?> gridControl)
	{
		this.gridLayer = gridLayer;
		this.natTable = natTable;
		this.gridControl = gridControl;
	}

	//-----------------------------------------------------------------------------------------------//

	@Override
	public Class<AutoResizeColumnsCommand> getCommandClass()
	{
		return AutoResizeColumnsCommand.class;
	}

	//-----------------------------------------------------------------------------------------------//

	@Override
	public boolean doCommand(ILayer targetLayer, AutoResizeColumnsCommand command)
	{
		// With the viewport off, columns scrolled out of view are measured as well, and body
		// positions equal the positions below the viewport.
		natTable.doCommand(new TurnViewportOffCommand());

		int[] columnPositions = command.getColumnPositionsArray();
		if (command.doPositionTransformation())
		{
			// Positions that come from an initialize command are body positions.
			for (int i = 0; i < columnPositions.length; i++)
			{
				columnPositions[i] = gridLayer.underlyingToLocalColumnPosition(gridLayer.getBodyLayer(), columnPositions[i]);
			}
		}

		int[] preferredWidths = MaxCellBoundsHelper.getPreferredColumnWidths(command.getConfigRegistry(),
				command.getGCFactory(), gridLayer, columnPositions);

		// A position without cells (preferred width -1, e.g. beyond the last visible column) is
		// left alone.
		int[] positions = new int[columnPositions.length];
		int[] widths = new int[columnPositions.length];
		int count = 0;
		for (int i = 0; i < preferredWidths.length; i++)
		{
			if (preferredWidths[i] >= 0)
			{
				positions[count] = columnPositions[i];
				widths[count] = constrain(columnPositions[i], preferredWidths[i]);
				count++;
			}
		}

		if (count > 0)
		{
			gridLayer.doCommand(new MultiColumnResizeCommand(gridLayer, Arrays.copyOf(positions, count),
					Arrays.copyOf(widths, count), true));
		}

		natTable.doCommand(new TurnViewportOnCommand());
		return true;
	}

	//-----------------------------------------------------------------------------------------------//

	/**
	 * The registered constraint applies first, then the column's own maximum; a missing
	 * constraint, a missing array or a null entry sets no bound.
	 */
	private int constrain(int gridColumnPosition, int width)
	{
		int result = width;
		CellWidthConstraint constraint = natTable.getConfigRegistry()
				.getConfigAttribute(ConfigAttributes.CELL_WIDTH_CONSTRAINT, DisplayMode.NORMAL);
		if (constraint != null)
		{
			result = constraint.constrain(result);
		}

		Integer[] maxWidths = gridControl.getColumnWidthSizing();
		int columnIndex = gridLayer.getColumnIndexByPosition(gridColumnPosition);
		if (maxWidths != null && columnIndex >= 0 && columnIndex < maxWidths.length && maxWidths[columnIndex] != null)
		{
			result = Math.min(result, maxWidths[columnIndex]);
		}
		return result;
	}
}
