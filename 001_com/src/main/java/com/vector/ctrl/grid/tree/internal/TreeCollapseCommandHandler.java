/*
 * Handles TreeCollapseCommand on a tree layer. An expanded node with children is collapsed. For a
 * leaf or an already collapsed node, the selection moves instead to the nearest row above whose
 * child indexes contain the node.
 */
package com.vector.ctrl.grid.tree.internal;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.nattable.command.AbstractLayerCommandHandler;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;

public class TreeCollapseCommandHandler<D> extends AbstractLayerCommandHandler<TreeCollapseCommand> {

    private final TreeLayer treeLayer;
    private final ISelectionProvider selectionProvider;
    private final IRowDataProvider<D> rowDataProvider;

    public TreeCollapseCommandHandler(TreeLayer treeLayer, ISelectionProvider selectionProvider,
            IRowDataProvider<D> rowDataProvider) {
        this.treeLayer = treeLayer;
        this.selectionProvider = selectionProvider;
        this.rowDataProvider = rowDataProvider;
    }

    public Class<TreeCollapseCommand> getCommandClass() {
        return TreeCollapseCommand.class;
    }

    @Override
    protected boolean doCommand(TreeCollapseCommand command) {
        int parentIndex = command.getParentIndex();
        boolean expanded = !treeLayer.getModel().isCollapsed(parentIndex);
        boolean hasChildren = treeLayer.getModel().hasChildren(parentIndex);
        // Both states are read before anything changes, so one command either collapses the node
        // or moves the selection, never both.
        if (!expanded || !hasChildren) {
            int index = findParentRow(parentIndex, parentIndex);
            D rowObject = rowDataProvider.getRowObject(index);
            selectionProvider.setSelection(new StructuredSelection(rowObject));
        } else {
            treeLayer.collapseTreeRow(parentIndex);
        }

        return true;
    }

    /**
     * Scans upward one row at a time, starting at the child itself. For a child at row 5 whose
     * parent is row 3, it checks rows 5, 4 and 3 and returns 3. Reaching row 0 returns 0 without
     * checking it, so a top-level row selects row 0.
     */
    private int findParentRow(int childIndex, int currentIndex) {
        if (currentIndex <= 0) {
            return 0;
        }
        if (!treeLayer.getModel().getChildIndexes(currentIndex).contains(childIndex)) {
            return findParentRow(childIndex, currentIndex - 1);
        } else {
            return currentIndex;
        }
    }
}
