package com.vector.ctrl.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.TextCtrlUpdateListener;
import com.vector.ctrl.assistant.IAssistantPage;
import com.vector.ctrl.assistant.IAssistantPageSpecification;
import com.vector.ctrl.assistant.IAssistantSelectionControlSpecification;

class AssistantSelectionTest extends AssistantGridTestSupport {

    private IAssistantPageSpecification<Object> pageSpec;
    private IAssistantSelectionControlSpecification<String> selection;
    private final List<String> chosen = new ArrayList<>();
    private String single;

    private boolean checkboxAbove;

    /** Shows a page with a selection grid over the items in the shell, through {@code IAssistantPage.form}. */
    private void show(List<String> items, Consumer<IAssistantSelectionControlSpecification<String>> specification) {
        IAssistantPage<Object> page = (parent, spec) -> grid = spec.selectionControl(checkboxAbove ? new Button(parent, SWT.CHECK).getParent() : parent, items, s -> {
            pageSpec = spec;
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

    private void clickCheckbox(String name) {
        click(column("Name") - 1, row(name));
    }

    /** The names shown, each with "+" before it if its checkbox is ticked. */
    private List<String> shown() {
        settle();
        List<String> rows = new ArrayList<>();
        int name = column("Name");
        for (int row = 1; row < table().getRowCount(); row++) {
            boolean checked = Boolean.TRUE.equals(table().getDataValueByPosition(name - 1, row));
            rows.add((checked ? "+" : "") + text(name, row));
        }
        return rows;
    }

    private void tick(Button checkbox, boolean selected) {
        checkbox.setSelection(selected);
        checkbox.notifyListeners(SWT.Selection, new Event());
        pump(100);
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
        assertEquals(List.of(), toolItems());

        clickCheckbox("gamma");
        assertEquals("gamma", single);
        assertEquals(List.of("alpha", "beta", "+gamma"), shown());
        clickCheckbox("gamma");
        assertNull(single);
    }

    /** C8: Select All checks every row, Deselect All none. */
    @Test
    void c8SelectAllAndNone() {
        multi(List.of("alpha", "beta", "gamma"), List.of());
        press("Select All");
        assertEquals(List.of("alpha", "beta", "gamma"), chosen);
        assertEquals(List.of("+alpha", "+beta", "+gamma"), shown());

        press("Deselect All");
        assertEquals(List.of(), chosen);
        assertEquals(List.of("alpha", "beta", "gamma"), shown());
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

    /** C8: in an assistant a setter's refusal is the page's error; a double click on a row finishes. */
    @Test
    void c8InAssistantRefusalAndDoubleClick() {
        List<String> seen = new ArrayList<>();
        Optional<Object> result = show((parent, page) -> {
            grid = page.selectionControl(parent, List.of("alpha", "beta"), s -> s.multiSelection(() -> chosen, list -> {
                if (list.size() > 1) {
                    throw new IllegalArgumentException("Choose one name.");
                }
                chosen.clear();
                chosen.addAll(list);
            }).column(c -> c.title("Name").labelProvider(name -> name)));
            page.defaultGridLayout().generateLayout(parent);
            page.finish(() -> monitor -> List.copyOf(chosen));
        }, dialog -> {
            Button finish = button(dialog.getShell(), IDialogConstants.FINISH_ID);
            clickCheckbox("alpha");
            clickCheckbox("beta");
            seen.add(message(dialog) + ", finish " + finish.isEnabled());
            clickCheckbox("beta");
            seen.add(message(dialog) + ", finish " + finish.isEnabled());
            doubleClick(column("Name"), row("beta"));
        });
        assertEquals(List.of("Choose one name. (error), finish false", "null, finish true"), seen);
        assertEquals(Optional.of(List.of("alpha")), result);
    }

    /** C10: a context menu action can be disabled for the rows it was opened on. */
    @Test
    void c10MenuActionEnabledPerRow() {
        List<Object> removed = new ArrayList<>();
        show(List.of("alpha", "beta"), s -> s.multiSelection(() -> chosen, chosen::addAll).column(c -> c.title("Size")
                .labelProvider(String::length).contextMenu((rows, menu) -> menu.action(a -> a.label("Remove")
                        .isEnabled(() -> rows.contains("beta") ? "beta is fixed" : null)
                        .action(() -> removed.addAll(rows))))));

        assertEquals(List.of("Remove (disabled)"), menuItems("beta", "Size"));
        chooseFromMenu("alpha", "Size", "Remove");
        assertEquals(List.of("alpha"), removed);
    }

    /** C11: the selection's filter and a column's filter both apply, also below another control. */
    @Test
    void c11SelectionAndColumnFiltersCombine() {
        checkboxAbove = true;
        Button[] onlyShort = { null };
        Button[] onlyA = { null };
        show(List.of("alpha", "beta", "pi", "tau"), s -> s.multiSelection(() -> chosen, chosen::addAll).filter(parent -> {
            parent.setLayout(new FillLayout());
            onlyShort[0] = new Button(parent, SWT.CHECK);
            return name -> !onlyShort[0].getSelection() || name.length() <= 3;
        }).column(c -> c.title("Size").labelProvider(String::length).filter(parent -> {
            parent.setLayout(new FillLayout());
            onlyA[0] = new Button(parent, SWT.CHECK);
            return name -> !onlyA[0].getSelection() || name.contains("a");
        })));

        tick(onlyShort[0], true);
        assertEquals(List.of("pi", "tau"), shown());
        tick(onlyA[0], true);
        assertEquals(List.of("tau"), shown());
        tick(onlyShort[0], false);
        assertEquals(List.of("alpha", "beta", "tau"), shown());
    }

    /** C11: a text filter made by the page filters the rows as the user types. */
    @Test
    void c11TextFilter() {
        AtomicReference<String> part = new AtomicReference<>("");
        show(List.of("alpha", "beta", "gamma"), s -> s.multiSelection(() -> chosen, chosen::addAll).filter(parent -> {
            pageSpec.text(parent, SWT.BORDER, "Filter", part::get, part::set, Function.identity(), Function.identity(),
                    null);
            return name -> name.contains(part.get());
        }));

        Text text = widgets(shell, Text.class).stream().filter(t -> t.getData() instanceof TextCtrlUpdateListener)
                .findFirst().orElseThrow();
        text.setText("mm");
        assertTrue(pumpUntil(() -> grid.getTransformedDataSourceList().size() == 1));
        assertEquals(List.of("gamma"), shown());
    }
}
