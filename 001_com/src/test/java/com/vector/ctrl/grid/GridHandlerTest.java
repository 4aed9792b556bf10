/*
 * Checks that clicks on grid cells reach the column providers' handlers: hyperlink clicks,
 * Alt-clicks on underlined cells and double clicks. Each Handled provider writes what it receives
 * into calls, so the assertions show which handler ran with which row and value. A double click
 * that the handler reports as unhandled falls back to editing. This works because every provider
 * is changeable and offers a text editor.
 */
package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.editing.CellEditors;
import com.vector.ctrl.grid.schema.DataSchemaBuilder;
import com.vector.ctrl.grid.schema.TableSchemaBuilder;

class GridHandlerTest extends GridTestSupport {

    final List<String> calls = new ArrayList<>();

    /** A column provider that records what reaches its handlers. */
    class Handled extends Prop {
        /**
         * Used as the prefix of every recorded call.
         */
        final String column;
        boolean hyperlink;
        boolean underlined;
        /**
         * Returned from handleDoubleClick; false leaves the double click to the grid, which then
         * opens the editor.
         */
        boolean doubleClickHandled;

        Handled(String column, Function<Row, Object> getter) {
            super(getter);
            this.column = column;
        }

        @Override
        public boolean isHyperlink(Object value) {
            return hyperlink;
        }

        @Override
        public boolean isUnderlined(Object value) {
            return underlined;
        }

        @Override
        public void handle(Row row, Object value) {
            // Records the column, the row name and the value, for example "Value handle a 1".
            calls.add(column + " handle " + row.name + " " + value);
        }

        @Override
        public boolean handleDoubleClick(Row row, Object value) {
            calls.add(column + " double " + row.name + " " + value);
            return doubleClickHandled;
        }

        @Override
        public boolean isChangeable(Row row, Object value) {
            return true;
        }

        @Override
        public ICellEditor getCellEditor(Row row, Object value) {
            return CellEditors.createText();
        }
    }

    private GridControl<Row> grid(Handled name, Handled value, Row... rows) {
        TableSchemaBuilder<Row> tableBuilder = new TableSchemaBuilder<>();
        // Replaces the base class's nameColumn and valueColumn with the columns of this schema.
        nameColumn = tableBuilder.addColumn("Name");
        valueColumn = tableBuilder.addColumn("Value");
        DataSchemaBuilder<Row> dataBuilder = new DataSchemaBuilder<>();
        dataBuilder.associateProviderSet(nameColumn, name);
        dataBuilder.associateProviderSet(valueColumn, value);
        return createGrid(new GridControlBuilder<Row>().table().schema(tableBuilder.build(dataBuilder.build())),
                new ArrayList<>(Arrays.asList(rows)));
    }

    private static void doubleClickCell(NatTable table, int column, int bodyRow) {
        Rectangle b = cellBounds(table, column, bodyRow);
        // Double-clicks the middle of the cell's bounds.
        doubleClick(table, b.x + b.width / 2, b.y + b.height / 2);
    }

    /** G28: double-click, hyperlink click and Alt+click on underlined cells reach the column's handlers. */
    @Test
    void g28DoubleClickHyperlinkAndUnderlinedCells() {
        Handled name = new Handled("Name", r -> r.name);
        name.hyperlink = true;
        name.doubleClickHandled = true;
        Handled value = new Handled("Value", r -> r.value);
        value.underlined = true;
        value.doubleClickHandled = true;
        GridControl<Row> grid = grid(name, value, new Row("a", 1), new Row("b", 2));
        NatTable table = natTable(grid);

        // A plain click on the hyperlink Name cell of row b calls handle and still selects b.
        clickCell(table, 0, 1, SWT.NONE);
        pump(600);
        assertEquals(List.of("Name handle b b"), calls);
        assertEquals(List.of("b"), selectedNames(grid));

        calls.clear();
        // An Alt-click on the underlined Value cell of row a calls handle with its value 1.
        clickCell(table, 1, 0, SWT.ALT);
        pump(600);
        assertEquals(List.of("Value handle a 1"), calls);

        calls.clear();
        // The double click on the Value cell of row b is handled, so only the double-click handler
        // is recorded.
        doubleClickCell(table, 1, 1);
        pump(600);
        assertEquals(List.of("Value double b 2"), calls);
    }

    /** G28: a plain click on an underlined cell calls no handler; an unhandled double-click edits the cell. */
    @Test
    void clicksWithoutHandlingAndDoubleClickFallingBackToEdit() {
        Handled name = new Handled("Name", r -> r.name);
        Handled value = new Handled("Value", r -> r.value);
        value.underlined = true;
        GridControl<Row> grid = grid(name, value, new Row("a", 1));
        NatTable table = natTable(grid);

        // A plain click on the underlined Value cell calls no handler.
        clickCell(table, 1, 0, SWT.NONE);
        pump(600);
        assertEquals(List.of(), calls);

        // The Name double-click handler returns false, so after the call is recorded the grid
        // opens the cell editor.
        doubleClickCell(table, 0, 0);
        pump(600);
        assertEquals(List.of("Name double a a"), calls);
        assertNotNull(table.getActiveCellEditor());
    }
}
