/*
 * Builds and refreshes a one-line SWT label that summarizes the selection, the sort, the active
 * filters and the hidden columns. create must run before update, because it creates the label and
 * registers the listeners. A selection change, a structural modification or a user-preference
 * modification each rebuild the whole text. Each part comes from its own method, which returns
 * null when there is nothing to report, so that part is left out of the joined text.
 */
package com.vector.ctrl.grid.status;

import com.google.common.base.Joiner;
import com.vector.ctrl.grid.context.EGridEvent;
import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.context.IGridListener;
import com.vector.ctrl.grid.layers.IBodyLayer;
import com.vector.ctrl.grid.schema.IColumn;

import java.text.ChoiceFormat;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;

public class GridControlStatusLine<D>  {

	private static final int MIN_HEIGHT = 25;

	private CLabel label;

	private final GridControlContext<D> context;

	private final Composite parent;

	private final IBodyLayer<D> bodyLayer;

	public GridControlStatusLine(Composite parent, GridControlContext<D> context,
			IBodyLayer<D> bodyLayer) {
		this.parent = parent;
		this.context = context;
		this.bodyLayer = bodyLayer;
	}

	public void create() {
		label = new CLabel(parent, SWT.NONE);
		label.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		GridDataFactory.fillDefaults().minSize(SWT.DEFAULT, MIN_HEIGHT).applyTo(label);
		// The anonymous listeners are never removed, and dispose does nothing.
		context.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateStatusLine();
			}
		});
		context.addListener(new IGridListener() {
			@Override
			public void onEvent(EGridEvent event) {
				GridControlStatusLine.this.update();
			}

			@Override
			public EnumSet<EGridEvent> getSubjects() {
				return EnumSet.of(EGridEvent.AFTER_STRUCTURAL_MODIFICATION, EGridEvent.USER_PREF_MODIFICATION);
			}
		});
	}

	private void updateStatusLine() {
		List<String> elements = Arrays.asList(
				selectionText(), sortText(), filterText(), hiddenColumnsText());

		// Listeners can still fire after the label has been disposed, and SWT throws when text is
		// set on a disposed widget.
		if (!label.isDisposed()) {
			// Parts are joined with ". " and line breaks are flattened, giving for example "2 of
			// 10 elements selected. Sorting by <Name>".
			label.setText(Joiner.on(". ").skipNulls().join(elements).replace("\n", " ").replace("\r", ""));
		}
	}

	private String hiddenColumnsText() {
		int numberOfHiddenColumns = bodyLayer.getNumberOfHiddenColumns();

		if (numberOfHiddenColumns <= 0) {
			return null;
		}

		MessageFormat messageFormat = new MessageFormat("{0,number,integer} {1} hidden");
		// ChoiceFormat limits 1 and 2 select "column" for a count of 1 and "columns" for 2 or
		// more, so 3 gives "3 columns hidden". Counts below 1 returned early.
		messageFormat.setFormatByArgumentIndex(1, new ChoiceFormat(new double[] {1, 2}, new String[] {"column", "columns"}));

		return messageFormat.format(new Object[] {Long.valueOf(numberOfHiddenColumns), Long.valueOf(numberOfHiddenColumns)});
	}

	public void dispose() {
	}

	public void update() {
		updateStatusLine();
	}

	private String filterText() {
		if (context.getFilteredColumn().isEmpty()) {
			return null;
		}

		final String columnNames = context.getFilteredColumn().stream()
				.map(IColumn::getLabel)
				.map(n -> String.format("<%s>",  n))
				.collect(Collectors.joining(" and "));

		// Full data-source size minus the filtered size; for example, 100 minus 40 appends "(60
		// elements hidden)", and a result of 0 adds no suffix.
		int numberOfHiddenElements = context.getDataSource().getElements().size() - context.getFilterList().size();

		StringBuilder result = new StringBuilder("Filtering by ").append(columnNames);

		if (numberOfHiddenElements > 0) {
			result.append(" (").append(numberOfHiddenElements).append(" elements hidden)");
		}

		return result.toString();
	}

	private String sortText() {
		if (context.getSortModel().getSortedColumnIndexes().isEmpty()) {
			return null;
		}

		// Only the first index the sort model's collection yields is reported, even when several
		// columns are sorted.
		Integer sortedColumnIndex = context.getSortModel().getSortedColumnIndexes().iterator().next();
		IColumn<?> columnAtIndex = context.columnAtIndex(sortedColumnIndex);
		String columnLabel = columnAtIndex.getLabel();

		return "Sorting by <" + columnLabel + ">";
	}

	private String selectionText() {
		int selectedRowCount = bodyLayer.getSelectionLayer().getSelectedRowCount();
		MessageFormat messageFormat = new MessageFormat("{0,number,integer} of {1,number,integer} {2} selected");
		// Limits 0, 1 and 2 map 0 to "elements", 1 to "element" and 2 or more to "elements". The
		// word follows the filtered count, not the selected count, as in "0 of 1 element
		// selected".
		messageFormat.setFormatByArgumentIndex(2, new ChoiceFormat(new double[] {0, 1, 2}, new String[] {"elements", "element", "elements"}));
		Long filterCount = Long.valueOf(context.getFilterList().size());

		return messageFormat.format(new Object[] {Long.valueOf(selectedRowCount), filterCount, filterCount});
	}

}
