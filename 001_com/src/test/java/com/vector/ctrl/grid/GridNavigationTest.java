/*
 * Drives selection on a three-row table with synthetic clicks and keys, checking selected names,
 * clipboard text after copy, the Find dialog, clearing by clicking empty space, and selection
 * colours from the config registry. SWT.MOD1 is the platform's primary modifier, Ctrl on Windows
 * and Linux. Selection stays in one column: Shift extends within it, Ctrl toggles rows, and a
 * click in another column starts over.
 */
package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class GridNavigationTest extends GridTestSupport {

    /** G26: select, navigate, Ctrl+A, Ctrl+C copy, Ctrl+H find, click in empty area clears. */
    @Test
    void g26SelectNavigateCopyFindAndClear() {
        GridControl<Row> grid = createTable(new Row("b", 2), new Row("a", 1), new Row("c", 3));
        NatTable table = natTable(grid);

        // Rows are sorted by Name, so data row 0 is a.
        clickCell(table, 0, 0, SWT.NONE);
        pump(600);
        assertEquals(List.of("a"), selectedNames(grid));
        key(table, SWT.ARROW_DOWN, SWT.NONE);
        assertEquals(List.of("b"), selectedNames(grid));
        key(table, 'c', SWT.MOD1);
        // Copies the selected cell's text; trim drops the line ending.
        assertEquals("b", clipboardText(display).trim());

        key(table, 'a', SWT.MOD1);
        assertEquals(List.of("a", "b", "c"), selectedNames(grid));

        clickCell(table, 0, 0, SWT.NONE);
        pump(600);
        // Ctrl+H opens a shell titled Find; its combo takes the search text and its Find button
        // selects the match.
        key(table, 'h', SWT.MOD1);
        Shell find = findShell(display, "Find");
        assertNotNull(find);
        findControl(find, Combo.class, null).setText("c");
        findControl(find, Button.class, "Find").notifyListeners(SWT.Selection, new Event());
        pump(100);
        assertEquals(List.of("c"), selectedNames(grid));
        find.close();

        // 20 pixels below the bottom of the last row in column 0 is empty table area; a plain
        // click there clears the selection.
        Rectangle last = table.getBoundsByPosition(0, table.getRowCount() - 1);
        click(table, last.x + 5, last.y + last.height + 20, SWT.NONE);
        pump(600);
        assertTrue(grid.getSelectionProvider().getSelection().isEmpty());
    }

    /** G26: selection stays in one column, Shift extends and Ctrl toggles; Ctrl+C copies one line per row; read-only selected cells keep their foreground. */
    @Test
    void columnRestrictedSelectionAndCopiedLines() {
        GridControl<Row> grid = createTable(new Row("a", 1), new Row("b", 2), new Row("c", 3));
        NatTable table = natTable(grid);

        clickCell(table, 0, 0, SWT.NONE);
        // Shift extends from a down to c in column 0.
        clickCell(table, 0, 2, SWT.SHIFT);
        assertEquals(List.of("a", "b", "c"), selectedNames(grid));
        key(table, 'c', SWT.MOD1);
        // One line per row; CRLF becomes LF so the comparison holds on every platform.
        assertEquals("a\nb\nc", clipboardText(display).replace("\r\n", "\n").trim());
        table.notifyListeners(SWT.FocusIn, new Event());
        // Selected editable cells show text in the background colour, while read-only ones keep
        // the read-only foreground.
        assertEquals(GridColors.COLOR_BACKGROUND, selectionForeground(table, "PartOfSelection"));
        assertEquals(GridColors.COLOR_FOREGROUND_READONLY, selectionForeground(table, "PartOfSelectionReadonly"));

        // Ctrl-click on b toggles it out, leaving a and c.
        clickCell(table, 0, 1, SWT.MOD1);
        assertEquals(List.of("a", "c"), selectedNames(grid));

        // A Shift-click in another column starts a new selection there, so only b's Value cell
        // stays selected and copy gives "2".
        clickCell(table, 1, 1, SWT.SHIFT);
        assertEquals(List.of("b"), selectedNames(grid));
        key(table, 'c', SWT.MOD1);
        assertEquals("2", clipboardText(display).trim());

        Rectangle last = table.getBoundsByPosition(0, table.getRowCount() - 1);
        // With Ctrl held, a click in empty space keeps the selection.
        click(table, last.x + 5, last.y + last.height + 20, SWT.MOD1);
        pump(600);
        assertEquals(List.of("b"), selectedNames(grid));
    }

    /**
     * Reads the cell style registered for the label in SELECT mode.
     */
    private static Color selectionForeground(NatTable table, String label) {
        return table.getConfigRegistry().getConfigAttribute(CellConfigAttributes.CELL_STYLE, DisplayMode.SELECT, label)
                .getAttributeValue(CellStyleAttributes.FOREGROUND_COLOR);
    }
}
