package com.vector.ctrl.grid.editing;

import com.vector.ctrl.grid.schema.IProvider;

/**
 * Interface to handle a double click action.
 *
 * @param <D>
 */
public interface IDoubleClickProvider<D> extends IProvider<D>
{
	/**
	 * Called when the user double clicks a cell in the grid.
	 *
	 * @param rowElement the data object
	 * @param cellData the result of {@code dataProvider.getCellData()}
	 */
	boolean handleDoubleClick(D rowElement, Object cellData);

}
