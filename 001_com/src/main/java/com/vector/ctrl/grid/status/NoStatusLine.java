package com.vector.ctrl.grid.status;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.layers.IBodyLayer;

import org.eclipse.swt.widgets.Composite;

/**
 * A no-operation implementation of the status line. Use this if you don't want any information
 * to be displayed next to the grid
 *
 */
public class NoStatusLine<D> implements IStatusLine<D> {

	/**
	 * Every method ignores its arguments, so any call order, including update before create, is
	 * accepted.
	 */
	public void prepare(Composite parent, GridControlContext<D> context, IBodyLayer<D> bodyLayer) {
		// No-op
	}

	public void create() {
		// No-op
	}

	public void update() {
		// No-op
	}

	public void dispose() {
		// No-op
	}

}
