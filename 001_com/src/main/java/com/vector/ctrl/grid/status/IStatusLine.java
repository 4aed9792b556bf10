/*
 * Status-line contract: prepare passes in the parent, grid context and body layer, which create
 * can then use.
 */
package com.vector.ctrl.grid.status;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.layers.IBodyLayer;

import org.eclipse.swt.widgets.Composite;

public interface IStatusLine<D> {

	void prepare(Composite parent, GridControlContext<D> context, IBodyLayer<D> bodyLayer);

	void create();

	void update();

	void dispose();
}
