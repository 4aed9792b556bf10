/*
 * Exercises column resizing, fitting columns to content, row height for wrapped text, column
 * reordering and freezing by sending synthetic SWT mouse and key events straight to the NatTable,
 * then reading widths, heights and header texts back. Each test first stores its grid in the grid
 * field, which the helpers natTable, header and shownColumns read. Events are dispatched
 * synchronously, but the results are read only after pumping the event loop. Header bounds are
 * read again after each gesture, because resizing or reordering moves them.
 */
package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.freeze.CompositeFreezeLayer;
import org.eclipse.nebula.widgets.nattable.reorder.command.ColumnReorderCommand;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.schema.DataSchemaBuilder;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.TableSchemaBuilder;

class GridResizeReorderTest extends GridTestSupport {

    /**
     * Every helper below reads this field, so each test assigns it before using any of them.
     */
    private GridControl<Row> grid;

    private NatTable natTable() {
        return natTable(grid);
    }

    /**
     * Row position 0 is the column header row here, as shownColumns reads the header texts from
     * it.
     */
    private Rectangle header(int column) {
        return natTable().getCellByPosition(column, 0).getBounds();
    }

    /**
     * Moves carry button 0 and everything else button 1. During a drag the caller passes
     * SWT.BUTTON1 in stateMask so the listeners see the button held.
     */
    private void mouse(int type, int x, int y, int stateMask) {
        Event event = new Event();
        event.type = type;
        event.button = type == SWT.MouseMove ? 0 : 1;
        event.count = 1;
        event.x = x;
        event.y = y;
        event.stateMask = stateMask;
        natTable().notifyListeners(type, event);
    }

    /**
     * Presses at fromX, moves in five equal integer steps and releases at toX. For example, from
     * 100 to 140 it moves to 108, 116, 124, 132 and 140. The short pumps let the drag handling run
     * between the moves.
     */
    private void drag(int fromX, int toX, int y) {
        mouse(SWT.MouseDown, fromX, y, 0);
        for (int step = 1; step <= 5; step++) {
            mouse(SWT.MouseMove, fromX + (toX - fromX) * step / 5, y, SWT.BUTTON1);
            pump(10);
        }
        mouse(SWT.MouseUp, toX, y, SWT.BUTTON1);
        pump(100);
    }

    private List<String> shownColumns() {
        return rowTexts(natTable(), 0);
    }

    /**
     * Text reads the same name property as Name, so only the header tells them apart. The fourth
     * addColumn argument makes Name frozen when nameFrozen is true.
     */
    private GridControl<Row> createThreeColumnGrid(boolean nameFrozen, Row... rows) {
        TableSchemaBuilder<Row> tableBuilder = new TableSchemaBuilder<>();
        IColumn<Row> name = tableBuilder.addColumn("Name", "Name", null, nameFrozen);
        IColumn<Row> value = tableBuilder.addColumn("Value");
        IColumn<Row> text = tableBuilder.addColumn("Text");
        DataSchemaBuilder<Row> dataBuilder = new DataSchemaBuilder<>();
        dataBuilder.associateProviderSet(name, new Prop(r -> r.name));
        dataBuilder.associateProviderSet(value, new Prop(r -> r.value));
        dataBuilder.associateProviderSet(text, new Prop(r -> r.name));
        return createGrid(new GridControlBuilder<Row>().table().schema(tableBuilder.build(dataBuilder.build())),
                new ArrayList<>(Arrays.asList(rows)));
    }

    /** G23: dragging a header border resizes the column (and keeps automatic sizing off); a double-click on it fits the column. */
    @Test
    void g23ResizeByBorderDragAndDoubleClick() {
        grid = createTable(new Row("a rather long name for this column", 1));
        grid.setColumnSize(nameColumn, 60);
        pump(100);
        Rectangle bounds = header(0);
        // The last pixel inside the first header cell, where the column's right border can be
        // grabbed.
        int border = bounds.x + bounds.width - 1;
        int y = bounds.y + bounds.height / 2;
        // Dragging 40 pixels from a 60-pixel width should give about 100 pixels, within the
        // 2-pixel tolerance.
        drag(border, border + 40, y);
        assertEquals(100, natTable().getColumnWidthByPosition(0), 2);
        // Fitting all columns must leave the hand-set width alone.
        grid.autosizeColumns();
        assertEquals(100, natTable().getColumnWidthByPosition(0), 2);

        // The border moved with the resize, so it is measured again.
        border = header(0).x + header(0).width - 1;
        // Replays the platform's sequence for a double click: down, up, down, double-click, up.
        mouse(SWT.MouseDown, border, y, 0);
        mouse(SWT.MouseUp, border, y, SWT.BUTTON1);
        mouse(SWT.MouseDown, border, y, 0);
        mouse(SWT.MouseDoubleClick, border, y, 0);
        mouse(SWT.MouseUp, border, y, SWT.BUTTON1);
        pump(600);
        // The long name needs more than the maximum width, so fitting stops at COL_MAX_WIDTH.
        assertEquals(GridControl.COL_MAX_WIDTH, natTable().getColumnWidthByPosition(0));
    }

    /** G23: Ctrl+Keypad+ fits all columns to their content, within the maximum widths. */
    @Test
    void g23AutoResizeAllByKey() {
        grid = createTable(new Row("a rather long name for this column", 1));
        // Caps fitting at 120 pixels: the long name is fitted to exactly 120, while the short
        // value column shrinks from 150.
        grid.setMaxColumnWidth(120, null);
        grid.setColumnSize(nameColumn, 30);
        grid.setColumnSize(valueColumn, 150);
        pump(100);
        Event event = new Event();
        event.keyCode = SWT.KEYPAD_ADD;
        event.stateMask = SWT.CTRL;
        natTable().notifyListeners(SWT.KeyDown, event);
        pump(100);
        assertEquals(120, natTable().getColumnWidthByPosition(0));
        assertTrue(natTable().getColumnWidthByPosition(1) < 150, "" + natTable().getColumnWidthByPosition(1));
    }

