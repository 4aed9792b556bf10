/*
 * Declares a column header that is itself a NatTable ILayer and also exposes its header layer, the
 * data layer behind the headers, and the column group header layer.
 */
package com.vector.ctrl.grid.layers;

import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;

public interface IColumnHeaderStack<T> extends ILayer {

	public ColumnHeaderLayer getColumnHeaderLayer();

	public DataLayer getColumnHeaderDataLayer();

	public ColumnGroupHeaderLayer getColumnGroupHeaderLayer();
	
	
}
