/*
 * Tests the summary rows that SummaryHeaderAndFooterExtension puts above and below the body. Each
 * Summarizer maps a column to its cell text, where null shows as "null" via String.valueOf, and
 * its boolean argument makes the cells links whose Alt+click calls hyperlinkClicked. Row position
 * 1 is the head summary, the last position the foot summary, and the body starts at position 2.
 * Link clicks are recorded in the clicked list.
 */
package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.reorder.command.ColumnReorderCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.data.DataSource;
import com.vector.ctrl.grid.layers.summary.SummaryHeaderAndFooterExtension;
import com.vector.ctrl.grid.layers.summary.Summarizer;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.TableSchemaBuilder;

class GridSummaryRowTest extends GridTestSupport {

    /**
     * Filled only by the foot summarizer's hyperlinkClicked override. Each test runs on a new
     * instance, so the list starts empty.
     */
    private final List<IColumn<?>> clicked = new ArrayList<>();

    private GridControl<Row> createSummaryTable(boolean link, Row... rows) {
        Summarizer head = new Summarizer(c -> "top " + c.getLabel(), false);
        // Only the Value column gets a foot text. For the rows b2 and a1, total gives "sum 3" and
        // Name stays null.
        Summarizer foot = new Summarizer(c -> c.getLabel().equals("Value") ? "sum " + total(rows) : null, link) {
            @Override
            public void hyperlinkClicked(IColumn<?> column) {
                clicked.add(column);
            }
        };
        return createGrid(new GridControlBuilder<Row>().table(new SummaryHeaderAndFooterExtension(head, foot))
                .schema(schema(new TableSchemaBuilder<>())), new ArrayList<>(List.of(rows)));
    }

    private static int total(Row... rows) {
        int sum = 0;
        for (Row row : rows) {
            sum += row.value;
        }
        return sum;
    }

    /** G13: summary rows above and below the body show the summarizers' text; Alt+click on a linked one reaches it. */
    @Test
    void g13SummaryRows() {
        GridControl<Row> grid = createSummaryTable(true, new Row("b", 2), new Row("a", 1));
        NatTable table = natTable(grid);
        int foot = table.getRowCount() - 1;
        // The foot text is awaited, as it may appear only after the event loop runs.
        assertTrue(pumpUntil(() -> rowTexts(table, foot).equals(List.of("null", "sum 3"))), rowTexts(table, foot).toString());
        assertEquals(List.of("top Name", "top Value"), rowTexts(table, 1));
        assertEquals(List.of("a", "1"), rowTexts(table, 2));

        // Alt+click on column position 1 of the foot, which is Value.
        clickAndWait(table, 1, foot, SWT.ALT);
        assertEquals(List.of(valueColumn), clicked);
    }

    /** G13: a foot summary follows data changes and its row grows to the summary's lines. */
    @Test
    void g13SummaryFollowsDataAndLines() {
        // The source is built first so the summarizer can count its rows. This is why the grid is
        // built by hand below instead of with createGrid.
        DataSource<Row> source = new DataSource<>(rows("b", 2, "a", 1));
        // Two lines, "rows" and the count, so the foot row has to grow.
        Summarizer foot = new Summarizer(c -> c.getLabel().equals("Name")
                ? "rows" + System.lineSeparator() + source.getElements().size() : null, false);
        GridControl<Row> grid = new GridControlBuilder<Row>().table(new SummaryHeaderAndFooterExtension(
                new Summarizer(c -> null, false), foot)).schema(schema(new TableSchemaBuilder<>())).build();
        grid.setDataSource(source);
        grid.create(shell, toolkit);
        shell.open();
        NatTable table = natTable(grid);
        // The head summarizer returns null everywhere, so row 1 gives the height of one line.
        int singleLine = table.getRowHeightByPosition(1);
        assertTrue(pumpUntil(() -> table.getRowHeightByPosition(table.getRowCount() - 1) > singleLine + 5));

        source.add(new Row("c", 3));
        // After the add the count becomes 3, which shows the summary is computed again.
        assertTrue(pumpUntil(() -> ("rows" + System.lineSeparator() + "3")
                .equals(table.getDataValueByPosition(0, table.getRowCount() - 1))));
    }

    /** G13: without a link Alt+click reaches no summarizer; a right click on a summary row opens no menu. */
    @Test
    void g13PlainSummaryIgnoresClicks() {
        GridControl<Row> grid = createSummaryTable(false, new Row("b", 2), new Row("a", 1));
        grid.registerContextMenu(null);
        NatTable table = natTable(grid);
        int foot = table.getRowCount() - 1;
        // Without a link, Alt+click calls no summarizer.
        clickAndWait(table, 1, foot, SWT.ALT);
        assertEquals(List.of(), clicked);

        boolean[] shown = { false };
        // Records whether any Menu is shown during the rest of the test.
        display.addFilter(SWT.Show, e -> shown[0] |= e.widget instanceof Menu);
        Event event = new Event();
        // A right click 5 pixels into the Value cell of the foot row.
        event.button = 3;
        event.x = table.getStartXOfColumnPosition(1) + 5;
        event.y = table.getStartYOfRowPosition(foot) + 5;
        table.notifyListeners(SWT.MouseDown, event);
        table.notifyListeners(SWT.MouseUp, event);
        // The pump gives a menu time to open before the check.
        pump(300);
        assertFalse(shown[0]);
    }

    /** G13: with the columns reordered, each summary stays with its column, also for Alt+click. */
    @Test
    void g13SummaryFollowsReorderedColumns() {
        GridControl<Row> grid = createSummaryTable(true, new Row("b", 2), new Row("a", 1));
        NatTable table = natTable(grid);
        // Moves Value from position 1 to position 0.
        table.doCommand(new ColumnReorderCommand(table, 1, 0));
        int foot = table.getRowCount() - 1;
        // The foot texts swap with their columns: "sum 3" now comes first.
        assertTrue(pumpUntil(() -> rowTexts(table, foot).equals(List.of("sum 3", "null"))), rowTexts(table, foot).toString());
        assertEquals(List.of("top Value", "top Name"), rowTexts(table, 1));
        // Position 0 is now Value, so the click still reaches valueColumn.
        clickAndWait(table, 0, foot, SWT.ALT);
        assertEquals(List.of(valueColumn), clicked);
    }
}