    /** G23: a row grows to show its wrapped text. */
    @Test
    void g23RowGrowsForWrappedText() {
        grid = createTable(new Row("one two three four five six", 1), new Row("x", 2));
        grid.setColumnSize(nameColumn, 60);
        // At 60 pixels the long name has to wrap. The refresh and pump give the grid time to
        // measure the rows again.
        natTable().refresh(false);
        pump(300);
        // Row position 2 holds the one-word row, which serves as the height of one line. Four
        // pixels of slack are allowed.
        int single = natTable().getRowHeightByPosition(2);
        assertTrue(natTable().getRowHeightByPosition(1) >= 2 * single - 4,
                natTable().getRowHeightByPosition(1) + " vs " + single);
    }

    /** G24: dragging a header moves the column; the quick filter keeps the order. */
    @Test
    void g24ReorderByDrag() {
        grid = createThreeColumnGrid(false, new Row("a", 1));
        Rectangle from = header(2);
        // Drops 3 pixels inside the left edge of the Name header, so Text lands in front of Name.
        drag(from.x + from.width / 2, header(0).x + 3, from.y + from.height / 2);
        assertEquals(List.of("Text", "Name", "Value"), shownColumns());
        // Typing is only meaningful once the filter text is enabled.
        assertTrue(pumpUntil(() -> grid.getFilterControl().getText().isEnabled()));
        grid.getFilterControl().getText().setText("al");
        // The new row is added after the filter is set. Only "al" contains "al", which checks that
        // the filter applies to new data while the column order holds.
        grid.getDataSource().add(new Row("al", 2));
        assertTrue(pumpUntil(() -> shownNames(grid).equals(List.of("al"))), "" + shownNames(grid));
        assertEquals(List.of("Text", "Name", "Value"), shownColumns());
    }

    /** G24: a frozen column is not moved, and no column is moved in front of it. */
    @Test
    void g24FrozenColumnRefusesReorder() {
        grid = createThreeColumnGrid(true, new Row("a", 1));
        pump(100);
        int y = header(0).y + header(0).height / 2;
        // Name is frozen, so dragging it to the far end must change nothing.
        drag(header(0).x + header(0).width / 2, header(2).x + header(2).width - 3, y);
        assertEquals(List.of("Name", "Value", "Text"), shownColumns());
        // Moving a column in front of the frozen one is refused as well.
        drag(header(2).x + header(2).width / 2, header(0).x + 3, y);
        assertEquals(List.of("Name", "Value", "Text"), shownColumns());
        // The refusal also holds for a command sent directly, not only for mouse gestures.
        natTable().doCommand(new ColumnReorderCommand(natTable(), 0, 3));
        assertEquals(List.of("Name", "Value", "Text"), shownColumns());

        // Moving Text in front of Value, behind the frozen column, is allowed and shows that
        // reordering still works.
        drag(header(2).x + header(2).width / 2, header(1).x + 3, y);
        assertEquals(List.of("Name", "Text", "Value"), shownColumns());
    }

    /** G24: Ctrl+Shift+F freezes the grid at the selected cell, Ctrl+Shift+U unfreezes it. */
    @Test
    void g24FreezeAndUnfreezeByKeys() {
        grid = createThreeColumnGrid(false, new Row("a", 1), new Row("b", 2));
        // The freeze state is read from the body layer's top layer through the grid's own NatTable
        // subclass.
        CompositeFreezeLayer freezeLayer = (CompositeFreezeLayer) ((GridControl<?>.GridControlNatTable) natTable()).bodyLayer
                .getCoreTopLayer();
        // Selects the cell at positions 1,1 so the freeze has a cell to freeze at.
        natTable().doCommand(new SelectCellCommand(natTable(), 1, 1, false, false));
        Event event = new Event();
        event.keyCode = 'f';
        event.stateMask = SWT.CTRL | SWT.SHIFT;
        natTable().notifyListeners(SWT.KeyDown, event);
        pump(50);
        assertTrue(freezeLayer.isFrozen());
        // The same event, still with Ctrl+Shift, is sent again with 'u'.
        event.keyCode = 'u';
        natTable().notifyListeners(SWT.KeyDown, event);
        pump(50);
        assertFalse(freezeLayer.isFrozen());
    }

    /**
     * Numbers the words by i % 10, so words(3) is "word1 word2 word3" and the tenth word is
     * "word0".
     */
    private static String words(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            text.append(i > 1 ? " " : "").append("word").append(i % 10);
        }
        return text.toString();
    }

    /** G23: wrapped text makes a row at most ten lines high. */
    @Test
    void g23RowHeightCappedAtTenLines() {
        // With the leading letter the rows have 6, 13 and 41 words.
        grid = createTable(new Row("a " + words(5), 1), new Row("b " + words(12), 2), new Row("c " + words(40), 3));
        grid.setColumnSize(nameColumn, 60);
        natTable().refresh(false);
        pump(300);
        int five = natTable().getRowHeightByPosition(1);
        int twelve = natTable().getRowHeightByPosition(2);
        assertTrue(twelve > five + 10, five + " vs " + twelve);
        // Equal heights for 13 and 41 words mean the 13-word row already reaches the cap at 60
        // pixels, which this test depends on.
        assertEquals(twelve, natTable().getRowHeightByPosition(3));
    }
}
