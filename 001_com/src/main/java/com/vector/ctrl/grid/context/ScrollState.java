package com.vector.ctrl.grid.context;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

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
        // captured. Setting a scroll bar sends no event, so one is sent for the viewport to follow.
        table.getHorizontalBar().setSelection(this.horizontalSelection);
        table.getHorizontalBar().notifyListeners(SWT.Selection, new Event());
        table.getVerticalBar().setSelection(this.verticalSelection);
        table.getVerticalBar().notifyListeners(SWT.Selection, new Event());
    }

}
