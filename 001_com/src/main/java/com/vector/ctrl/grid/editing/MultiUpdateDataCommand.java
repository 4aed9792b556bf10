package com.vector.ctrl.grid.editing;

import org.eclipse.nebula.widgets.nattable.command.AbstractPositionCommand;
import org.eclipse.nebula.widgets.nattable.command.ILayerCommand;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;

/**
 * Command to execute a data update for multiple row cells.
 */
public class MultiUpdateDataCommand extends AbstractPositionCommand
{
	/**
	 * The row positions where the new data should be set.
	 */
	private final int[] rowPositions;

	/**
	 * The new value to set.
	 */
	private final Object newValue;

	/**
	 * Command to execute multiple data update.
	 *
	 * @param natTable The {@link ILayer} for which the command was created.
	 * @param columnPosition The column position of the cell for which the data update should be executed.
	 * @param rowPositions The row positions of the cells for which the data update should be executed.
	 * @param newValue The data to set in the data layer via the <code>IDataProvider</code>.
	 */
	public MultiUpdateDataCommand(ILayer natTable, int columnPosition, int[] rowPositions, Object newValue)
	{
		// The first row position becomes the command's own position. An empty array throws
		// ArrayIndexOutOfBoundsException.
		super(natTable, columnPosition, rowPositions[0]);
		this.rowPositions = rowPositions;
		this.newValue = newValue;
	}

	/**
	 * Provide a copy constructor for proper use in cloneCommand().
	 */
	public MultiUpdateDataCommand(MultiUpdateDataCommand command)
	{
		super(command);
		// The array is shared with the original, not copied, and getRowPositions returns that same
		// array. A change to it shows in every clone.
		this.rowPositions = command.rowPositions;
		this.newValue = command.newValue;
	}

	public int[] getRowPositions()
	{
		return rowPositions;
	}

	@Override
	public ILayerCommand cloneCommand()
	{
		return new MultiUpdateDataCommand(this);
	}

	/**
	 * @return The new value to set.
	 */
	public Object getNewValue()
	{
		return this.newValue;
	}
}
