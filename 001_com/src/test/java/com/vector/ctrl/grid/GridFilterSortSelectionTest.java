/*
 * Exercises filtering, sorting, selection, listeners and refresh on a grid with Name and Value
 * columns, mostly through GridControl's code-level API rather than mouse input. grid() builds the
 * grid from the shared schema, with or without free selection. selected() reads the selection
 * provider, and labels() builds a column filter over the context's text filter label provider.
 * Steps that change filters, sorting or scrolling pump events or wait with pumpUntil before
 * reading the shown rows.
 */
package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.expressions.IIterable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.edit.command.EditCellCommand;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.TextCellEditor;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.event.StructuralRefreshEvent;
import org.eclipse.nebula.widgets.nattable.layer.event.VisualRefreshEvent;
import org.eclipse.nebula.widgets.nattable.reorder.command.ColumnReorderCommand;
import org.eclipse.nebula.widgets.nattable.resize.command.ColumnResizeCommand;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.google.common.collect.Iterators;
import com.vector.ctrl.grid.context.EGridEvent;
import com.vector.ctrl.grid.context.IGridListener;
import com.vector.ctrl.grid.editing.GridControlSelection2;
import com.vector.ctrl.grid.filter.internal.DefaultStringFilter;
import com.vector.ctrl.grid.filter.internal.EmptyStringFilter;
import com.vector.ctrl.grid.schema.DataSchemaBuilder;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.TableSchemaBuilder;

class GridFilterSortSelectionTest extends GridTestSupport {

    /**
     * freeSelection switches the builder to free selection; otherwise the plain builder is used.
     */
    private GridControl<Row> grid(boolean freeSelection, List<Row> rows) {
        GridControlBuilder.ITerminalBuilder<Row> builder = new GridControlBuilder<Row>().table()
                .schema(schema(new TableSchemaBuilder<>()));
        return createGrid(freeSelection ? builder.freeSelection() : builder, rows);
    }

    private static List<Object> selected(GridControl<Row> grid) {
        // Copies the elements of the structured selection into a list, so a test can compare them
        // in order.
        return new ArrayList<>(((IStructuredSelection) grid.getSelectionProvider().getSelection()).toList());
    }

    private DefaultStringFilter labels(GridControl<Row> grid, String... accepted) {
        // Passes only labels equal to the given ones, as columnFilterMatching shows. The labels
        // come from the context's text filter label provider.
        return new DefaultStringFilter(Set.of(accepted), grid.getContext().getTextFilterLabelProvider());
    }

    /** G5: a data filter, a column filter and a sort set from code decide the shown rows. */
    @Test
    void g5FilterAndSortFromCode() {
        GridControl<Row> grid = grid(false, rows("a", 1, "b", 2, "c", 3, "d", 4));
        // The data filter drops a (value 1) and the Name filter drops d, leaving b and c. Sorting
        // Value descending shows c before b.
        grid.setDataFilter(row -> row.value != 1);
        grid.setFilter(nameColumn, labels(grid, "a", "b", "c"));
        grid.setSortMode(valueColumn, SortDirectionEnum.DESC);
        pump(100);
        assertEquals(List.of("c", "b"), shownColumn(natTable(grid), "Name"));
        List<List<String>> painted = new ArrayList<>();
        // Records the Name column on each paint, so the test can wait for a repaint after the data
        // filter is cleared that shows a again, after c and b.
        natTable(grid).addListener(SWT.Paint, e -> painted.add(shownColumn(natTable(grid), "Name")));
        grid.setDataFilter(null);
        assertTrue(pumpUntil(() -> painted.contains(List.of("c", "b", "a"))), "" + painted);
    }

    /** G5 rule: data filter, quick filter and column filters combine; clearing the column filters keeps the others. */
    @Test
    void filtersCombineAndClearAllKeepsDataFilterAndQuickFilter() {
        GridControl<Row> grid = grid(false, rows("alpha", 1, "beta", 2, "gamma", 3, "delta", 4, "zeta", 5));
        // Waits until the quick filter text field is enabled before typing into it.
        assertTrue(pumpUntil(() -> grid.getFilterControl().getText().isEnabled()));
        grid.setDataFilter(row -> row.value != 4);
        // The quick filter "ta" matches beta, delta and zeta. The data filter has already removed
        // delta, which leaves beta and zeta.
        grid.getFilterControl().getText().setText("ta");
        pump(100);
        assertEquals(List.of("beta", "zeta"), shownColumn(natTable(grid), "Name"));

        // The Value labels 2 and 4 keep only beta, since delta is already filtered out.
        grid.setFilter(valueColumn, labels(grid, "2", "4"));
        pump(100);
        assertEquals(List.of("beta"), shownColumn(natTable(grid), "Name"));

        // Only the column filter is removed. The data filter and the quick filter still apply, so
        // beta and zeta come back.
        grid.getContext().clearAllFilters();
        pump(100);
        assertEquals(List.of("beta", "zeta"), shownColumn(natTable(grid), "Name"));
    }

