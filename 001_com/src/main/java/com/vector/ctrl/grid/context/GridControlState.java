/*
 * Captures a grid's scroll bar positions, selection, column filters and first sort column when
 * constructed, and reapplies them later through restore. restore defers the work to the display
 * thread with asyncExec and skips it when the table has been disposed by then. Filters are applied
 * first, then sort, then selection, then scroll, so the scroll position is set against the rows
 * that are already filtered and sorted.
 */
package com.vector.ctrl.grid.context;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.nebula.widgets.nattable.NatTable;

public class GridControlState<D> {

    private final ScrollState scrollState;
    private final ISelection selection;
    private final FilterState<D> filterState;
    private final SortState<D> sortState;


    /**
     * The context's selection provider must already be set, as its current selection is read here.
     */
    public GridControlState(NatTable table, GridControlContext<D> context) {
        this.scrollState = new ScrollState(table.getHorizontalBar().getSelection(), table.getVerticalBar().getSelection());
        ISelectionProvider selectionProvider = context.getSelectionProvider();
        this.selection = selectionProvider.getSelection();
        this.filterState = context.getFilterState();
        this.sortState = context.getSortState();
    }


    public void restore(final NatTable table, final GridControlContext<D> context) {
        // Runs later on the display thread, after events already queued there.
        table.getShell().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                if (!table.isDisposed()) {

                    filterState.apply(context);

                    sortState.apply(context);

                    context.getSelectionProvider().setSelection(selection);

                    // Scroll comes last because filtering and sorting change the row count and
                    // thus the scroll range.
                    scrollState.apply(table);

                    table.setFocus();
                }
            }
        });
    }
}
