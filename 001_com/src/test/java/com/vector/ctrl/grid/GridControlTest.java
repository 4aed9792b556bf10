package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.junit.jupiter.api.Test;

class GridControlTest extends GridTestSupport {

    /** G2: build, show and dispose a flat grid. */
    @Test
    void g2BuildShowDispose() {
        GridControl<Row> grid = createTable(new Row("b", 2), new Row("a", 1));
        NatTable natTable = natTable(grid);
        assertTrue(grid.isCreated());
        // the schema sorts by the first column initially
        assertEquals(List.of("a", "b"), shownNames(grid));
        // header row + 2 rows (+ filter row where shown)
        assertTrue(natTable.getRowCount() >= 3, "rows: " + natTable.getRowCount());
        grid.dispose();
        assertTrue(grid.isDisposed());
    }
}
