/*
 * Checks that cell edits in the grid reach the row objects through the column providers. It covers
 * text, combo and checkbox editors, painting checkboxes by dragging, read-only and editorless
 * columns, validators, and multi-row updates in one transaction. grid() builds three Editable
 * providers whose getters and setters read and write Row fields or the flagged set, so each
 * assertion inspects the rows or that set directly. startEdit and typeAndEnter drive the editors
 * with mouse and key events. log collects what the unhandled-activation hook and the transaction
 * provider report.
 */
package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.widget.NatCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.editing.CellEditors;
import com.vector.ctrl.grid.editing.MultiUpdateDataCommand;
import com.vector.ctrl.grid.editing.TypingPatternValidator;
import com.vector.ctrl.grid.schema.DataSchemaBuilder;
import com.vector.ctrl.grid.schema.EValueType;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.TableSchemaBuilder;

class GridEditingTest extends GridTestSupport {

    /**
     * Holds the checkbox state: a row is checked exactly when it is in this set, and both the Flag
     * getter and setter go through it.
     */
    final Set<Row> flagged = new HashSet<>();
    /**
     * Written by handleUnhandledEditorActivation and by the transaction provider in
     * multiUpdateInOneTransaction; tests assert its exact content.
     */
    final List<String> log = new ArrayList<>();

    /** A column provider that writes back through a setter and offers the given editor. */
    class Editable extends Prop {
        final BiConsumer<Row, Object> setter;
        /**
         * Not final, so a test can switch to a read-only editor or to null partway through; null
         * makes getCellEditor return null.
         */
        Supplier<ICellEditor> editor;
        /**
         * Null unless a test sets one; the same validator is returned for every cell of the
         * column.
         */
        IValidator validator;
        /**
         * One flag for the whole column, so setting it false makes every cell of that column
         * read-only.
         */
        boolean changeable = true;

        Editable(Function<Row, Object> getter, BiConsumer<Row, Object> setter, Supplier<ICellEditor> editor) {
            super(getter);
            this.setter = setter;
            this.editor = editor;
        }

        @Override
        public void setCellData(Row row, Object value) {
            setter.accept(row, value);
        }

        @Override
        public boolean isChangeable(Row row, Object value) {
            return changeable;
        }

        @Override
        public ICellEditor getCellEditor(Row row, Object value) {
            return editor == null ? null : editor.get();
        }

        @Override
        public IValidator getCellEditorValidator(Row row, Object value) {
            return validator;
        }

        @Override
        public void handleUnhandledEditorActivation(List<Row> rows, List<?> values) {
            log.add("unhandled " + rows + " " + values);
        }
    }

    Editable name;
    Editable value;
    Editable flag;

    /** Columns Name (text editor), Value (combo "1".."3") and Flag (checkbox); no initial sort. */
    private GridControl<Row> grid(Row... rows) {
        name = new Editable(r -> r.name, (r, v) -> r.name = (String) v, CellEditors::createText);
        // The getter shows the int as a String and the setter parses a String back, so the combo
        // offers "1" to "3" as text and choosing "3" stores 3.
        value = new Editable(r -> String.valueOf(r.value), (r, v) -> r.value = Integer.parseInt((String) v),
                () -> CellEditors.createCombo("1", "2", "3"));
        // The checked state is membership in flagged. The setter adds on true and removes on
        // false, so the value must be a Boolean.
        flag = new Editable(r -> flagged.contains(r), (r, v) -> {
            if ((Boolean) v) {
                flagged.add(r);
            } else {
                flagged.remove(r);
            }
        }, CellEditors::createCheckbox);
        TableSchemaBuilder<Row> tableBuilder = new TableSchemaBuilder<>(false);
        IColumn<Row> nameCol = tableBuilder.addColumn("Name");
        IColumn<Row> valueCol = tableBuilder.addColumn("Value");
        IColumn<Row> flagCol = tableBuilder.addColumn("Flag", EValueType.BOOLEAN);
        DataSchemaBuilder<Row> dataBuilder = new DataSchemaBuilder<>();
        dataBuilder.associateProviderSet(nameCol, name);
        dataBuilder.associateProviderSet(valueCol, value);
        dataBuilder.associateProviderSet(flagCol, flag);
        // The rows go in as a mutable ArrayList copy of the varargs.
        return createGrid(new GridControlBuilder<Row>().table().schema(tableBuilder.build(dataBuilder.build())),
                new ArrayList<>(List.of(rows)));
    }

    private void startEdit(NatTable table, int column, int bodyRow) {
        // Selects the cell with a click; F2 then opens the editor on the selected cell.
        clickCell(table, column, bodyRow, SWT.NONE);
        pump(600);
        key(table, SWT.F2, SWT.NONE);
        pump(50);
    }

    private void typeAndEnter(NatTable table, String text) {
        // Works only while a text editor is open, because the editor control is cast to Text.
        Text editor = (Text) table.getActiveCellEditor().getEditorControl();
        editor.setText(text);
        // Enter commits the text. A validator may reject it, which leaves the editor open.
        key(editor, SWT.CR, SWT.NONE);
        pump(50);
    }

    private void clickCheckbox(NatTable table, int bodyRow) {
        // Column 2 is Flag, and one click on its checkbox toggles the value.
        clickCell(table, 2, bodyRow, SWT.NONE);
        pump(50);
    }

