/*
 * Carries the grid context and the double-clicked cell to DoubleClickCommandHandler. As a
 * context-free command it travels down the layer stack unchanged.
 */
package com.vector.ctrl.grid.behaviour;

import com.vector.ctrl.grid.context.GridControlContext;

import org.eclipse.nebula.widgets.nattable.command.AbstractContextFreeCommand;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;

public class DoubleClickCommand<D> extends AbstractContextFreeCommand {

	private final GridControlContext<D> context;
	private final ILayerCell cell;

	public DoubleClickCommand(GridControlContext<D> context, ILayerCell cell) {
		this.context = context;
		this.cell = cell;
	}

    /**
     * Copies references only, so the copy shares the same context and cell.
     */
    protected DoubleClickCommand(DoubleClickCommand<D> other) {
        this.context = other.context;
        this.cell = other.cell;
    }

	public GridControlContext<D> getContext() {
		return context;
	}

	public ILayerCell getCell() {
		return cell;
	}

}
