/*
 * Drives a grid's column filter popup by sending synthetic SWT events, then checks which rows
 * remain shown. openPopup clicks near the lower right corner of a cell in the top row and stores
 * the first other visible shell in the popup field. The helpers below always act on that most
 * recent popup: they find widgets by type and predicate, read the checklist, toggle items, type a
 * query, and press buttons or tool items by label. The grid field is set by createGrid and shared
 * by all of these helpers.
 */
package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.reorder.command.ColumnReorderCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

class GridColumnFilterPopupTest extends GridTestSupport {

    private GridControl<Row> grid;
    private Shell popup;

    private Shell openPopup(int column) {
        NatTable natTable = natTable(grid);
        Rectangle bounds = natTable.getCellByPosition(column, 0).getBounds();
        Event event = new Event();
        event.button = 1;
        event.count = 1;
        // The click lands 5 px left of the cell's right edge and 7 px above its bottom edge; a
        // cell at x 0 with width 100 is clicked at x 95.
        event.x = bounds.x + bounds.width - 5;
        event.y = bounds.y + bounds.height - 7;
        natTable.notifyListeners(SWT.MouseDown, event);
        // Only the MouseUp carries BUTTON1 in its state mask, as a real release does after a
        // press.
        event.stateMask = SWT.BUTTON1;
        natTable.notifyListeners(SWT.MouseUp, event);
        // Cleared first so assertNotNull fails if no shell turns up, instead of passing on a popup
        // left from an earlier call.
        popup = null;
        // The assignment inside the condition stores the found shell in the field as a side
        // effect.
        pumpUntil(() -> (popup = findPopup()) != null);
        assertNotNull(popup, "no filter popup");
        return popup;
    }

