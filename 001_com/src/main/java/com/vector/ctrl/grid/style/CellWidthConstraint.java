package com.vector.ctrl.grid.style;

//===============================================================================================//

/**
 * Bounds for the width an auto resize gives a column, registered under
 * {@link ConfigAttributes#CELL_WIDTH_CONSTRAINT}.
 */
public class CellWidthConstraint
{
	private final int minWidth;
	private final int maxWidth;

	//-----------------------------------------------------------------------------------------------//

	public CellWidthConstraint(int minWidth, int maxWidth)
	{
		this.minWidth = minWidth;
		this.maxWidth = maxWidth;
	}

	//-----------------------------------------------------------------------------------------------//

	/**
	 * The maximum wins over the minimum, so bounds 50 to 30 give 30 for every width.
	 */
	public int constrain(int width)
	{
		return Math.min(maxWidth, Math.max(minWidth, width));
	}
}
