package com.vector.ctrl.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.assistant.IAssistantPage;
import com.vector.ctrl.assistant.IAssistantSelectionControlSpecification;
import com.vector.ctrl.grid.GridControl;

class AssistantSelectionTest extends HostTestSupport {

    private GridControl<String> grid;
    private IAssistantSelectionControlSpecification<String> selection;
    private final List<String> chosen = new ArrayList<>();
    private String single;

    /** Shows a page with a selection grid over the items in the shell, through {@code IAssistantPage.form}. */
    private void show(List<String> items, Consumer<IAssistantSelectionControlSpecification<String>> specification) {
        IAssistantPage<Object> page = (parent, spec) -> grid = spec.selectionControl(parent, items, s -> {
            selection = s;
            specification.accept(s.column(c -> c.title("Name").labelProvider(name -> name)));
        });
        IAssistantPage.form(page).accept(shell);
        shell.layout(true, true);
        pump(300);
    }

    private void multi(List<String> items, List<String> initial) {
        chosen.addAll(initial);
        show(items, s -> s.multiSelection(() -> chosen, list -> {
            chosen.clear();
            chosen.addAll(list);
        }));
    }

    private NatTable table() {
        return grid.getContext().getTable();
    }

    private int column(String title) {
        for (int column = 0; column < table().getColumnCount(); column++) {
            if (title.equals(table().getDataValueByPosition(column, 0))) {
                return column;
            }
        }
        throw new AssertionError("no column " + title);
    }

    private int nameColumn() {
        return column("Name");
    }

    private int row(String name) {
        for (int row = 1; row < table().getRowCount(); row++) {
            if (name.equals(table().getDataValueByPosition(nameColumn(), row))) {
                return row;
            }
        }
        throw new AssertionError("row not shown: " + name);
    }

    /** The names shown, each with "+" before it if its checkbox is ticked. */
    private List<String> shown() {
        List<String> rows = new ArrayList<>();
        int name = nameColumn();
        for (int row = 1; row < table().getRowCount(); row++) {
            boolean checked = Boolean.TRUE.equals(table().getDataValueByPosition(name - 1, row));
            rows.add((checked ? "+" : "") + table().getDataValueByPosition(name, row));
        }
        return rows;
    }

    private void mouse(int type, int button, int x, int y) {
        Event event = new Event();
        event.button = button;
        event.count = 1;
        event.x = x;
        event.y = y;
        table().notifyListeners(type, event);
    }

    private void clickCheckbox(String name) {
        Rectangle bounds = table().getCellByPosition(nameColumn() - 1, row(name)).getBounds();
        int x = bounds.x + bounds.width / 2;
        int y = bounds.y + bounds.height / 2;
        mouse(SWT.MouseDown, 1, x, y);
        mouse(SWT.MouseUp, 1, x, y);
        pump(display.getDoubleClickTime() + 200);
    }

