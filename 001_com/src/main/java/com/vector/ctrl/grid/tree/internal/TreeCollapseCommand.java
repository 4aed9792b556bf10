/*
 * Carries the row index of a node to collapse through the layer stack as a context-free command,
 * which TreeCollapseCommandHandler reads back.
 */
package com.vector.ctrl.grid.tree.internal;

import org.eclipse.nebula.widgets.nattable.command.AbstractContextFreeCommand;

public class TreeCollapseCommand extends AbstractContextFreeCommand {

    private final int parentIndex;

    public TreeCollapseCommand(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    protected TreeCollapseCommand(TreeCollapseCommand command) {
        this.parentIndex = command.parentIndex;
    }

    public int getParentIndex() {
        return this.parentIndex;
    }

}
