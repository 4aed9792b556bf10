/*
 * Copies chosen rows and columns of a grid to the system clipboard as tab-separated text. The
 * public methods map row objects to data-provider indexes and pick a column set. export then
 * builds a header of group-context labels, an optional head summary line, one line per row and an
 * optional foot summary line. Every line passes its columns through isValidColumn, so all lines
 * have the same fields in the same order.
 */
package com.vector.ctrl.grid;

import static java.util.stream.Collectors.joining;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.layers.IBodyLayer;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.ILabelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.summaryrow.ISummaryProvider;
import org.eclipse.nebula.widgets.nattable.summaryrow.SummaryRowConfigAttributes;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CSVExporter<D> {

	/**
	 * Fields are tab-separated, so rowToCSV turns tabs inside cell text into spaces.
	 */
	private static final String CSV_DELIMITER = "\t";
	private static final String CSV_LINE_DELIMITER = System.lineSeparator();

	private final GridControlContext<D> context;
	private final IBodyLayer bodyLayer;
	private final Shell shell;

	public CSVExporter(GridControlContext<D> context, IBodyLayer bodyLayer, Shell shell) {
		this.context = context;
		this.bodyLayer = bodyLayer;
		this.shell = shell;
	}

	public void exportAllColumns(List<D> rows) {
		export(collectRowIndexes(rows), bodyLayer.getAllColumnIndexes());
	}

	public void exportAllVisibleColumns(List<D> rows) {
		export(collectRowIndexes(rows), bodyLayer.getColumnIndexes());
	}

	public void exportColumn(IColumn<D> col, List<D> rows) {
		export(collectRowIndexes(rows), Collections.singletonList(col.getIndex()));
	}

	private List<Integer> collectRowIndexes(List<D> rows) {
		List<Integer> rowIndexes = new ArrayList<>(rows.size());
		for(D row : rows) {
			int i = context.getDataProvider().indexOfRowObject(row);
			rowIndexes.add(i);
		}
		return rowIndexes;
	}

	/**
	 * Even with no rows the joiner emits its line-separator suffix. So with no rows and no summary
	 * providers the text is the header plus one empty line. With columns A and B and two rows the
	 * text is "A\tB", "a1\tb1" and "a2\tb2", each ending in a line separator.
	 */
	private void export(List<Integer> rowIndexes, List<Integer> colIndexes) {
		String header = colIndexes.stream().filter(this::isValidColumn).map(i -> context.getColumnLabelInGroupContext(context.columnAtIndex(i))).collect(joining(CSV_DELIMITER)) + CSV_LINE_DELIMITER;
		// A null provider for the "HEAD_SUMMARY" label means no head summary line is written.
		ISummaryProvider headerSummaryProvider = (ISummaryProvider) context.getConfigRegistry().getConfigAttribute(SummaryRowConfigAttributes.SUMMARY_PROVIDER, DisplayMode.NORMAL, new String[]{"HEAD_SUMMARY"});
		String headerSummary = determineSummary(headerSummaryProvider, colIndexes);
		String csv = rowIndexes.stream().map(i -> rowToCSV(i, colIndexes)).collect(joining(CSV_LINE_DELIMITER, "", CSV_LINE_DELIMITER));
		ISummaryProvider footerSummaryProvider = (ISummaryProvider) context.getConfigRegistry().getConfigAttribute(SummaryRowConfigAttributes.SUMMARY_PROVIDER, DisplayMode.NORMAL, new String[]{"FOOT_SUMMARY"});
		String footerSummary = determineSummary(footerSummaryProvider, colIndexes);
		copy(header + headerSummary + csv + footerSummary);
	}

	private String determineSummary(ISummaryProvider summaryProvider, List<Integer> colIndexes) {
		if(summaryProvider == null) {
			return "";
		}
		// line breaks inside a summary value would split the CSV row, so they are flattened
		return colIndexes.stream().filter(this::isValidColumn).map(columnIndex -> summaryProvider.summarize(columnIndex)).map(summaryObject -> summaryObject == null ? "" :
			summaryObject.toString().replace(CSV_LINE_DELIMITER, " ").replace("\n", "")).collect(joining(CSV_DELIMITER)) + CSV_LINE_DELIMITER;

	}

	/**
	 * Produces one line without a trailing separator. Null labels become empty fields. The
	 * platform separator is replaced before lone \r and \n, so "\r\n" becomes one space, not two.
	 */
	private String rowToCSV(int rowIndex, List<Integer> colIndexes) {
		return colIndexes.stream()
				.filter(this::isValidColumn)
				.map(colIndex -> getLabel(rowIndex, colIndex))
				.map(o -> Objects.toString(o, ""))
				.map(s -> s.replace(CSV_LINE_DELIMITER, " ").replace("\r", " ").replace("\n", " ").replace(CSV_DELIMITER, " "))
				.collect(joining(CSV_DELIMITER));
	}

	/**
	 * Takes the raw value from the body layer and turns it into text with the label provider the
	 * table schema gives for that column.
	 */
	private String getLabel(int rowIndex, int colIncdex) {
		Object cellValue = bodyLayer.getCellValue(rowIndex, colIncdex);
		IColumn<D> columnAtIndex = context.columnAtIndex(colIncdex);
		ILabelProvider<D> labelProvider = context.getTableSchema().getSchema().getLabelProvider(columnAtIndex);
		String label = labelProvider.getLabel(cellValue);
		return label;
	}

	/**
	 * Checks the column's own label, while the header prints its group-context label. A null or
	 * empty label drops the column from every line.
	 */
	private boolean isValidColumn(int colIndex) {
		IColumn<D> col = context.columnAtIndex(colIndex);
		if(col == null)
			return false;
		if(col.getLabel() == null || col.getLabel().isEmpty())
			return false;
		return true;
	}

	/**
	 * Nothing is copied for null or empty content or for a shell without a display. The finally
	 * block disposes the clipboard even if setContents throws.
	 */
	private void copy(String content) {
		Display display = shell.getDisplay();
		if(display == null || content == null || content.isEmpty())
			return;
		Clipboard cb = null;
		try {
			cb= new Clipboard(display);
			cb.setContents(new String[]{content}, new Transfer[]{TextTransfer.getInstance()});
		}
		finally {
			if (cb != null) {
				cb.dispose();
			}
		}
	}

}