    private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                found.addAll(find(composite, type));
            }
        }
        return found;
    }

    private List<String> toolTips() {
        List<String> tips = new ArrayList<>();
        for (ToolBar bar : find(shell, ToolBar.class)) {
            for (ToolItem item : bar.getItems()) {
                tips.add(item.getToolTipText());
            }
        }
        return tips;
    }

    private void press(String toolTip) {
        for (ToolBar bar : find(shell, ToolBar.class)) {
            for (ToolItem item : bar.getItems()) {
                if (toolTip.equals(item.getToolTipText())) {
                    item.notifyListeners(SWT.Selection, new Event());
                    pump(100);
                    return;
                }
            }
        }
        throw new AssertionError("no tool item " + toolTip + " in " + toolTips());
    }

    private void tick(Button checkbox, boolean selected) {
        checkbox.setSelection(selected);
        checkbox.notifyListeners(SWT.Selection, new Event());
        pump(100);
    }

    /** Opens the context menu on the row's cell in the column and chooses the item. */
    private void chooseFromMenu(String name, String title, String label) {
        Rectangle bounds = table().getCellByPosition(column(title), row(name)).getBounds();
        Menu[] shown = { null };
        Listener listener = e -> {
            if (e.widget instanceof Menu menu) {
                shown[0] = menu;
            }
        };
        display.addFilter(SWT.Show, listener);
        try {
            mouse(SWT.MouseDown, 3, bounds.x + 5, bounds.y + bounds.height / 2);
            pumpUntil(() -> shown[0] != null);
        } finally {
            display.removeFilter(SWT.Show, listener);
        }
        assertNotNull(shown[0], "no context menu");
        try {
            List<String> labels = new ArrayList<>();
            for (MenuItem item : shown[0].getItems()) {
                labels.add(item.getText());
                if (item.getText().equals(label)) {
                    item.notifyListeners(SWT.Selection, new Event());
                    pump(100);
                    return;
                }
            }
            throw new AssertionError("no item " + label + " in " + labels);
        } finally {
            if (!shown[0].isDisposed()) {
                shown[0].setVisible(false);
            }
            pump(50);
        }
    }

    /** C8: the user ticks and unticks rows, the caller checks one from code; the setter gets the checked list. */
    @Test
    void c8CheckRowsByClickAndFromCode() {
        multi(List.of("alpha", "beta", "gamma"), List.of("beta"));
        assertEquals(List.of("alpha", "+beta", "gamma"), shown());

        clickCheckbox("gamma");
        assertEquals(List.of("beta", "gamma"), chosen);
        clickCheckbox("beta");
        assertEquals(List.of("gamma"), chosen);

        selection.setChecked("alpha", true);
        assertEquals(List.of("gamma", "alpha"), chosen);
        assertEquals(List.of("+alpha", "beta", "+gamma"), shown());
    }

    /** C8: single selection keeps one checked row and has no Select All/None; unticking gives null. */
    @Test
    void c8SingleSelection() {
        single = "alpha";
        show(List.of("alpha", "beta", "gamma"), s -> s.singleSelection(() -> single, value -> single = value));
        assertEquals(List.of("+alpha", "beta", "gamma"), shown());
        assertEquals(List.of(), toolTips());

        clickCheckbox("gamma");
        assertEquals("gamma", single);
        assertEquals(List.of("alpha", "beta", "+gamma"), shown());
        clickCheckbox("gamma");
        assertNull(single);
    }

    /** C8: Select All checks every row, Deselect All none; setChecked changes only what differs. */
    @Test
    void c8SelectAllAndNone() {
        multi(List.of("alpha", "beta", "gamma"), List.of());
        press("Select All");
        assertEquals(List.of("alpha", "beta", "gamma"), chosen);
        assertEquals(List.of("+alpha", "+beta", "+gamma"), shown());

        press("Deselect All");
        assertEquals(List.of(), chosen);
        assertEquals(List.of("alpha", "beta", "gamma"), shown());

        selection.setChecked("beta", false);
        selection.setChecked(null, true);
        assertEquals(List.of(), chosen);
    }

    /** C10: a column's context menu action runs on the clicked row and the grid shows the items again. */
    @Test
    void c10ContextMenuActionOnRow() {
        List<String> items = new ArrayList<>(List.of("alpha", "beta", "gamma"));
        List<Object> clicked = new ArrayList<>();
        show(items, s -> s.multiSelection(() -> chosen, chosen::addAll).column(c -> c.title("Size")
                .labelProvider(String::length).contextMenu((rows, menu) -> menu.action(a -> a.label("Remove")
                        .action(() -> {
                            clicked.addAll(rows);
                            items.removeAll(rows);
                        })))));

        chooseFromMenu("beta", "Size", "Remove");
        assertEquals(List.of("beta"), clicked);
        assertEquals(List.of("alpha", "gamma"), shown());
    }

    /** C11: a filter widget above the grid hides rows; hidden rows are unchecked, Select All checks the shown ones. */
    @Test
    void c11FilterAboveGrid() {
        Button[] onlyShort = { null };
        chosen.addAll(List.of("alpha", "pi"));
        show(List.of("alpha", "beta", "gamma", "pi"), s -> s.multiSelection(() -> chosen, list -> {
            chosen.clear();
            chosen.addAll(list);
        }).filter(parent -> {
            parent.setLayout(new FillLayout());
            onlyShort[0] = new Button(parent, SWT.CHECK);
            onlyShort[0].setText("Short names");
            return name -> !onlyShort[0].getSelection() || name.length() <= 4;
        }));
        assertTrue(onlyShort[0].isVisible());

        tick(onlyShort[0], true);
        assertEquals(List.of("beta", "+pi"), shown());
        assertEquals(List.of("pi"), chosen);

        press("Select All");
        assertEquals(List.of("beta", "pi"), chosen);
        tick(onlyShort[0], false);
        assertEquals(List.of("alpha", "+beta", "gamma", "+pi"), shown());
    }
}
