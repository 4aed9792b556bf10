/*
 * Tests CheckboxViewerFilter, SortToggler, TextCtrlUpdateListener and AbstractTextVerifyListener
 * on real SWT and JFace widgets. Rows are String arrays in a two-column TableViewer built by
 * table(), and shown() reads the cell texts back from the table items after filtering or sorting.
 * The tests set widget state directly and fire by hand the Selection or FocusOut event that a user
 * action would raise. The debounce test runs the event loop through pump and pumpUntil.
 */
package com.vector.ctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.GridTestSupport;
import com.vector.ctrl.grid.filter.AbstractTextVerifyListener;

class ViewerFilterAndSortTest extends GridTestSupport {

    /** Rows of up to two cells; a null or missing cell has no label. */
    static final class Labels extends LabelProvider implements ITableLabelProvider {
        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            String[] row = (String[]) element;
            // A null or absent cell yields a null label, which the table item shows as an empty
            // string, as c20SortOrderRules expects.
            return columnIndex < row.length ? row[columnIndex] : null;
        }
    }

    /**
     * Set by every table() call, so they name the columns of the viewer built last.
     */
    private TableViewerColumn name;
    private TableViewerColumn number;

    private TableViewer table(Object... rows) {
        TableViewer viewer = new TableViewer(shell, SWT.BORDER);
        name = new TableViewerColumn(viewer, SWT.NONE);
        number = new TableViewerColumn(viewer, SWT.NONE);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new Labels());
        viewer.setInput(rows);
        return viewer;
    }

    private static List<String> shown(TableViewer viewer, int column) {
        List<String> texts = new ArrayList<>();
        for (TableItem item : viewer.getTable().getItems()) {
            texts.add(item.getText(column));
        }
        return texts;
    }

    private static void select(Button checkbox, boolean selected) {
        // Setting the selection fires no Selection event in SWT, so one is sent by hand for
        // listeners to react.
        checkbox.setSelection(selected);
        checkbox.notifyListeners(SWT.Selection, new Event());
    }

    /** A checkbox filter that, while ticked, hides the rows whose first cell starts with "_". */
    private static void hideUnderscoredWhenTicked(Button checkbox, TableViewer viewer) {
        // The instance is not kept: its constructor alone hooks it to the checkbox and viewer,
        // adding the filter and applying the current tick state.
        new CheckboxViewerFilter(checkbox, viewer) {
            @Override
            protected boolean select(Viewer v, Object parent, Object element, boolean selected) {
                // While unticked, every row passes.
                return !selected || !((String[]) element)[0].startsWith("_");
            }
        };
    }

    /** C19: ticking the checkbox filters the viewer, unticking shows all again. */
    @Test
    void c19CheckboxFiltersViewer() {
        Button checkbox = new Button(shell, SWT.CHECK);
        TableViewer viewer = table(new String[] { "a" }, new String[] { "_hidden" }, new String[] { "b" });
        hideUnderscoredWhenTicked(checkbox, viewer);
        assertEquals(List.of("a", "_hidden", "b"), shown(viewer, 0));

        select(checkbox, true);
        assertEquals(List.of("a", "b"), shown(viewer, 0));
        select(checkbox, false);
        assertEquals(List.of("a", "_hidden", "b"), shown(viewer, 0));
    }

    /** C19: the initial checkbox state applies at once; a button that is no checkbox is refused and adds no filter. */
    @Test
    void c19InitialStateAndNonCheckbox() {
        Button checkbox = new Button(shell, SWT.CHECK);
        checkbox.setSelection(true);
        TableViewer viewer = table(new String[] { "a" }, new String[] { "_hidden" });
        hideUnderscoredWhenTicked(checkbox, viewer);
        assertEquals(List.of("a"), shown(viewer, 0));

        Button push = new Button(shell, SWT.PUSH);
        TableViewer other = table(new String[] { "x" });
        // A push button makes the constructor throw, and the check after it shows that no filter
        // was added before the throw.
        assertThrows(IllegalArgumentException.class, () -> new CheckboxViewerFilter(push, other) {
            @Override
            protected boolean select(Viewer v, Object parent, Object element, boolean selected) {
                return false;
            }
        });
        assertEquals(0, other.getFilters().length);
    }

    private TableColumn click(TableViewerColumn column) {
        // A header click arrives as a Selection event on the column, where SortToggler listens.
        column.getColumn().notifyListeners(SWT.Selection, new Event());
        return column.getColumn();
    }

    /** C20: header clicks sort by the clicked column, toggling the direction on the same column. */
    @Test
    void c20SortTogglerByHeaderClicks() {
        // Trace: by name the rows go a, b, c; a second click gives c, b, a with SWT.DOWN; a third
        // returns to ascending. Switching to the number column starts ascending again and makes it
        // the sort column.
        TableViewer viewer = table(new String[] { "b", "2" }, new String[] { "c", "1" }, new String[] { "a", "3" });
        new SortToggler(name);
        new SortToggler(number);

        click(name);
        assertEquals(List.of("a", "b", "c"), shown(viewer, 0));
        click(name);
        assertEquals(List.of("c", "b", "a"), shown(viewer, 0));
        assertEquals(SWT.DOWN, viewer.getTable().getSortDirection());
        click(name);
        assertEquals(List.of("a", "b", "c"), shown(viewer, 0));

        click(number);
        assertEquals(List.of("1", "2", "3"), shown(viewer, 1));
        assertEquals(number.getColumn(), viewer.getTable().getSortColumn());
        assertEquals(SWT.UP, viewer.getTable().getSortDirection());
    }

    /** C20: the order is case-sensitive, missing labels come first, and descending mirrors both. */
    @Test
    void c20SortOrderRules() {
        TableViewer viewer = table(new String[] { "a", null }, new String[] { "Z", null }, new String[] { null, null },
                new String[] { "b", null });
        new SortToggler(name);

        click(name);
        // Ascending follows String.compareTo, so "Z" (code 90) precedes "a" (97), and the null
        // cell comes first and shows as an empty string; descending is the exact reverse.
        assertEquals(List.of("", "Z", "a", "b"), shown(viewer, 0));
        click(name);
        assertEquals(List.of("b", "a", "Z", ""), shown(viewer, 0));
    }

    /** C21: edits write back once, about 50 ms after the last edit; leaving the field writes at once. */
    @Test
    void c21DebouncedWriteBack() {
        Text text = new Text(shell, SWT.SINGLE);
        List<String> written = new ArrayList<>();
        List<String> consumed = new ArrayList<>();
        new TextCtrlUpdateListener<Text>(text) {
            @Override
            protected void setValue(Text widget) {
                written.add(widget.getText());
            }
        }.addConsumer(t -> consumed.add(t.getText()));

        text.setText("a");
        // Ten milliseconds lets events run but stays well under the 50 ms delay, so the three
        // edits form one burst.
        pump(10);
        text.setText("ab");
        // Taken before the last edit, so the measured gap is at least the time since that edit; 45
        // rather than 50 allows for timer slack.
        long lastEdit = System.currentTimeMillis();
        text.setText("abc");
        assertTrue(written.isEmpty());
        assertTrue(pumpUntil(() -> !written.isEmpty()));
        assertTrue(System.currentTimeMillis() - lastEdit >= 45);
        pump(150);
        // Only the last value is written, once, and the added consumer receives it as well.
        assertEquals(List.of("abc"), written);
        assertEquals(List.of("abc"), consumed);

        text.setText("abcd");
        // FocusOut writes at once, and the later pump shows that no delayed write follows.
        text.notifyListeners(SWT.FocusOut, new Event());
        assertEquals(List.of("abc", "abcd"), written);
        pump(150);
        assertEquals(List.of("abc", "abcd"), written);
    }

    /** C21: the verify listener hands on the whole text as it will be after the edit. */
    @Test
    void c21VerifyListenerComputesResultingText() {
        Text text = new Text(shell, SWT.SINGLE);
        text.setText("abcd");
        List<String> results = new ArrayList<>();
        text.addVerifyListener(new AbstractTextVerifyListener() {
            @Override
            protected void verifyTextContent(VerifyEvent e, String newText) {
                results.add(newText);
            }
        });

        text.setSelection(2);
        // Inserting "X" at caret 2 of "abcd" gives "abXcd"; setText replaces everything, giving
        // "new".
        text.insert("X");
        text.setText("new");
        assertEquals(List.of("abXcd", "new"), results);
    }
}
