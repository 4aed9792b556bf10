/*
 * Exercises the grid's column-header context menu by sending synthetic right-button presses to
 * header cells of the NatTable, then firing the wanted menu item by its text. openMenu locates a
 * header cell and clicks inside it. choose opens the menu, triggers one enabled item and, in every
 * outcome, hides the menu and pumps events, so the next step starts with no menu open. For the
 * column chooser, withChooser arms timers before calling choose: one polls the display for a
 * dialog holding two trees, runs the given action on them and closes the dialog; the other closes
 * every other shell after five seconds.
 */
package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.reorder.command.ColumnReorderCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

class GridHeaderMenuTest extends GridTestSupport {

    /**
     * Set by each test before openMenu, choose or shownColumns read it.
     */
    private GridControl<Row> grid;

    private Menu openMenu(int column) {
        NatTable natTable = natTable(grid);
        // Row position 0 is the column header row; the tests read column names from it.
        Rectangle bounds = natTable.getCellByPosition(column, 0).getBounds();
        Menu shown = shownMenu(() -> {
            Event event = new Event();
            // Button 3 is SWT's right button; 8 pixels in from the left edge and half the height
            // down keeps the point inside the cell, e.g. bounds (0, 0, 100, 20) give (8, 10).
            event.button = 3;
            event.count = 1;
            event.x = bounds.x + 8;
            event.y = bounds.y + bounds.height / 2;
            natTable.notifyListeners(SWT.MouseDown, event);
        });
        // A click that shows no menu fails here, not later on a null menu.
        assertNotNull(shown, "no header menu");
        return shown;
    }

    private static List<String> labels(Menu menu) {
        List<String> labels = new ArrayList<>();
        for (MenuItem item : menu.getItems()) {
            // Disabled items get a " (disabled)" suffix, so one list comparison checks both text
            // and enablement, e.g. "Clear filter (disabled)".
            labels.add(item.getText() + (item.getEnabled() ? "" : " (disabled)"));
        }
        return labels;
    }

    private void choose(int column, String text) {
        Menu menu = openMenu(column);
        try {
            for (MenuItem item : menu.getItems()) {
                if (item.getText().equals(text)) {
                    // Only an item a user could pick may be fired.
                    assertTrue(item.getEnabled(), text + " disabled");
                    item.notifyListeners(SWT.Selection, new Event());
                    // Lets the grid handle what the item triggered before the caller reads the
                    // table.
                    pump(50);
                    return;
                }
            }
            // Reached only when no item text matches exactly; the message lists every label with
            // its disabled mark.
            throw new AssertionError("no item " + text + " in " + labels(menu));
        } finally {
            // Runs whether an item fired, the enabled check failed or nothing matched.
            if (!menu.isDisposed()) {
                menu.setVisible(false);
            }
            pump(50);
        }
    }

    private List<String> shownColumns() {
        // The header texts in their shown order, e.g. [Name, Value].
        return rowTexts(natTable(grid), 0);
    }

    private void withChooser(Consumer<Tree[]> action) {
        // One-element arrays let the lambdas set the flag and let poll refer to itself, since
        // captured locals must be effectively final.
        boolean[] done = { false };
        Runnable[] poll = { null };
        poll[0] = () -> {
            for (Shell dialog : display.getShells()) {
                if (dialog != shell && !dialog.isDisposed() && dialog.isVisible()) {
                    List<Tree> trees = new ArrayList<>();
                    collectTrees(dialog, trees);
                    // The chooser is recognised by holding exactly two trees; callers treat
                    // trees[1] as the list of shown columns.
                    if (trees.size() == 2) {
                        try {
                            action.accept(trees.toArray(new Tree[0]));
                        } finally {
                            // In finally, so a failing action still marks the dialog as found and
                            // closes it.
                            done[0] = true;
                            dialog.close();
                        }
                        return;
                    }
                }
            }
            // No chooser yet: look again in 50 ms.
            display.timerExec(50, poll[0]);
        };
        Shell testShell = shell;
        // Fallback that closes any leftover dialog after five seconds so choose cannot wait
        // forever on one that never matched.
        Runnable closeAll = () -> {
            for (Shell dialog : display.getShells()) {
                if (dialog != testShell && !dialog.isDisposed()) {
                    dialog.close();
                }
            }
        };
        display.timerExec(50, poll[0]);
        display.timerExec(5000, closeAll);
        try {
            choose(0, "Choose columns");
        } finally {
            // A negative delay cancels the pending timers so they cannot fire during later tests.
            display.timerExec(-1, poll[0]);
            display.timerExec(-1, closeAll);
        }
        // Fails when poll never found a dialog with two trees.
        assertTrue(done[0], "no column chooser");
    }

