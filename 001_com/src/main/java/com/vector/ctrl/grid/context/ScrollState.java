package com.vector.ctrl.grid.context;

import org.eclipse.nebula.widgets.nattable.NatTable;

/**
 * Holds raw scroll bar selection values, not row or column indexes.
 */
public class ScrollState {

    private final int horizontalSelection;
    private final int verticalSelection;


    public ScrollState(int horizontalSelection, int verticalSelection) {
        this.horizontalSelection = horizontalSelection;
        this.verticalSelection = verticalSelection;
    }


    public void apply(NatTable table) {
        // The values only match the same rows if the content and scroll range are the same as when
        // captured.
        table.getHorizontalBar().setSelection(this.horizontalSelection);
        table.getVerticalBar().setSelection(this.verticalSelection);
    }

}
