/*
 * Checks FilterControl and TableViewerFilter on a plain JFace TableViewer, plus the gray hint text
 * of TextControlUnfocusedGrayText. createViewer places the filter box and a viewer in the shell,
 * attaches a filter and focuses the table. A DefaultSelection listener records the first selected
 * element. Keys reach the code in two ways: type posts real events through the display to
 * whichever control has focus, and key calls a given control's listeners directly with a chosen
 * character, key code and modifiers.
 */
package com.vector.ctrl.grid.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.GridTestSupport;

class ViewerFilterTest extends GridTestSupport {

    private FilterControl filterControl;
    private TableViewer viewer;
    /**
     * Filled by the DefaultSelection listener, so the test can check that Enter in the filter box
     * opens the match.
     */
    private final List<String> defaultSelections = new ArrayList<>();

    private void createViewer(String... elements) {
        shell.setLayout(new GridLayout());
        filterControl = new FilterControl();
        filterControl.create(shell, true);
        viewer = new TableViewer(shell, SWT.BORDER);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LabelProvider());
        viewer.setInput(elements);
        // String.valueOf turns an empty selection into "null" instead of failing.
        viewer.getTable().addListener(SWT.DefaultSelection, e -> defaultSelections.add(
                String.valueOf(viewer.getStructuredSelection().getFirstElement())));
        new TableViewerFilter().attach(viewer, filterControl, true);
        shell.open();
        // Focusing the table lets the first posted character arrive there rather than in the
        // filter box.
        viewer.getTable().setFocus();
        pump(50);
    }

    private List<String> shownItems() {
        List<String> items = new ArrayList<>();
        for (TableItem item : viewer.getTable().getItems()) {
            items.add(item.getText());
        }
        return items;
    }

    /** Types the character as a real key press on the focused control. */
    private void type(char character) {
        for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
            Event event = new Event();
            event.type = type;
            // Only the character is set; display.post sends the event through the platform queue
            // to the focused control.
            event.character = character;
            display.post(event);
        }
        pump(50);
    }

    private static void key(Control control, int type, char character, int keyCode, int stateMask) {
        Event event = new Event();
        event.character = character;
        event.keyCode = keyCode;
        event.stateMask = stateMask;
        control.notifyListeners(type, event);
    }

    /** G18: typing in the viewer goes to the filter box, which filters the rows; Enter opens the single match. */
    @Test
    void g18TypeToFilterInTableViewer() {
        createViewer("Alpha", "beta", "FooBar");
        Text text = filterControl.getText();
        assertEquals(FilterControl.EMPTY_FILTER_GRAY_TEXT, text.getText());
        assertFalse(filterControl.isCurrentlyFiltering());

        // A 'b' typed in the table lands in the filter box and keeps the rows containing b in any
        // case: beta and FooBar.
        type('b');
        assertEquals("b", text.getText());
        assertEquals(List.of("beta", "FooBar"), shownItems());
        type('e'); // the focused filter box takes it after the first character
        assertEquals("be", text.getText());
        viewer.getTable().setFocus();
        // Shift+T sent straight to the table is appended, giving "beT" and dropping FooBar.
        key(viewer.getTable(), SWT.KeyDown, 'T', 't', SWT.SHIFT);
        assertEquals("beT", text.getText());
        assertEquals(List.of("beta"), shownItems());

        // Enter released in the box with a single match fires the default selection on beta and
        // selects it.
        key(text, SWT.KeyUp, '\r', SWT.CR, 0);
        assertEquals(List.of("beta"), defaultSelections);
        assertEquals("beta", ((IStructuredSelection) viewer.getSelection()).getFirstElement());
    }

    /** G18: the filter text matches case-insensitively anywhere, capitals also as camel-case initials; a broken pattern or an empty text filters nothing. */
    @Test
    void g18FilterPatternRules() {
        createViewer("Alpha", "beta", "FooBar", "a[b");
        Text text = filterControl.getText();
        // "PH" matches Alpha regardless of case, and "FB" matches FooBar by its capital initials.
        // "[" shows all four rows, even "a[b", which contains it literally. "ooB" matches as a
        // plain substring.
        text.setText("PH");
        assertEquals(List.of("Alpha"), shownItems());
        text.setText("FB");
        assertEquals(List.of("FooBar"), shownItems());
        text.setText("[");
        assertEquals(4, shownItems().size());
        text.setText("ooB");
        assertEquals(List.of("FooBar"), shownItems());
        text.setText("");
        assertEquals(4, shownItems().size());
    }

    /** G18: keys with Ctrl or Alt, blanks and control characters are not typed into the filter; Arrow Down selects the first row. */
    @Test
    void g18KeysThatDoNotFilter() {
        createViewer("Alpha", "beta");
        // Ctrl+a, Alt+a, a blank and a tab sent to the table must all leave the filter idle.
        key(viewer.getTable(), SWT.KeyDown, 'a', 'a', SWT.CTRL);
        key(viewer.getTable(), SWT.KeyDown, 'a', 'a', SWT.ALT);
        key(viewer.getTable(), SWT.KeyDown, ' ', ' ', 0);
        key(viewer.getTable(), SWT.KeyDown, '\t', SWT.TAB, 0);
        assertFalse(filterControl.isCurrentlyFiltering());
        assertEquals(2, shownItems().size());

        // Releasing Arrow Down in the filter box selects row 0 of the table.
        key(filterControl.getText(), SWT.KeyUp, (char) 0, SWT.ARROW_DOWN, 0);
        assertEquals(0, viewer.getTable().getSelectionIndex());
    }

    /** G18: the delete icon shows only while filtering; clicking it clears the filter and shows the hint again. */
    @Test
    void g18DeleteIconClearsFilter() {
        createViewer("Alpha", "beta");
        Text text = filterControl.getText();
        Composite box = text.getParent();
        // The second child of the text's parent is taken as the delete icon; its GridData exclude
        // flag tells whether the layout shows it.
        Label deleteIcon = (Label) box.getChildren()[1];
        assertTrue(((GridData) deleteIcon.getLayoutData()).exclude);
        text.setText("al");
        assertEquals(List.of("Alpha"), shownItems());
        assertFalse(((GridData) deleteIcon.getLayoutData()).exclude);

        deleteIcon.notifyListeners(SWT.MouseDown, new Event());
        assertEquals(2, shownItems().size());
        assertEquals(FilterControl.EMPTY_FILTER_GRAY_TEXT, text.getText());
        assertFalse(filterControl.isCurrentlyFiltering());
        assertTrue(((GridData) deleteIcon.getLayoutData()).exclude);
    }

    /** G18: the gray caption shows while the field is empty and unfocused, and goes away on focus and typing. */
    @Test
    void g18UnfocusedGrayText() {
        Text text = new Text(shell, SWT.SINGLE);
        TextControlUnfocusedGrayText grayText = new TextControlUnfocusedGrayText();
        grayText.attach(text, "<Search>");
        assertEquals("<Search>", text.getText());
        // While the hint shows, the text uses the widget's normal shadow color, and typed text
        // switches it to the normal foreground color.
        assertEquals(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW), text.getForeground());

        text.notifyListeners(SWT.FocusIn, new Event());
        assertEquals("", text.getText());
        text.setText("x");
        assertEquals(display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND), text.getForeground());
        text.notifyListeners(SWT.FocusOut, new Event());
        assertEquals("x", text.getText());

        text.setText("");
        // Losing focus with an empty field brings the hint back. Because the field is empty and
        // unfocused, setGrayText replaces the shown hint at once.
        text.notifyListeners(SWT.FocusOut, new Event());
        assertEquals("<Search>", text.getText());
        grayText.setGrayText("<Other>");
        assertEquals("<Other>", text.getText());

        // attach accepts only Text widgets; a Button is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> grayText.attach(new Button(shell, SWT.PUSH), "x"));
    }

    /** G18: attaching the filter to another viewer and filter box detaches it from the first ones. */
    @Test
    void g18ReattachDetachesOldViewer() {
        createViewer("Alpha", "beta");
        TableViewerFilter filter = new TableViewerFilter();
        TableViewer other = new TableViewer(shell, SWT.BORDER);
        other.setContentProvider(ArrayContentProvider.getInstance());
        other.setLabelProvider(new LabelProvider());
        other.setInput(new String[] { "Alpha", "beta" });
        FilterControl otherBox = new FilterControl();
        otherBox.create(shell, true);
        // The new filter is attached first to the existing viewer and box, then to the other ones.
        // After that, the first viewer must hold only the filter attached in createViewer.
        filter.attach(viewer, filterControl, true);
        filter.attach(other, otherBox, false);

        // The 'b' is handled by the filter from createViewer, which still leaves beta as the only
        // row of the first viewer.
        key(viewer.getTable(), SWT.KeyDown, 'b', 'b', 0);
        assertEquals(1, viewer.getFilters().length);
        // Attached with false, a key in the other table is expected not to start filtering in its
        // box, while text set directly still filters that table.
        key(other.getTable(), SWT.KeyDown, 'b', 'b', 0);
        assertFalse(otherBox.isCurrentlyFiltering());
        otherBox.getText().setText("al");
        assertEquals(1, other.getTable().getItemCount());
        assertEquals(List.of("beta"), shownItems());
    }
}
