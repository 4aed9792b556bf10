/*
 * Callbacks that convert between grid selections and a transfer of type T, judge the drop target
 * under the pointer, and perform the drop.
 */
package com.vector.ctrl.grid.dnd;

import com.vector.ctrl.grid.editing.GridControlSelection;

public interface IDragNDropBehavior<T> {

	void drop(GridControlSelection selection, T transfer);

	T convertTransferForDrop(Object transferData);

	T convertSelectionForTransfer(GridControlSelection selection);

	EDropState dragOver(GridControlSelection elementAtPos, T transfer);

}
