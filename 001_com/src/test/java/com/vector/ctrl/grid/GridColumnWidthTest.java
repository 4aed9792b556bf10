/*
 * Checks column widths set through the grid: limits with autosize, a per-column maximum, initial
 * sizes, an explicit size, and percentage sizing across shell resizes. width looks a column up by
 * its header text in the table field, which each test assigns.
 */
package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.InvalidParameterException;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.junit.jupiter.api.Test;

class GridColumnWidthTest extends GridTestSupport {

    private NatTable table;

    private int width(String header) {
        return table.getColumnWidthByPosition(headerColumn(table, header));
    }

    /** G8: auto size within the limits, initial sizes, one column's size. */
    @Test
    void g8ColumnWidths() {
        GridControl<Row> grid = createTable(new Row("a rather long name for one column", 1));
        table = natTable(grid);
        // With limits 30 to 60, the long name is autosized to the upper limit 60, and after the
        // setMaxColumnWidth call Value ends at 40.
        grid.setColumnWidthLimit(30, 60);
        grid.setMaxColumnWidth(null, 40);
        grid.autosizeColumns();
        pump(50);
        assertEquals(60, width("Name"));
        assertEquals(40, width("Value"));

        grid.setInitialColumnSizes(80, 120);
        assertEquals(80, width("Name"));
        assertEquals(120, width("Value"));
        grid.setColumnSize(valueColumn, 90);
        assertEquals(90, width("Value"));
    }

    /** G8 rule: sizes set once stop initial sizes and auto sizing; a wrong count of sizes is refused. */
    @Test
    void customizedWidthsWin() {
        GridControl<Row> grid = createTable(new Row("a", 1));
        table = natTable(grid);
        // Two columns but one size is refused with InvalidParameterException.
        assertThrows(InvalidParameterException.class, () -> grid.setInitialColumnSizes(80));
        // An explicit size outlasts later initial sizes, autosize and a resize of the shell: Name
        // stays at 150.
        grid.setColumnSize(nameColumn, 150);
        grid.setInitialColumnSizes(80, 120);
        grid.autosizeColumns();
        shell.setSize(700, 400);
        pump(300);
        assertEquals(150, width("Name"));
    }

    /** G8: percentage sizing shares the width by the given percentages, and can be switched off. */
    @Test
    void g8PercentageSizing() {
        GridControl<Row> grid = createTable(new Row("a", 1));
        table = natTable(grid);
        grid.setColumnPercentageSizing(true, 25, 75);
        pump(50);
        shell.setSize(610, 400);
        pump(100);
        int name = width("Name");
        int value = width("Value");
        // A 25/75 split makes Value about three times Name; 3 px allows for rounding, and Name
        // above 50 rules out a near-empty layout.
        assertTrue(name > 50 && Math.abs(3 * name - value) <= 3, name + " / " + value);

        // With percentages off, the explicit 70 survives the widening of the shell to 800.
        grid.setColumnPercentageSizing(false);
        pump(50);
        grid.setColumnSize(nameColumn, 70);
        shell.setSize(800, 400);
        pump(100);
        assertEquals(70, width("Name"));
    }
}
