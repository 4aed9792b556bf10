/*
 * Reports every cell as not changeable, with an empty state list and no custom states.
 */
package com.vector.ctrl.grid.schema;

import java.util.Collections;
import java.util.List;

public class ReadonlyCellStateProvider<T> implements ICellStateProvider<T> {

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
