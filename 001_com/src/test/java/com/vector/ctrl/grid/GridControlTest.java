package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.GridControlBuilder.EGridControlBorderStyle;
import com.vector.ctrl.grid.schema.TableSchemaBuilder;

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

    /** G2: the builder options leave out the status line and the filter box and set the border. */
    @Test
    void g2BuilderOptions() {
        GridControl<Row> plain = createTable(new Row("a", 1));
        Composite plainContainer = (Composite) plain.getControl();
        assertTrue(plainContainer.getChildren().length > 1);
        assertEquals(1, ((GridLayout) plainContainer.getLayout()).marginWidth);

        GridControl<Row> bare = createGrid(new GridControlBuilder<Row>().table().schema(schema(new TableSchemaBuilder<>()))
                .hideStatusLine().hideFilterControl().setGridControlBorderStyle(EGridControlBorderStyle.NO_BORDERS),
                rows("b", 2));
        Composite bareContainer = (Composite) bare.getControl();
        assertEquals(List.of(natTable(bare)), List.of(bareContainer.getChildren()));
        assertEquals(0, ((GridLayout) bareContainer.getLayout()).marginWidth);
        assertEquals(0, ((GridLayout) bareContainer.getLayout()).marginHeight);
        assertEquals(List.of("b"), shownNames(bare));
    }
}
