package com.vector.ctrl.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer.MoveDirectionEnum;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.assistant.IAssistantCollectionControlSpecification;
import com.vector.ctrl.assistant.IAssistantPage;

class AssistantCollectionTest extends AssistantGridSupport {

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
                .action(a -> a.label("Add").image(IMAGE).action(() -> entries.add(new Entry("new", "in")))));
        assertEquals(List.of("alpha/in", "beta/out"), shown());

        type(edit("beta", "Name"), "delta");
        assertEquals("delta", entries.get(1).name);

        press("Add");
        assertEquals(List.of("alpha/in", "delta/out", "new/in"), shown());
    }
}