    /** G27: text, combo and checkbox edits are written back to the rows. */
    @Test
    void g27EditTextComboAndCheckbox() {
        Row a = new Row("a", 1);
        GridControl<Row> grid = grid(a, new Row("b", 2));
        NatTable table = natTable(grid);

        startEdit(table, 0, 0);
        typeAndEnter(table, "alpha");
        assertEquals("alpha", a.name);
        assertEquals("alpha", table.getCellByPosition(0, bodyRow(table, 0)).getDataValue());

        startEdit(table, 1, 0);
        ((NatCombo) table.getActiveCellEditor().getEditorControl()).select(2);
        grid.commitActiveEditor();
        pump(50);
        assertEquals(3, a.value);

        // The first click adds a to flagged, and the second click removes it again.
        clickCheckbox(table, 0);
        assertTrue(flagged.contains(a));
        clickCheckbox(table, 0);
        assertFalse(flagged.contains(a));
    }

    /** G27: a drag over checkboxes gives every passed cell with the first cell's value its new value. */
    @Test
    void checkboxDragSetsPassedCells() {
        Row a = new Row("a", 1);
        Row b = new Row("b", 2);
        Row c = new Row("c", 3);
        Row d = new Row("d", 4);
        // c starts checked while the first cell, a, is unchecked, so the drag sets every passed
        // cell to true: a, b and d are added, and c stays.
        flagged.add(c);
        GridControl<Row> grid = grid(a, b, c, d);
        NatTable table = natTable(grid);
        Rectangle first = cellBounds(table, 2, 0);
        Rectangle last = cellBounds(table, 2, 3);
        int x = first.x + first.width / 2;
        table.notifyListeners(SWT.MouseDown, mouse(x, first.y + first.height / 2, SWT.NONE));
        // Moves in 5-pixel steps with the left button held, from the middle of row 0 to the middle
        // of row 3, so the drag passes every row's Flag cell.
        for (int y = first.y + first.height / 2; y <= last.y + last.height / 2; y += 5) {
            table.notifyListeners(SWT.MouseMove, mouse(x, y, SWT.BUTTON1));
        }
        table.notifyListeners(SWT.MouseUp, mouse(x, last.y + last.height / 2, SWT.BUTTON1));
        pump(50);
        assertEquals(Set.of(a, b, c, d), flagged);
    }

    /** G27: read-only cells and a read-only editor write nothing; without an editor the column's hook gets the selection. */
    @Test
    void readOnlyAndUnhandledEditing() {
        Row a = new Row("a", 1);
        GridControl<Row> grid = grid(a);
        NatTable table = natTable(grid);

        name.changeable = false;
        startEdit(table, 0, 0);
        // No editor opens, and the row keeps its name.
        assertNull(table.getActiveCellEditor());
        assertEquals("a", a.name);

        flag.changeable = false;
        clickCheckbox(table, 0);
        assertTrue(flagged.isEmpty());

        // The read-only editor opens nothing either, and the value stays 1.
        value.editor = CellEditors::createReadOnly;
        startEdit(table, 1, 0);
        assertNull(table.getActiveCellEditor());
        assertEquals(1, a.value);

        value.editor = null;
        // There is no click here, so F2 acts on the Value cell that is still selected. With no
        // editor, the column's hook gets row a and its shown value "1".
        key(table, SWT.F2, SWT.NONE);
        assertEquals(List.of("unhandled [a] [1]"), log);
    }

    /** G27: a validator keeps rejected input out of the row until the input passes. */
    @Test
    void validationRejectsInput() {
        Row a = new Row("a", 1);
        GridControl<Row> grid = grid(a);
        NatTable table = natTable(grid);
        name.validator = new TypingPatternValidator(Pattern.compile("[a-z]+"));

        startEdit(table, 0, 0);
        // "a1" fails the pattern, so the name stays "a" and the editor stays open; the next
        // typeAndEnter reuses that open editor.
        typeAndEnter(table, "a1");
        assertEquals("a", a.name);
        typeAndEnter(table, "ab");
        assertEquals("ab", a.name);

        // As the last assertion shows, a validator that returns null for any input also keeps the
        // value out of the row.
        name.validator = v -> null;
        startEdit(table, 0, 0);
        typeAndEnter(table, "abc");
        assertEquals("ab", a.name);
    }

    /** G27: a MultiUpdateDataCommand writes one value into several rows inside one transaction. */
    @Test
    void multiUpdateInOneTransaction() {
        Row a = new Row("a", 1);
        Row b = new Row("b", 2);
        Row c = new Row("c", 3);
        GridControl<Row> grid = grid(a, b, c);
        // Wraps the operation between a begin entry and an end entry; the end entry records the
        // three names after the operation has run.
        grid.setTransactionProvider(operation -> {
            log.add("begin");
            operation.run();
            log.add("end " + a.name + b.name + c.name);
        });
        DataLayer dataLayer = ((GridControl<Row>.GridControlNatTable) natTable(grid)).bodyLayer.getBodyDatalayer();
        // Column 0 is Name, and data rows 0 and 2 are a and c because no sort is set. A single
        // begin and a single "end xbx" show that both rows were written in one transaction and
        // that b kept its name.
        dataLayer.doCommand(new MultiUpdateDataCommand(dataLayer, 0, new int[] { 0, 2 }, "x"));
        pump(50);
        assertEquals(List.of("begin", "end xbx"), log);
    }
}
