package com.vector.ctrl;

import java.util.Arrays;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Column comparator that really just toggles between ascending and descending
 * sorting.
 * <p>
 * This allows a table viewer to have column-by-column sort capability.
 * The first time a column is clicked, its elements are sorted ascendingly. A
 * second click on the same column reverses the sorting order. A third
 * consecutive click resets it back to ascending.
 * </p>
 * <p>
 * When another column is clicked, the new column is used for sorting.
 * </p>
 */
public class TogglingTableViewerComparator extends ViewerComparator {

	private final ITableLabelProvider labelProvider;
	private final int columnIndex;
	private final int direction;

	/**
	 * Creates a new comparator on the fly from the given parameters.
	 *
	 * @param labelProvider
	 *            label provider of the table viewer
	 * @param column
	 *            the column clicked, see {@link TableViewerColumn}
	 */
	public TogglingTableViewerComparator (ITableLabelProvider labelProvider, TableViewerColumn column) {
		this.labelProvider = labelProvider;
		final TableColumn columnToSortBy = column.getColumn();

		final Table parentTable = columnToSortBy.getParent();
		// Position of the clicked column among the table's columns, used as the index for
		// getColumnText.
		this.columnIndex = Arrays.asList(parentTable.getColumns()).indexOf(columnToSortBy);

		// Toggles only when this column is already the sort column. UP becomes DOWN, and anything
		// else (DOWN or NONE) becomes UP.
		if (parentTable.getSortColumn() == columnToSortBy) {
			// If sorting by this column, toggle direction
			this.direction = parentTable.getSortDirection() != SWT.UP ? SWT.UP : SWT.DOWN;
		} else {
			// When switching columns, sort new one ascendingly.
			direction = SWT.UP;
		}
		// The header's sort indicator is updated first, so the next click reads this direction
		// when deciding its toggle.
		parentTable.setSortColumn(columnToSortBy);
		parentTable.setSortDirection(direction);

		// Register this comparator with the column's viewer. This destroys any previous comparator if present.
		column.getViewer().setComparator(this);
	}

	@Override
	public int compare (Viewer viewer, Object e1, Object e2) {
		// Descending order swaps the arguments instead of negating the result. This keeps the null
		// ordering mirrored as well.
		return direction == SWT.UP //
				? compareText(labelProvider.getColumnText(e1, columnIndex), labelProvider.getColumnText(e2, columnIndex)) //
				: compareText(labelProvider.getColumnText(e2, columnIndex), labelProvider.getColumnText(e1, columnIndex));
	}

	private static int compareText (String text1, String text2) {
		// Null labels sort before any text, and two nulls compare equal.
		if (text1 == null) {
			return text2 == null ? 0 : -1;
		} else {
			// String.compareTo is case-sensitive, so "Z" sorts before "a".
			return text2 == null ? 1 : text1.compareTo(text2);
		}
	}

}
