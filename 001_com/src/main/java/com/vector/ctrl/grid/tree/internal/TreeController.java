/*
 * Implements the tree grid's controller by forwarding each call to the grid context. Filtering
 * goes to the context, and selection goes to its selection provider. Expand and collapse calls
 * become commands executed on the table; for single elements, each element is first looked up as a
 * row index in the data provider.
 */
package com.vector.ctrl.grid.tree.internal;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.filter.IDataFilter;
import com.vector.ctrl.grid.tree.ITreeController;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.nattable.tree.command.TreeCollapseAllCommand;
import org.eclipse.nebula.widgets.nattable.tree.command.TreeExpandAllCommand;

public class TreeController<T> implements ITreeController<T> {

    private final GridControlContext<T> context;

    public TreeController(GridControlContext<T> context) {
        this.context = context;
    }

    @Override
    public void setDataFilter(IDataFilter<T> dataFilter) {
        this.context.setDataFilter(dataFilter);
    }

    @Override
    public void setSelection(List<T> elements) {
        // The list becomes the new selection, replacing the previous one.
        context.getSelectionProvider().setSelection(new StructuredSelection(elements));
    }

    @Override
    public void clearSelection() {
        context.getSelectionProvider().setSelection(StructuredSelection.EMPTY);
    }

    @Override
    public void expand(Set<T> elements) {
        elements.stream().forEach(element -> {
            // The row index is looked up inside the loop, so each command uses the element's
            // position after the earlier expansions in the same call.
            int index = context.getDataProvider().indexOfRowObject(element);
            context.getTable().doCommand(new TreeExpandCommand(index));
        });
    }

    @Override
    public void collapse(Set<T> elements) {
        elements.stream().forEach(element -> {
            int index = context.getDataProvider().indexOfRowObject(element);
            // This goes through TreeCollapseCommandHandler, so a leaf or an already collapsed
            // element moves the selection to its parent row instead of collapsing.
            context.getTable().doCommand(new TreeCollapseCommand(index));
        });
    }

    @Override
    public void expandAll() {
        // Uses NatTable's own expand-all command rather than this package's per-row command.
        context.getTable().doCommand(new TreeExpandAllCommand());
    }

    @Override
    public void collapseAll() {
        context.getTable().doCommand(new TreeCollapseAllCommand());
    }

}
