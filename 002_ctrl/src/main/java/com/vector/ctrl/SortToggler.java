package com.vector.ctrl;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Generic column sort toggler.
 * <p>
 * Install this class on any {@link TableViewerColumn} to present the switch
 * between modes of sorting by this column.
 * </p>
 * <p>
 * The sort order is toggled between ascending and descending if the column is
 * currently being used for sorting. Otherwise it is only set to be the new
 * sorting column.
 * </p>
 */
public class SortToggler extends SelectionAdapter {

	private final TableViewerColumn column;

	/**
	 * Install this class on a column to present by-column sorting.
	 *
	 * @param column
	 *            column to toggle sorting for
	 */
	public SortToggler (TableViewerColumn column) {
		this.column = column;
		// Registers itself on the column header, so every header click reaches widgetSelected.
		column.getColumn().addSelectionListener(this);
	}

	@Override
	public void widgetSelected (SelectionEvent e) {
		// Perform the toggling of the sorting order.
		column.getViewer().setComparator(new TogglingTableViewerComparator((ITableLabelProvider) column.getViewer().getLabelProvider(), column));
	}

}
