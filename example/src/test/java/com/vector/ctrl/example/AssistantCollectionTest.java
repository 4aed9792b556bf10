package com.vector.ctrl.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;
import org.eclipse.nebula.widgets.nattable.widget.NatCombo;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer.MoveDirectionEnum;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.assistant.IAssistantCollectionControlSpecification;
import com.vector.ctrl.assistant.IAssistantPage;

class AssistantCollectionTest extends AssistantGridTestSupport {

    /** An edited item: a name and a kind. */
    static class Entry {
        String name;
        String kind;

        Entry(String name, String kind) {
            this.name = name;
            this.kind = kind;
        }

        @Override
        public String toString() {
            return name + "/" + kind;
        }
    }

    private static final ImageDescriptor IMAGE = ImageDescriptor.getMissingImageDescriptor();

    private final List<Entry> entries = new ArrayList<>(List.of(new Entry("alpha", "in"), new Entry("beta", "out")));

    /** Shows a page with a collection grid over the entries in the shell, through {@code IAssistantPage.form}. */
    private void show(Consumer<IAssistantCollectionControlSpecification<Entry>> specification) {
        IAssistantPage<Object> page = (parent, spec) -> grid = spec.collectionControl(parent, () -> entries,
                specification);
        IAssistantPage.form(page).accept(shell);
        shell.layout(true, true);
        pump(300);
    }

    private static IAssistantCollectionControlSpecification<Entry> nameColumn(
            IAssistantCollectionControlSpecification<Entry> spec) {
        return spec.column(c -> c.title("Name").labelProvider(e -> e.name).textEditor((e, text) -> e.name = text));
    }

    /** The rows shown, as "name/kind". */
    private List<String> shown() {
        settle();
        List<String> rows = new ArrayList<>();
        for (int row = 1; row < table().getRowCount(); row++) {
            rows.add(text(column("Name"), row) + "/" + text(column("Kind"), row));
        }
        return rows;
    }

    /** Selects the cell by a click and starts editing it with F2. */
    private ICellEditor edit(String name, String title) {
        click(column(title), row(name));
        key(SWT.F2);
        return table().getActiveCellEditor();
    }

    private void type(ICellEditor editor, String text) {
        ((Text) editor.getEditorControl()).setText(text);
        Event enter = new Event();
        enter.keyCode = SWT.CR;
        enter.character = '\r';
        editor.getEditorControl().notifyListeners(SWT.KeyDown, enter);
        pump(100);
    }

    /** C9: a text edit is written back to the item, a toolbar action adds one and the grid shows it. */
    @Test
    void c9EditCellAndAddFromToolbar() {
        show(spec -> nameColumn(spec).column(c -> c.title("Kind").labelProvider(e -> e.kind))
                .action(a -> a.label("Add").tooltip("Add an entry").image(IMAGE)
                        .action(() -> entries.add(new Entry("new", "in")))));
        assertEquals(List.of("alpha/in", "beta/out"), shown());
        assertEquals(1, widgets(shell, Text.class).size());

        type(edit("beta", "Name"), "delta");
        assertEquals("delta", entries.get(1).name);

        press("Add an entry");
        assertEquals(List.of("alpha/in", "delta/out", "new/in"), shown());
    }

    /** C9: a combo offers the item's choices and writes the chosen one back; with one choice the cell is read-only. */
    @Test
    void c9ComboEditor() {
        show(spec -> nameColumn(spec).column(c -> c.title("Kind").labelProvider(e -> e.kind).comboBoxEditor(
                e -> e.name.equals("alpha") ? List.of("in", "out") : List.of("out"), (e, value) -> e.kind = (String) value)));

        ICellEditor combo = edit("alpha", "Kind");
        ((NatCombo) combo.getEditorControl()).select(1);
        combo.commit(MoveDirectionEnum.NONE);
        pump(100);
        assertEquals("out", entries.get(0).kind);

        ICellEditor readOnly = edit("beta", "Kind");
        assertNull(readOnly == null ? null : readOnly.getEditorControl());
    }

    /** C9: a custom editor gets the edited rows and replaces them; the grid then shows the collection again. */
    @Test
    void c9CustomEditor() {
        List<Object> edited = new ArrayList<>();
        show(spec -> spec.column(c -> c.title("Name").labelProvider(e -> e.name).customEditor(rows -> {
            edited.addAll(rows);
            Entry row = (Entry) rows.get(0);
            entries.set(entries.indexOf(row), new Entry(row.name + "*", row.kind));
        })).column(c -> c.title("Kind").labelProvider(e -> e.kind)));
        Entry beta = entries.get(1);

        edit("beta", "Name");
        assertEquals(List.of(beta), edited);
        assertEquals(List.of("alpha/in", "beta*/out"), shown());
    }

    /** C9: a toolbar action is enabled by a selected row and acts on it; disabled, it shows its reason. */
    @Test
    void c9ToolbarActionEnablement() {
        show(spec -> nameColumn(spec).column(c -> c.title("Kind").labelProvider(e -> e.kind)).action(a -> a
                .label("Remove").tooltip("Remove the entry").image(IMAGE)
                .isEnabled(() -> grid == null || selected().isEmpty() ? "Select an entry first." : null)
                .action(() -> entries.removeAll(selected()))));
        ToolItem remove = toolItems().get(0);
        assertFalse(remove.getEnabled());

        click(column("Name"), row("beta"));
        assertTrue(remove.getEnabled());
        assertEquals("Remove the entry", remove.getToolTipText());
        press("Remove the entry");
        assertEquals(List.of("alpha/in"), shown());
        pump(200);
        assertFalse(remove.getEnabled());
        assertEquals("Select an entry first.", remove.getToolTipText());
    }

    /** C9: the quick-type filter box can be hidden; a toolbar action without an image is refused. */
    @Test
    void c9HiddenFilterAndActionWithoutImage() {
        show(spec -> nameColumn(spec).hideQuickTypeFilter());
        assertEquals(List.of(), widgets(shell, Text.class));

        assertThrows(IllegalStateException.class, () -> show(spec -> nameColumn(spec)
                .action(a -> a.label("Add").action(() -> entries.add(new Entry("new", "in"))))));
    }

    private List<?> selected() {
        return ((IStructuredSelection) grid.getSelectionProvider().getSelection()).toList();
    }
}
