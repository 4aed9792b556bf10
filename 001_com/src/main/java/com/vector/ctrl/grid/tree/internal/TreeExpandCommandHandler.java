/*
 * Handles TreeExpandCommand by expanding the given row in the tree layer. Expanded state and
 * children are read before the expansion. A node that was collapsed therefore simply opens and
 * keeps the selection, while an already expanded node with children hands the selection on.
 */
package com.vector.ctrl.grid.tree.internal;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.nattable.command.AbstractLayerCommandHandler;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;

public class TreeExpandCommandHandler<D> extends AbstractLayerCommandHandler<TreeExpandCommand> {

    private final TreeLayer treeLayer;
    private final IRowDataProvider<D> rowDataProvider;
    private final ISelectionProvider selectionProvider;

    public TreeExpandCommandHandler(TreeLayer treeLayer, ISelectionProvider selectionProvider,
            IRowDataProvider<D> rowDataProvider) {
        this.treeLayer = treeLayer;
        this.selectionProvider = selectionProvider;
        this.rowDataProvider = rowDataProvider;
    }

    @Override
    public Class<TreeExpandCommand> getCommandClass() {
        return TreeExpandCommand.class;
    }

    @Override
    protected boolean doCommand(TreeExpandCommand command) {
        int parentIndex = command.getParentIndex();
        boolean expanded = !treeLayer.getModel().isCollapsed(parentIndex);

        boolean hasChildren = treeLayer.getModel().hasChildren(parentIndex);

        treeLayer.expandTreeRow(parentIndex);

        // an already expanded node moves the selection to its first child
        if (expanded && hasChildren) {
            // The first child is taken to be the row directly below, as children follow their
            // parent in the flattened tree; an expanded node at row 4 moves the selection to row
            // 5.
            D rowObject = rowDataProvider.getRowObject(parentIndex + 1);
            selectionProvider.setSelection(new StructuredSelection(rowObject));
        }

        return true;
    }
}