    private Shell findPopup() {
        // Takes the first shell in getShells order that is not the test's own shell, is not
        // disposed and is visible; null if there is none.
        for (Shell candidate : display.getShells()) {
            if (candidate != shell && !candidate.isDisposed() && candidate.isVisible()) {
                return candidate;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> condition) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && condition.test((T) child)) {
                return (T) child;
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type, condition);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Table valueList() {
        // The value checklist is the first table with the CHECK style; any other table is skipped.
        return find(popup, Table.class, t -> (t.getStyle() & SWT.CHECK) != 0);
    }

    private List<String> values() {
        List<String> values = new ArrayList<>();
        for (TableItem item : valueList().getItems()) {
            // A checked item "2" becomes "+2" and an unchecked one "-2", so a single list compares
            // both text and check state.
            values.add((item.getChecked() ? "+" : "-") + item.getText());
        }
        return values;
    }

    private void toggle(String value) {
        Table table = valueList();
        for (TableItem item : table.getItems()) {
            if (item.getText().equals(value)) {
                // In SWT, setChecked does not fire an event, so the Selection event with detail
                // CHECK is sent by hand for the popup's listener to see the change.
                item.setChecked(!item.getChecked());
                Event event = new Event();
                event.item = item;
                event.detail = SWT.CHECK;
                table.notifyListeners(SWT.Selection, event);
                return;
            }
        }
        // Only the first item with exactly this text is toggled; no such item fails the test.
        throw new AssertionError("no value " + value);
    }

    private void query(String text) {
        // Types into the first Text control found in the popup.
        find(popup, Text.class, t -> true).setText(text);
    }

    private void press(String label) {
        Button button = find(popup, Button.class, b -> b.getText().equals(label));
        // A synthetic Selection event does not move a radio selection, so the group behaviour is
        // copied by hand. Every sibling must be a Button, otherwise the cast throws.
        if ((button.getStyle() & SWT.RADIO) != 0) {
            for (Control sibling : button.getParent().getChildren()) {
                ((Button) sibling).setSelection(sibling == button);
            }
        }
        button.notifyListeners(SWT.Selection, new Event());
        pump(50);
    }

    private void pressTool(String label) {
        // Matches tool items by their text on the first toolbar found; pressListTool matches by
        // tooltip on the vertical toolbar instead.
        ToolBar toolBar = find(popup, ToolBar.class, t -> true);
        for (ToolItem item : toolBar.getItems()) {
            if (label.equals(item.getText())) {
                item.notifyListeners(SWT.Selection, new Event());
                pump(50);
                return;
            }
        }
        throw new AssertionError("no tool " + label);
    }

    private void createGrid(Object... nameValuePairs) {
        grid = createTable(rows(nameValuePairs).toArray(new Row[0]));
    }

    /** G21: the filter icon opens a checklist of the column's values; unchecking one and OK hides its rows. */
    @Test
    void g21ValueChecklistFiltersRows() {
        // Column 1 holds 1, 2, 1, and the checklist lists each value once: three rows give two
        // entries. Unchecking 2 hides only row "a".
        createGrid("b", 1, "a", 2, "c", 1);
        openPopup(1);
        assertEquals(List.of("+1", "+2"), values());
        toggle("2");
        press("OK");
        // Either outcome counts as closed after OK.
        assertTrue(popup.isDisposed() || !popup.isVisible());
        assertEquals(List.of("b", "c"), shownNames(grid));
    }

    /** G21: a query selects the matching values only; "Clear Filter" and "Clear All Filters" show all rows again. */
    @Test
    void g21QueryAndClear() {
        createGrid("ab", 1, "b", 2, "c", 3);
        openPopup(0);
        // The upper case "B" still matches "ab" and "b", and "c" is dropped from the list, so the
        // query ignores case and narrows the list to checked matches.
        query("B");
        assertEquals(List.of("+ab", "+b"), values());
        press("OK");
        assertEquals(List.of("ab", "b"), shownNames(grid));

        openPopup(0);
        // Clearing the filter of column 0 brings back "c".
        pressTool("Clear Filter");
        assertEquals(List.of("ab", "b", "c"), shownNames(grid));

        // Column 0 keeps "ab" and "b", and column 1 drops value 1, which is "ab"'s value, so only
        // "b" passes both filters.
        openPopup(0);
        toggle("c");
        press("OK");
        openPopup(1);
        toggle("1");
        press("OK");
        assertEquals(List.of("b"), shownNames(grid));
        openPopup(1);
        // Pressed in the popup of column 1, it also removes the filter on column 0.
        pressTool("Clear All Filters");
        assertEquals(List.of("ab", "b", "c"), shownNames(grid));
    }

    /** G21: merging keeps the column's existing filter and adds or removes the values shown; OK without changes keeps it. */
    @Test
    void g21MergeWithExistingFilter() {
        createGrid("a", 1, "b", 2, "c", 3, "d", 4);
        openPopup(0);
        toggle("c");
        toggle("d");
        press("OK");
        assertEquals(List.of("a", "b"), shownNames(grid));

        openPopup(0);
        // OK with no change keeps the filter that hides "c" and "d".
        press("OK");
        assertEquals(List.of("a", "b"), shownNames(grid));

        openPopup(0);
        query("c");
        // Merging adds the checked match "c" to the kept values a and b instead of replacing them.
        press("Merge with existing filter in this column");
        press("OK");
        assertEquals(List.of("a", "b", "c"), shownNames(grid));

        openPopup(0);
        query("b");
        // The unchecked match "b" is removed from the existing filter by the merge, while "a" and
        // "c" stay.
        toggle("b");
        press("Merge with existing filter in this column");
        press("OK");
        assertEquals(List.of("a", "c"), shownNames(grid));
    }

    /** G21: the merge choice is offered only when the column already has a filter; Cancel and Escape change nothing. */
    @Test
    void g21MergeOnlyWithFilterAndCancel() {
        createGrid("a", 1, "b", 2);
        openPopup(0);
        // There is no filter yet, so the merge button is disabled.
        assertFalse(find(popup, Button.class, b -> b.getText().startsWith("Merge")).getEnabled());
        toggle("a");
        press("Cancel");
        assertEquals(List.of("a", "b"), shownNames(grid));
        // Cancel discards the toggle and stores no filter at all.
        assertTrue(grid.getContext().getColumnFilters().isEmpty());

        openPopup(0);
        Event escape = new Event();
        escape.keyCode = SWT.ESC;
        escape.detail = SWT.TRAVERSE_ESCAPE;
        // Escape comes as a Traverse event with TRAVERSE_ESCAPE; unlike after OK, the popup must
        // be disposed, not only hidden.
        popup.notifyListeners(SWT.Traverse, escape);
        assertTrue(popup.isDisposed());
    }

    /** G21: empty cells are listed first as "<empty>" and can be kept on their own. */
    @Test
    void g21EmptyValues() {
        createGrid("x", 1, "", 2, "a", 3);
        openPopup(0);
        // The empty name is listed as "<empty>" before "a" and "x", although "x" comes first in
        // the data.
        assertEquals(List.of("+<empty>", "+a", "+x"), values());
        toggle("a");
        toggle("x");
        press("OK");
        assertEquals(List.of(""), shownNames(grid));
    }

    private void pressListTool(String tooltip) {
        // Only a toolbar with the VERTICAL style is searched, and items match by tooltip. For
        // CHECK items the selection is flipped by hand, because a synthetic event does not flip
        // it.
        ToolBar toolBar = find(popup, ToolBar.class, t -> (t.getStyle() & SWT.VERTICAL) != 0);
        for (ToolItem item : toolBar.getItems()) {
            if (tooltip.equals(item.getToolTipText())) {
                if ((item.getStyle() & SWT.CHECK) != 0) {
                    item.setSelection(!item.getSelection());
                }
                item.notifyListeners(SWT.Selection, new Event());
                pump(50);
                return;
            }
        }
        throw new AssertionError("no tool " + tooltip);
    }

    /** G21: without automatic selection a query keeps the checks; Select None and Select All act on the matches; Enter applies. */
    @Test
    void g21SelectNoneAllAndEnter() {
        createGrid("ab", 1, "b", 2, "c", 3);
        openPopup(0);
        // Flips the check item, turning automatic selection of search results off.
        pressListTool("Automatically select search results");
        query("b");
        // The matches keep the check marks they had before the query.
        assertEquals(List.of("+ab", "+b"), values());
        pressListTool("Select None");
        query("");
        // Select None unchecked only the matches "ab" and "b"; "c", hidden at that time, stays
        // checked.
        assertEquals(List.of("-ab", "-b", "+c"), values());
        query("a");
        pressListTool("Select All");
        Event enter = new Event();
        enter.keyCode = SWT.CR;
        enter.character = '\r';
        // Enter is sent as a KeyDown on the query field and applies the filter: "ab" was checked
        // again by Select All, "b" stays unchecked, and "c" was kept.
        find(popup, Text.class, t -> true).notifyListeners(SWT.KeyDown, enter);
        pump(50);
        assertEquals(List.of("ab", "c"), shownNames(grid));
    }

    /** G21: after the columns were moved, the popup still belongs to the clicked column. */
    @Test
    void g21PopupAfterReorder() {
        createGrid("b", 1, "a", 2);
        // Moves column 1 to position 0, so the popup opened at position 0 must list the values 1
        // and 2, not the names.
        natTable(grid).doCommand(new ColumnReorderCommand(natTable(grid), 1, 0));
        openPopup(0);
        assertEquals(List.of("+1", "+2"), values());
        toggle("1");
        press("OK");
        assertEquals(List.of("a"), shownNames(grid));
    }
}
