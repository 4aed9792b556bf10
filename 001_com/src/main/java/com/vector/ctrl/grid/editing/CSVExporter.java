/*
 * Copies grid rows to the system clipboard as tab-separated text. Each public method turns row
 * objects into row indexes through the context's data provider, picks a list of column indexes
 * (all, visible or a single one), and hands both to exportRows. exportRows builds a header line of
 * column labels, an optional head summary line, one line per row and an optional foot summary
 * line, then writes the joined text to a new Clipboard. The same isExportable filter runs for
 * every line, so all lines keep the same column count.
 */
package com.vector.ctrl.grid.editing;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.layers.IBodyLayer;
import com.vector.ctrl.grid.schema.IColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.summaryrow.ISummaryProvider;
import org.eclipse.nebula.widgets.nattable.summaryrow.SummaryRowConfigAttributes;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * CSVExporter is used to provide the functionality to copy rows as tab separated text to the clipboard.
 * 
 */
public class CSVExporter<D> {

   /** Column separator */
   private static final String COLUMN_SEPARATOR = "\t";
   /** Line separator */
   private static final String LINE_SEPARATOR = System.lineSeparator();

   private final GridControlContext<D> context;
   private final IBodyLayer<D> bodyLayer;
   private final Shell shell;

   public CSVExporter(GridControlContext<D> context, IBodyLayer<D> bodyLayer, Shell shell) {
      this.context = context;
      this.bodyLayer = bodyLayer;
      this.shell = shell;
   }

   /** Exports the given values with all columns, including the hidden columns, to the clipboard. */
   public void exportAllColumns(List<D> values) {
      exportRows(rowIndexes(values), bodyLayer.getAllColumnIndexes());
   }

   /** Exports the given values with only the visible columns to the clipboard. */
   public void exportAllVisibleColumns(List<D> values) {
      exportRows(rowIndexes(values), bodyLayer.getColumnIndexes());
   }

   /** Exports the values of the given column to the clipboard. */
   public void exportColumn(IColumn<D> column, List<D> values) {
      exportRows(rowIndexes(values), Collections.singletonList(column.getIndex()));
   }

   /**
    * The context's data provider must be an IRowDataProvider, or the cast throws. Row order and
    * duplicates in values are kept, so the same object listed twice is exported twice.
    */
   private List<Integer> rowIndexes(List<D> values) {
      List <Integer> result = new ArrayList<>(values.size());
      for (D value : values) {
         result.add(((IRowDataProvider<D>) context.getDataProvider()).indexOfRowObject(value));
      }

      return result;
   }

   /**
    * Every part ends with a line separator, and an empty rows list still adds one, because joining
    * with a suffix emits prefix plus suffix on an empty stream. Example with columns Name and
    * Value and two rows: "Name\tValue" NL, then "a\t1" NL "b\t2" NL, with summary lines around the
    * body when providers are configured.
    */
   private void exportRows(List<Integer> rows, List<Integer> visibleColumns) {
      String headline = visibleColumns.stream()
            .filter(this::isExportable)
            .map((y) -> context.getColumnLabelInGroupContext(context.columnAtIndex(y)))
            .collect(Collectors.joining(COLUMN_SEPARATOR))
            + LINE_SEPARATOR;

      // The summary provider is looked up in NORMAL mode under the label "HEAD_SUMMARY"; if it is
      // not registered, summaryLine returns "" and no head summary line is written.
      ISummaryProvider headSummaryProvider =
            (ISummaryProvider) context.getConfigRegistry().getConfigAttribute(
                  SummaryRowConfigAttributes.SUMMARY_PROVIDER, DisplayMode.NORMAL, "HEAD_SUMMARY");
      String headSummary = summaryLine(headSummaryProvider, visibleColumns);

      String body = rows.stream()
            .map((y) -> rowText(y, visibleColumns))
            .collect(Collectors.joining(LINE_SEPARATOR, "", LINE_SEPARATOR));

      ISummaryProvider summaryProvider = (ISummaryProvider) context.getConfigRegistry().getConfigAttribute(
            SummaryRowConfigAttributes.SUMMARY_PROVIDER, DisplayMode.NORMAL, "FOOT_SUMMARY");
      String footSummary = summaryLine(summaryProvider, visibleColumns);
      copyToClipboard(headline + headSummary + body + footSummary);
   }

   /**
    * Each exportable column index is passed to summarize. A null summary becomes an empty cell and
    * platform line separators become spaces, so one summary stays on one line.
    */
   private String summaryLine(ISummaryProvider summaryProvider, List<Integer> visibleColumns) {
      if (summaryProvider == null) {
         return "";
      }
      return visibleColumns.stream()
            .filter(this::isExportable)
            .map((y) -> summaryProvider.summarize(y))
            .map((obj) -> obj == null ? "" : obj.toString().replace(LINE_SEPARATOR, " "))
            .collect(Collectors.joining(COLUMN_SEPARATOR)) + LINE_SEPARATOR;
   }

   /**
    * Null labels become empty cells, and line breaks and tabs in a label become spaces, so the row
    * keeps the header's column count.
    */
   private String rowText(int row, List<Integer> visibleColumns) {
      // The platform separator is replaced before lone "\r" and "\n" so that on Windows "\r\n"
      // becomes one space, not two. Example: "a\r\nb\tc" becomes "a b c".
      return visibleColumns.stream()
            .filter(this::isExportable)
            .map((y) -> cellText(row, y))
            .map((text) -> Objects.toString(text, ""))
            .map((text) -> text.replace(LINE_SEPARATOR, " ").replace("\r", " ").replace("\n", " ").replace(COLUMN_SEPARATOR, " "))
            .collect(Collectors.joining(COLUMN_SEPARATOR));
   }

   /**
    * The raw value comes from the body layer by row and column index. The table schema's label
    * provider for that column turns it into display text, so the export shows the same text as the
    * grid.
    */
   private String cellText(int row, int column) {
      Object value = bodyLayer.getCellValue(row, column);
      IColumn c = context.columnAtIndex(column);
      return context.getTableSchema().getSchema().getLabelProvider(c).getLabel(value);
   }

   /**
    * Column indexes that the context cannot resolve to a column are skipped as well.
    */
   private boolean isExportable(int column) {
      IColumn<D> c = context.columnAtIndex(column);
      if (c == null) {
         return false;
      }
      // Only columns with a non-empty label are exported.
      return c.getLabel() != null && !c.getLabel().isEmpty();
   }

   /**
    * Clipboard holds native resources, so it is disposed in finally even when setContents throws.
    */
   private void copyToClipboard(String content) {
      Display display = shell.getDisplay();
      if (display == null || content == null || content.isEmpty()) {
         return;
      }
      Clipboard clipboard = null;
      try {
         clipboard = new Clipboard(display);
         clipboard.setContents(new String[]{ content }, new Transfer[]{ TextTransfer.getInstance() });
      } finally {
         if (clipboard != null) {
            clipboard.dispose();
         }
      }
   }
}