    /** G5 rule: a value filter matches labels exactly; an empty-string filter also passes empty labels. */
    @Test
    void columnFilterMatching() {
        GridControl<Row> grid = grid(false, rows("Beta", 1, "beta", 2, "bet", 3, "", 4, "gamma", 5));
        // Matching is exact and case-sensitive: "Beta" and "bet" fail, and only "beta" passes.
        grid.setFilter(nameColumn, labels(grid, "beta"));
        pump(100);
        assertEquals(List.of("beta"), shownNames(grid));

        // Passes gamma and the empty name, and nothing else.
        grid.setFilter(nameColumn, new EmptyStringFilter(Set.of("gamma"), grid.getContext().getTextFilterLabelProvider()));
        pump(100);
        assertEquals(List.of("", "gamma"), shownNames(grid));

        // Cleared by the column's index, after which all five rows are shown again.
        grid.getContext().clearFilter(nameColumn.getIndex());
        pump(100);
        assertEquals(5, shownNames(grid).size());
    }

    /** G6: set, read, select all filtered and clear the selection from code. */
    @Test
    void g6SelectionFromCode() {
        List<Row> rows = rows("a", 1, "b", 2, "c", 3, "d", 4);
        GridControl<Row> grid = grid(false, rows);
        Row a = rows.get(0), b = rows.get(1), c = rows.get(2), d = rows.get(3);

        // Set in the order c, a but read back as a, c, the order in which the rows are shown.
        grid.getGridController().setSelection(List.of(c, a));
        assertEquals(List.of(a, c), selected(grid));

        grid.setDataFilter(row -> row != b);
        // Selects only the rows the filter lets through: a, c and d.
        grid.selectAllFiltered();
        assertEquals(List.of(a, c, d), selected(grid));

        grid.getGridController().clearSelection();
        assertEquals(List.of(), selected(grid));
    }

    /** G6: free selection reports cells, also as an IIterable; the selection at a point; scrolling a cell into view (data no column holds is ignored). */
    @Test
    void g6CellsPointAndScroll() {
        List<Row> rows = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            // Names run from r00 to r59 and values from 100 to 159, so a name and its value point
            // to the same row.
            rows.add(new Row(String.format("r%02d", i), 100 + i));
        }
        GridControl<Row> grid = grid(true, rows);
        NatTable table = natTable(grid);
        ILayerCell name1 = findCell(table, cell -> "r01".equals(cell.getDataValue()));
        ILayerCell value2 = findCell(table, cell -> Integer.valueOf(102).equals(cell.getDataValue()));
        // Selects the Name cell of r01, then adds the Value cell of r02 with the Ctrl flag set.
        // The result is a cell selection across two rows and two columns.
        table.doCommand(new SelectCellCommand(table, name1.getColumnPosition(), name1.getRowPosition(), false, false));
        table.doCommand(new SelectCellCommand(table, value2.getColumnPosition(), value2.getRowPosition(), false, true));
        List<String> cells = new ArrayList<>();
        ((GridControlSelection2) grid.getSelectionProvider().getSelection()).cellStream()
                .forEach(cell -> cells.add(cell.getRowElement() + "/" + cell.getColumnId() + "=" + cell.getCellData()));
        cells.sort(null);
        assertEquals(List.of("r01/Name=r01", "r02/Value=102"), cells);
        // The IIterable adapter iterates over the same two selected cells.
        IIterable<?> cellData = ((GridControlSelection2) grid.getSelectionProvider().getSelection()).getAdapter(IIterable.class);
        assertEquals(2, Iterators.size(cellData.iterator()));

