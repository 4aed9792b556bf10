/*
 * Gives default answers for a cell state provider: no cell can be changed, no states are listed
 * and no custom states are offered.
 */
package com.vector.ctrl.grid.schema;

import java.util.Collections;
import java.util.List;

public abstract class AbstractCellStateProvider<T> implements ICellStateProvider<T> {

    @Override
    public boolean isChangeable(T rowData, Object cellData) {
        return false;
    }

    @Override
    public List<ICellState> getCellStates(T rowData, Object cellData) {
        return Collections.emptyList();
    }

    @Override
    public boolean providesCustomStates() {
        return false;
    }

}