    /**
     * Depth-first in child order; Tree is tested first because an SWT Tree is itself a Composite
     * and is not searched further.
     */
    private static void collectTrees(Composite parent, List<Tree> trees) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Tree) {
                trees.add((Tree) child);
            } else if (child instanceof Composite) {
                collectTrees((Composite) child, trees);
            }
        }
    }

    /** G22: the header menu offers its items; hide, show all and clear filter work on the grid. */
    @Test
    void g22HeaderMenuHideShowClearFilter() {
        grid = createTable(new Row("b", 1), new Row("a", 2));
        // With no filter set, both filter items are disabled; "Auto resize columns" appears first
        // and last.
        assertEquals(List.of("Auto resize columns", "Choose columns", "Hide columns", "Show all columns",
                "Reset column order", "Clear filter (disabled)", "Clear all filters (disabled)", "Auto resize columns"),
                labels(openMenu(1)));
        // Hiding from Value's header leaves only Name.
        choose(1, "Hide columns");
        assertEquals(List.of("Name"), shownColumns());
        assertEquals(1, grid.getNumberOfHiddenColumns());
        // Chosen from column 0 because Value, the old position 1, is hidden now.
        choose(0, "Show all columns");
        assertEquals(List.of("Name", "Value"), shownColumns());

        // Keeps rows whose Value label is "1", here only row b.
        grid.setFilter(valueColumn, (element, label) -> "1".equals(label));
        assertEquals(List.of("b"), shownNames(grid));
        // Once Value has a filter, "Clear filter" in its menu is enabled.
        choose(1, "Clear filter");
        assertEquals(List.of("a", "b"), shownNames(grid));
    }

    /** G22: "Reset column order" puts moved columns back in the schema's order. */
    @Test
    void g22ResetColumnOrder() {
        grid = createTable(new Row("b", 1), new Row("a", 2));
        // Moves the column at position 1 to position 0.
        natTable(grid).doCommand(new ColumnReorderCommand(natTable(grid), 1, 0));
        assertEquals(List.of("Value", "Name"), shownColumns());
        choose(0, "Reset column order");
        assertEquals(List.of("Name", "Value"), shownColumns());
    }

    /** G22: "Clear all filters" removes the column filters only, not the caller's data filter. */
    @Test
    void g22ClearAllFiltersKeepsDataFilter() {
        grid = createTable(new Row("b", 1), new Row("a", 2), new Row("c", 1));
        // The data filter drops c, the column filter keeps value 1, so only b shows; clearing the
        // column filters brings back a while c stays out.
        grid.setDataFilter(row -> !row.name.equals("c"));
        grid.setFilter(valueColumn, (element, label) -> "1".equals(label));
        assertEquals(List.of("b"), shownNames(grid));
        choose(0, "Clear all filters");
        assertEquals(List.of("a", "b"), shownNames(grid));
    }

    /** G22: "Choose columns" hides the column taken out of the shown list. */
    @Test
    void g22ChooseColumns() {
        grid = createTable(new Row("b", 1), new Row("a", 2));
        withChooser(trees -> {
            // Item 1 of the shown list is Value; a double-click takes it out.
            Tree shownTree = trees[1];
            shownTree.setSelection(shownTree.getItem(1));
            shownTree.notifyListeners(SWT.MouseDoubleClick, new Event());
        });
        assertEquals(List.of("Name"), shownColumns());
    }

    /** G22: the column chooser keeps at least one column shown. */
    @Test
    void g22ChooserKeepsOneColumn() {
        grid = createTable(new Row("b", 1), new Row("a", 2));
        boolean[] removeEnabled = { true };
        withChooser(trees -> {
            Tree shownTree = trees[1];
            // The Selection event lets the dialog react to the selection of all shown columns.
            shownTree.selectAll();
            Event event = new Event();
            event.item = shownTree.getItem(0);
            shownTree.notifyListeners(SWT.Selection, event);
            // Removing every shown column would leave none, so the remove button must be disabled
            // and the double-click must change nothing.
            removeEnabled[0] = removeButton(shownTree).getEnabled();
            shownTree.notifyListeners(SWT.MouseDoubleClick, new Event());
        });
        assertFalse(removeEnabled[0]);
        assertEquals(List.of("Name", "Value"), shownColumns());
    }

    /**
     * Assumes the chooser's layout: the composite just before the shown tree among its siblings
     * holds the buttons, and its child 1 is the remove button.
     */
    private static Button removeButton(Tree shownTree) {
        Control[] siblings = shownTree.getParent().getChildren();
        for (int i = 0; i < siblings.length; i++) {
            if (siblings[i] == shownTree) {
                return (Button) ((Composite) siblings[i - 1]).getChildren()[1];
            }
        }
        throw new AssertionError("no remove button");
    }

    /** G22: "Auto resize columns" fits every column to its content. */
    @Test
    void g22AutoResizeFromMenu() {
        grid = createTable(new Row("a rather long name", 1));
        // Name far too narrow and Value far too wide, so autosizing must widen one and shrink the
        // other.
        grid.setColumnSize(nameColumn, 30);
        grid.setColumnSize(valueColumn, 150);
        pump(50);
        choose(1, "Auto resize columns");
        assertTrue(natTable(grid).getColumnWidthByPosition(0) > 60);
        assertTrue(natTable(grid).getColumnWidthByPosition(1) < 150);
    }
}
