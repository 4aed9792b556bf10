/*
 * Carries what the checkbox double-click handler needs: the grid context, the SWT parent for any
 * editor, the config registry and the cell under the mouse. As a context-free command it passes
 * down NatTable's layer stack without its cell being converted. The handler therefore works with
 * the cell exactly as it was looked up at the NatTable.
 */
package com.vector.ctrl.grid.behaviour;

import com.vector.ctrl.grid.context.GridControlContext;

import org.eclipse.nebula.widgets.nattable.command.AbstractContextFreeCommand;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.swt.widgets.Composite;

/**
 * double-click on checkbox should set/unset the checkbox that was hit by the double-click
 */
public class CheckboxDoubleClickCommand<D> extends AbstractContextFreeCommand {

    private final GridControlContext<D> context;
    private final Composite parent;
    private final IConfigRegistry configRegistry;
    private final ILayerCell cell;

    public CheckboxDoubleClickCommand(GridControlContext<D> context, Composite parent, IConfigRegistry configRegistry, ILayerCell cell) {
        this.context = context;
        this.parent = parent;
        this.configRegistry = configRegistry;
        this.cell = cell;
    }

    public GridControlContext<D> getContext() {
        return context;
    }

    public IConfigRegistry getConfigRegistry() {
        return configRegistry;
    }

    public Composite getParent() {
        return parent;
    }

    public ILayerCell getCell() {
        return cell;
    }
}