        Rectangle bounds = value2.getBounds();
        // getSelectionForElementAt takes display coordinates, hence toDisplay on a point just
        // inside the r02 Value cell.
        Point point = table.toDisplay(bounds.x + 2, bounds.y + 2);
        GridControlSelection2 atPoint = (GridControlSelection2) grid.getSelectionForElementAt(point.x, point.y);
        assertEquals(List.of(rows.get(2)), atPoint.toList());
        assertEquals("Value", atPoint.getColumnId());
        assertEquals(List.of(102), atPoint.getCellData());

        // r55 starts outside the viewport.
        assertTrue(!shownColumn(table, "Name").contains("r55"));
        grid.scrollCellIntoViewport(rows.get(55), "no column holds this");
        // 155 is the cell data of r55's Value cell, so this call brings that row into view.
        grid.scrollCellIntoViewport(rows.get(55), 155);
        assertTrue(pumpUntil(() -> shownColumn(table, "Name").contains("r55")));
    }

    /** G6 rule: a selection naming a column selects that column, also after the columns were reordered. */
    @Test
    void selectionColumnAfterReorder() {
        for (boolean free : new boolean[] { false, true }) {
            List<Row> rows = rows("a", 1, "b", 2);
            GridControl<Row> grid = grid(free, rows);
            NatTable table = natTable(grid);
            // Laying out the shell gives the header columns positions before the reorder.
            shell.layout(true, true);
            pump(50);
            // Moves the Value column in front of Name, so column positions no longer follow the
            // schema order.
            table.doCommand(new ColumnReorderCommand(table, headerColumn(table, "Value"),
                    headerColumn(table, "Name")));
            // Names the column by id; the selection anchor must land on Value's new position, not
            // on its original index.
            grid.getSelectionProvider().setSelection(new GridControlSelection2(List.of(rows.get(1)), "Value", List.of(2)));
            GridControlSelection2 selection = (GridControlSelection2) grid.getSelectionProvider().getSelection();
            assertEquals(List.of(rows.get(1)), selection.toList(), "free: " + free);
            assertEquals("Value", selection.getColumnId(), "free: " + free);
            assertEquals(headerColumn(table, "Value"), ((GridControl<Row>.GridControlNatTable) table).bodyLayer
                    .getSelectionLayer().getSelectionAnchor().getColumnPosition(), "free: " + free);
            // Disposing the grid control leaves the shell free for the grid of the next pass.
            grid.getControl().dispose();
        }
    }

    /** G6 rule: after forceSingleSelectionMode, select all and Ctrl-selection keep one row. */
    @Test
    void forcedSingleSelection() {
        List<Row> rows = rows("a", 1, "b", 2, "c", 3);
        GridControl<Row> grid = grid(false, rows);
        NatTable table = natTable(grid);
        // Switched on after the grid is created; the Ctrl-selection and select-all that follow
        // must still leave only one row selected.
        grid.forceSingleSelectionMode();
        ILayerCell a = findCell(table, cell -> "a".equals(cell.getDataValue()));
        ILayerCell c = findCell(table, cell -> "c".equals(cell.getDataValue()));
        table.doCommand(new SelectCellCommand(table, a.getColumnPosition(), a.getRowPosition(), false, false));
        // Ctrl would add c to the selection of a, but single mode keeps only the last selected
        // row, c.
        table.doCommand(new SelectCellCommand(table, c.getColumnPosition(), c.getRowPosition(), false, true));
        assertEquals(List.of(rows.get(2)), selected(grid));
        grid.selectAllFiltered();
        // In single mode, select all leaves the selection unchanged.
        assertEquals(List.of(rows.get(2)), selected(grid));
    }

    /** G7: grid listeners get the events of their subjects; double-click listeners hear a body double click. */
    @Test
    void g7Listen() {
        GridControl<Row> grid = grid(false, rows("a", 1, "b", 2));
        NatTable table = natTable(grid);
        List<EGridEvent> all = new ArrayList<>();
        List<EGridEvent> prefs = new ArrayList<>();
        // One listener hears structural and user preference events, and the other hears only user
        // preference changes.
        grid.addListener(listener(EGridEvent.STRUCTURAL_MODIFICATIONS_AND_USER_PREFS, all));
        grid.addListener(listener(EnumSet.of(EGridEvent.USER_PREF_MODIFICATION), prefs));

        // Sorting is a structural change: the first listener gets the before and after events, and
        // the preferences listener gets nothing.
        grid.setSortMode(valueColumn, SortDirectionEnum.DESC);
        assertEquals(List.of(EGridEvent.BEFORE_STRUCTURAL_MODIFICATION, EGridEvent.AFTER_STRUCTURAL_MODIFICATION), all);
        assertEquals(List.of(), prefs);
        all.clear();
        // A column resize counts as a user preference change. The events are compared as sets
        // because they may arrive more than once.
        table.doCommand(new ColumnResizeCommand(table, headerColumn(table, "Value"), 150));
        assertEquals(Set.of(EGridEvent.USER_PREF_MODIFICATION), new HashSet<>(all));
        assertEquals(Set.of(EGridEvent.USER_PREF_MODIFICATION), new HashSet<>(prefs));

        int[] doubleClicks = { 0 };
        grid.getContext().addDoubleClickListener(event -> doubleClicks[0]++);
        ILayerCell b = findCell(table, cell -> "b".equals(cell.getDataValue()));
        // Two clicks on the same body cell, followed by pumping, must give exactly one
        // double-click notification.
        click(table, b, SWT.NONE);
        click(table, b, SWT.NONE);
        pump(50);
        assertEquals(1, doubleClicks[0]);
    }

    /** G7: refreshLabels repaints, refreshStructural recomputes the structure. */
    @Test
    void g7Refresh() {
        GridControl<Row> grid = grid(false, rows("a", 1));
        List<Class<?>> events = new ArrayList<>();
        natTable(grid).addLayerListener(event -> {
            if (event instanceof VisualRefreshEvent || event instanceof StructuralRefreshEvent) {
                events.add(event.getClass());
            }
        });
        grid.refreshLabels();
        // refreshLabels must produce at least one event, and only visual refresh events.
        assertTrue(!events.isEmpty() && events.stream().allMatch(VisualRefreshEvent.class::isAssignableFrom), "" + events);
        events.clear();
        grid.refreshStructural();
        // refreshStructural must produce at least one structural refresh event.
        assertTrue(events.stream().anyMatch(StructuralRefreshEvent.class::isAssignableFrom), "" + events);
    }

    /** G7: commitActiveEditor writes the open editor's value back. */
    @Test
    void g7CommitActiveEditor() {
        TableSchemaBuilder<Row> tableBuilder = new TableSchemaBuilder<>();
        IColumn<Row> name = tableBuilder.addColumn("Name");
        DataSchemaBuilder<Row> dataBuilder = new DataSchemaBuilder<>();
        // An always-changeable Name provider with a plain TextCellEditor; its setter writes the
        // row's name.
        dataBuilder.associateProviderSet(name, new Prop(row -> row.name) {
            @Override
            public ICellEditor getCellEditor(Row row, Object cellData) {
                return new TextCellEditor();
            }

            @Override
            public boolean isChangeable(Row row, Object cellData) {
                return true;
            }

            @Override
            public void setCellData(Row row, Object value) {
                row.name = (String) value;
            }
        });
        List<Row> rows = rows("a", 1);
        GridControl<Row> grid = createGrid(new GridControlBuilder<Row>().table()
                .schema(tableBuilder.build(dataBuilder.build())), rows);
        NatTable table = natTable(grid);
        // Opens the editor on the cell showing "a" with NatTable's own edit command; the wait
        // below covers its activation.
        table.doCommand(new EditCellCommand(table, table.getConfigRegistry(),
                findCell(table, cell -> "a".equals(cell.getDataValue()))));
        assertTrue(pumpUntil(() -> table.getActiveCellEditor() != null));
        ((Text) table.getActiveCellEditor().getEditorControl()).setText("z");
        // Writes the editor's "z" back without a key press; both the row and the shown Name column
        // must then show it.
        grid.commitActiveEditor();
        assertTrue(pumpUntil(() -> "z".equals(rows.get(0).name)));
        assertEquals(List.of("z"), shownColumn(table, "Name"));
    }

    private static IGridListener listener(EnumSet<EGridEvent> subjects, List<EGridEvent> received) {
        // Reports the fixed subjects and appends every event it receives to the given list.
        return new IGridListener() {
            @Override
            public void onEvent(EGridEvent event) {
                received.add(event);
            }

            @Override
            public EnumSet<EGridEvent> getSubjects() {
                return subjects;
            }
        };
    }
}
