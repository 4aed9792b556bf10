/*
 * Declares what a grid body offers over its NatTable layers: cell values by column and row index,
 * the viewport origin as a pair, its selection, data, hide/show and viewport layers, column index
 * lists, a transaction, and the expanded elements of type T.
 */
package com.vector.ctrl.grid.layers;

import com.vector.cfg.util.Pair;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;

public interface IBodyLayer<T> {
	Object getCellValue(int columnIndex, int rowIndex);

	int getNumberOfHiddenColumns();

	Pair<Integer, Integer> getViewOrigin();

	void setViewOrigin(Pair<Integer, Integer> newOrigin);

	SelectionLayer getSelectionLayer();

	ILayer getTopLayer();

	DataLayer getBodyDatalayer();

	ColumnHideShowLayer getColumnHideShowLayer();

	ViewportLayer getViewportLayer();

	ILayer getCoreTopLayer();

	List<Integer> getAllColumnIndexes();

	List<Integer> getColumnIndexes();

	Transaction transaction();

	List<T> getExpandedElements(List<T> list);

	void setExpandedElements(List<T> expandedElements);

	/**
	 * Returns a boxed Integer instead of int, so an implementation can answer null for an index
	 * that has no position.
	 */
	Integer getColumnPosition4Index(int columnIndex);

}
