/*
 * Checks header-click sorting: clickHeader sends a left-button press and release to a header cell,
 * then the tests read row order from the grid's transformed list and the sort state from the
 * header cell's config labels (SORT_UP, SORT_DOWN, SORT_SEQ_n). A plain click cycles a column
 * descending, unsorted, ascending; Alt adds a further key.
 */
package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.schema.TableSchemaBuilder;

class GridHeaderSortTest extends GridTestSupport {

    /**
     * Static and given the test instance so other tests can reuse it; the release adds BUTTON1 to
     * the state mask, and the 600 ms pump lets the click be handled before the caller reads the
     * order.
     */
    static void clickHeader(GridTestSupport test, NatTable natTable, int column, int stateMask) {
        Rectangle bounds = natTable.getCellByPosition(column, 0).getBounds();
        Event event = new Event();
        event.button = 1;
        event.count = 1;
        event.x = bounds.x + 8;
        event.y = bounds.y + bounds.height / 2;
        event.stateMask = stateMask;
        natTable.notifyListeners(SWT.MouseDown, event);
        event.stateMask = stateMask | SWT.BUTTON1;
        natTable.notifyListeners(SWT.MouseUp, event);
        test.pump(600);
    }

    private static List<Integer> shownValues(GridControl<Row> grid) {
        List<Integer> values = new ArrayList<>();
        // The transformed list holds the rows after sorting and filtering, in shown order.
        for (Row row : grid.getTransformedDataSourceList()) {
            values.add(row.value);
        }
        return values;
    }

    private static LabelStack headerLabels(NatTable natTable, int column) {
        return natTable.getCellByPosition(column, 0).getConfigLabels();
    }

    /** G20: clicking a header sorts descending, then unsorted, then ascending, with the sort icon following. */
    @Test
    void g20HeaderClickSortCycle() {
        GridControl<Row> grid = createTable(new Row("b", 2), new Row("a", 3), new Row("c", 1));
        NatTable natTable = natTable(grid);
        // A new table already sorts Name ascending.
        assertEquals(List.of("a", "b", "c"), shownNames(grid));
        assertTrue(headerLabels(natTable, 0).hasLabel("SORT_UP"));

        clickHeader(this, natTable, 0, SWT.NONE);
        assertEquals(List.of("c", "b", "a"), shownNames(grid));
        assertTrue(headerLabels(natTable, 0).hasLabel("SORT_DOWN"));

        clickHeader(this, natTable, 0, SWT.NONE);
        // Unsorted means insertion order b, a, c.
        assertEquals(List.of("b", "a", "c"), shownNames(grid));
        LabelStack labels = headerLabels(natTable, 0);
        assertTrue(!labels.hasLabel("SORT_UP") && !labels.hasLabel("SORT_DOWN"), labels.toString());

        clickHeader(this, natTable, 0, SWT.NONE);
        assertEquals(List.of("a", "b", "c"), shownNames(grid));
    }

    /** G20: Alt+click adds a second sort key; a plain click on another column replaces the sort. */
    @Test
    void g20AltClickAddsSortKey() {
        GridControl<Row> grid = createTable(new Row("a", 2), new Row("b", 1), new Row("a", 1));
        NatTable natTable = natTable(grid);
        // Alt-click on Value keeps Name as first key and adds Value ascending: rows a/2, b/1, a/1
        // become a/1, a/2, b/1.
        clickHeader(this, natTable, 1, SWT.ALT);
        assertEquals(List.of("a", "a", "b"), shownNames(grid));
        assertEquals(List.of(1, 2, 1), shownValues(grid));
        assertTrue(headerLabels(natTable, 0).hasLabel("SORT_SEQ_0"));
        assertTrue(headerLabels(natTable, 1).hasLabel("SORT_SEQ_1"));

        // Value was ascending, so a plain click turns it descending and drops the Name key, giving
        // values 2, 1, 1.
        clickHeader(this, natTable, 1, SWT.NONE);
        assertEquals(List.of(2, 1, 1), shownValues(grid));
        assertTrue(!headerLabels(natTable, 0).hasLabel("SORT_UP"));
    }

    /** G20: a column without sort and filter ignores header clicks. */
    @Test
    void g20DisabledColumnIgnoresClick() {
        TableSchemaBuilder<Row> builder = new TableSchemaBuilder<>();
        GridControl<Row> grid = createGrid(new GridControlBuilder<Row>().table().schema(schema(builder)),
                new ArrayList<>(rows("b", 1, "a", 2)));
        // Disabled after the grid exists; the Name order a, b must stay.
        valueColumn.disableSortAndFilter();
        NatTable natTable = natTable(grid);
        clickHeader(this, natTable, 1, SWT.NONE);
        assertEquals(List.of("a", "b"), shownNames(grid));
    }

    /** G20: header sorting compares numbers in labels by value and ignores the case of letters. */
    @Test
    void g20SortIsNaturalAndIgnoresCase() {
        // a2 comes before a10 since 2 < 10, and A sorts among the a's.
        GridControl<Row> grid = createTable(new Row("b", 10), new Row("a10", 9), new Row("A", 100), new Row("a2", 0));
        assertEquals(List.of("A", "a2", "a10", "b"), shownNames(grid));
        // Value was unsorted, so the first click sorts ascending; by value 9 < 10 < 100, not by
        // string.
        clickHeader(this, natTable(grid), 1, SWT.NONE);
        assertEquals(List.of(0, 9, 10, 100), shownValues(grid));
    }
}
