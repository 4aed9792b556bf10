package com.vector.ctrl.grid.status;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.layers.IBodyLayer;

import org.eclipse.swt.widgets.Composite;

/**
 * This class is a default implementation of IStatusLine. It exhibits a single label on the screen,
 * providing information about the selection state and the active filter.
 *
 */
public class DefaultStatusLine<D> implements IStatusLine<D> {

	private Composite parent;

	private GridControlContext<D> context;

	private IBodyLayer<D> bodyLayer;

	private GridControlStatusLine<D> statusLine;

	@Override
	public void prepare(Composite parent, GridControlContext<D> context,
			IBodyLayer<D> bodyLayer) {
		// Only stores the arguments. create needs them.
		this.parent = parent;
		this.context = context;
		this.bodyLayer = bodyLayer;
	}

	@Override
	public void create() {
		statusLine = new GridControlStatusLine<D>(parent, context, bodyLayer);
		statusLine.create();
	}

	/**
	 * statusLine is set only in create, so update must follow it.
	 */
	@Override
	public void update() {
		statusLine.update();
	}


	/**
	 * Tolerates dispose without a prior create.
	 */
	@Override
	public void dispose() {
		if (statusLine != null) {
			statusLine.dispose();
		}
	}
}
