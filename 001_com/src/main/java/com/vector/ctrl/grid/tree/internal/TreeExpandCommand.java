/*
 * Carries the row index of a node to expand through the layer stack as a context-free command,
 * which TreeExpandCommandHandler reads back.
 */
package com.vector.ctrl.grid.tree.internal;

import org.eclipse.nebula.widgets.nattable.command.AbstractContextFreeCommand;

public class TreeExpandCommand extends AbstractContextFreeCommand {

    private final int parentIndex;

    public TreeExpandCommand(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    protected TreeExpandCommand(TreeExpandCommand command) {
        this.parentIndex = command.parentIndex;
    }

    public int getParentIndex() {
        return this.parentIndex;
    }
}
