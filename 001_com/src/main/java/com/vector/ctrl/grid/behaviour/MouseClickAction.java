/*
 * Edits on click as MouseEditAction does, but reports itself to NatTable as non-exclusive.
 */
package com.vector.ctrl.grid.behaviour;

import org.eclipse.nebula.widgets.nattable.edit.action.MouseEditAction;

public class MouseClickAction extends MouseEditAction {

    @Override
    public boolean isExclusive() {
        return false;
    }
}
