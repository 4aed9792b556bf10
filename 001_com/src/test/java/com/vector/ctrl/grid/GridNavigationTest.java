package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class GridNavigationTest extends GridTestSupport {

    /** G26: select, navigate, Ctrl+A, Ctrl+C copy, Ctrl+H find, click in empty area clears. */
    @Test
    void g26SelectNavigateCopyFindAndClear() {
        GridControl<Row> grid = createTable(new Row("b", 2), new Row("a", 1), new Row("c", 3));
        NatTable table = natTable(grid);

        clickCell(table, 0, 0, SWT.NONE);
        pump(600);
        assertEquals(List.of("a"), selectedNames(grid));
        key(table, SWT.ARROW_DOWN, SWT.NONE);
        assertEquals(List.of("b"), selectedNames(grid));
        key(table, 'c', SWT.MOD1);
        assertEquals("b", clipboardText(display).trim());

        key(table, 'a', SWT.MOD1);
        assertEquals(List.of("a", "b", "c"), selectedNames(grid));

        clickCell(table, 0, 0, SWT.NONE);
        pump(600);
        key(table, 'h', SWT.MOD1);
        Shell find = findShell(display, "Find");
        assertNotNull(find);
        findControl(find, Combo.class, null).setText("c");
        findControl(find, Button.class, "Find").notifyListeners(SWT.Selection, new Event());
        pump(100);
        assertEquals(List.of("c"), selectedNames(grid));
        find.close();

        Rectangle last = table.getBoundsByPosition(0, table.getRowCount() - 1);
        click(table, last.x + 5, last.y + last.height + 20, SWT.NONE);
        pump(600);
        assertTrue(grid.getSelectionProvider().getSelection().isEmpty());
    }

    /** G26: selection stays in one column, Shift extends and Ctrl toggles; Ctrl+C copies one line per row. */
    @Test
    void columnRestrictedSelectionAndCopiedLines() {
        GridControl<Row> grid = createTable(new Row("a", 1), new Row("b", 2), new Row("c", 3));
        NatTable table = natTable(grid);

        clickCell(table, 0, 0, SWT.NONE);
        clickCell(table, 0, 2, SWT.SHIFT);
        assertEquals(List.of("a", "b", "c"), selectedNames(grid));
        key(table, 'c', SWT.MOD1);
        assertEquals("a\nb\nc", clipboardText(display).replace("\r\n", "\n").trim());

        clickCell(table, 0, 1, SWT.MOD1);
        assertEquals(List.of("a", "c"), selectedNames(grid));

        clickCell(table, 1, 1, SWT.SHIFT);
        assertEquals(List.of("b"), selectedNames(grid));
        key(table, 'c', SWT.MOD1);
        assertEquals("2", clipboardText(display).trim());

        Rectangle last = table.getBoundsByPosition(0, table.getRowCount() - 1);
        click(table, last.x + 5, last.y + last.height + 20, SWT.MOD1);
        pump(600);
        assertEquals(List.of("b"), selectedNames(grid));
    }

    static List<String> selectedNames(GridControl<Row> grid) {
        List<String> names = new ArrayList<>();
        for (Object o : ((IStructuredSelection) grid.getSelectionProvider().getSelection()).toList()) {
            names.add(((Row) o).name);
        }
        return names;
    }

    /** The NatTable row position of the body row with the given position. */
    static int bodyRow(NatTable table, int bodyRow) {
        int headerRows = 0;
        while (!table.getCellByPosition(0, headerRows).getConfigLabels().hasLabel("BODY")) {
            headerRows++;
        }
        return headerRows + bodyRow;
    }

    static Rectangle cellBounds(NatTable table, int column, int bodyRow) {
        return table.getBoundsByPosition(column, bodyRow(table, bodyRow));
    }

    static void clickCell(NatTable table, int column, int bodyRow, int stateMask) {
        Rectangle b = cellBounds(table, column, bodyRow);
        click(table, b.x + b.width / 2, b.y + b.height / 2, stateMask);
    }

    static void click(NatTable table, int x, int y, int stateMask) {
        table.notifyListeners(SWT.MouseDown, mouse(x, y, stateMask));
        table.notifyListeners(SWT.MouseUp, mouse(x, y, stateMask));
    }

    static void doubleClick(NatTable table, int x, int y) {
        table.notifyListeners(SWT.MouseDown, mouse(x, y, SWT.NONE));
        table.notifyListeners(SWT.MouseUp, mouse(x, y, SWT.NONE));
        Event down = mouse(x, y, SWT.NONE);
        down.count = 2;
        table.notifyListeners(SWT.MouseDown, down);
        Event dbl = mouse(x, y, SWT.NONE);
        dbl.count = 2;
        table.notifyListeners(SWT.MouseDoubleClick, dbl);
        table.notifyListeners(SWT.MouseUp, mouse(x, y, SWT.NONE));
    }

    static Event mouse(int x, int y, int stateMask) {
        Event e = new Event();
        e.x = x;
        e.y = y;
        e.button = 1;
        e.count = 1;
        e.stateMask = stateMask;
        return e;
    }

    static void key(Control control, int keyCode, int stateMask) {
        Event e = new Event();
        e.keyCode = keyCode;
        e.character = keyCode < 0x10000 && stateMask == SWT.NONE ? (char) keyCode : 0;
        e.stateMask = stateMask;
        control.notifyListeners(SWT.KeyDown, e);
        if (control.isDisposed()) {
            return;
        }
        Event up = new Event();
        up.keyCode = keyCode;
        up.character = e.character;
        up.stateMask = stateMask;
        control.notifyListeners(SWT.KeyUp, up);
    }

    static String clipboardText(Display display) {
        Clipboard clipboard = new Clipboard(display);
        try {
            return (String) clipboard.getContents(TextTransfer.getInstance());
        } finally {
            clipboard.dispose();
        }
    }

    static Shell findShell(Display display, String title) {
        for (Shell s : display.getShells()) {
            if (!s.isDisposed() && title.equals(s.getText())) {
                return s;
            }
            for (Shell c : s.getShells()) {
                if (!c.isDisposed() && title.equals(c.getText())) {
                    return c;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <C extends Control> C findControl(Composite parent, Class<C> type, String text) {
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c) && (text == null || text.equals(textOf(c)))) {
                return (C) c;
            }
            if (c instanceof Composite) {
                C found = findControl((Composite) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String textOf(Control c) {
        String t = c instanceof Button ? ((Button) c).getText() : null;
        return t == null ? null : t.replace("&", "");
    }
}
