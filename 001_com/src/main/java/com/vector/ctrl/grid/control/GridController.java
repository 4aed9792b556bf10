/*
 * Implements IGridController by passing each call straight to the shared GridControlContext:
 * filters go to the context and selections go to its selection provider.
 */
package com.vector.ctrl.grid.control;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.filter.IDataFilter;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;

/**
 * The controller acts as {@link IGridController} implementation that just forwards calls to the
 * {@link GridControlContext}.
 */
public class GridController<T> implements IGridController<T> {

    private final GridControlContext<T> context;

    public GridController(GridControlContext<T> context) {
        this.context = context;
    }

    @Override
    public void setDataFilter(IDataFilter<T> filter) {
        context.setDataFilter(filter);
    }

    @Override
    public void setSelection(List<T> elements) {
        // The list is wrapped in a JFace StructuredSelection before it is handed to the provider.
        context.getSelectionProvider().setSelection(new StructuredSelection(elements));
    }

    @Override
    public void clearSelection() {
        // Uses the shared empty selection constant rather than building one from an empty list.
        context.getSelectionProvider().setSelection(StructuredSelection.EMPTY);
    }

}
