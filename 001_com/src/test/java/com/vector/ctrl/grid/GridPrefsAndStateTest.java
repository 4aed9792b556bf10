/*
 * Checks two persistence paths. savePrefs and loadPrefs carry column widths, order, hidden
 * columns, sort and filters as Properties into a new grid; saveState and restoreState bring
 * filter, sort, selection and view origin back on the same grid. threeColumns builds a Name, Value
 * and Note schema and also overwrites the inherited nameColumn and valueColumn fields, so tests
 * that sort or filter by them must build through it.
 */
package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.hideshow.command.ColumnHideCommand;
import org.eclipse.nebula.widgets.nattable.reorder.command.ColumnReorderCommand;
import org.eclipse.nebula.widgets.nattable.resize.command.ColumnResizeCommand;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;
import org.junit.jupiter.api.Test;

import com.vector.cfg.util.Pair;

import com.vector.ctrl.grid.context.GridControlState;
import com.vector.ctrl.grid.editing.GridControlSelection2;
import com.vector.ctrl.grid.filter.internal.DefaultStringFilter;
import com.vector.ctrl.grid.schema.DataSchemaBuilder;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.ITableSchema;
import com.vector.ctrl.grid.schema.TableSchemaBuilder;

class GridPrefsAndStateTest extends GridTestSupport {

    private IColumn<Row> noteColumn;

    /** Name, Value and Note columns. */
    private ITableSchema<Row> threeColumns() {
        TableSchemaBuilder<Row> tableBuilder = new TableSchemaBuilder<>();
        // Overwrites the inherited fields so later setFilter and setSortMode calls target this
        // schema's columns.
        nameColumn = tableBuilder.addColumn("Name");
        valueColumn = tableBuilder.addColumn("Value");
        noteColumn = tableBuilder.addColumn("Note");
        DataSchemaBuilder<Row> dataBuilder = new DataSchemaBuilder<>();
        dataBuilder.associateProviderSet(nameColumn, new Prop(r -> r.name));
        dataBuilder.associateProviderSet(valueColumn, new Prop(r -> r.value));
        // Note is derived from the name, e.g. "nb" for row b.
        dataBuilder.associateProviderSet(noteColumn, new Prop(r -> "n" + r.name));
        return tableBuilder.build(dataBuilder.build());
    }

    private GridControl<Row> createThreeColumnGrid(List<Row> rows) {
        // Layout and a pump give the columns real sizes before commands resize or move them.
        GridControl<Row> grid = createGrid(new GridControlBuilder<Row>().table().schema(threeColumns()), new ArrayList<>(rows));
        shell.layout(true, true);
        pump(50);
        return grid;
    }

    private DefaultStringFilter textFilter(GridControl<Row> grid, String... values) {
        // Keeps rows whose label from the grid's text-filter label provider is one of the values.
        return new DefaultStringFilter(Set.of(values), grid.getContext().getTextFilterLabelProvider());
    }

    /** G9: savePrefs, then loadPrefs on a new grid restores widths, order, hidden columns, sort and filters. */
    @Test
    void g9PrefsRoundTrip() {
        List<Row> rows = rows("b", 2, "a", 1, "c", 3);
        GridControl<Row> first = createThreeColumnGrid(rows);
        NatTable table = natTable(first);
        // Value (position 1) goes to 150 pixels, Note (position 2) is hidden, then Value moves to
        // position 0.
        table.doCommand(new ColumnResizeCommand(table, 1, 150));
        table.doCommand(new ColumnHideCommand(table, 2));
        table.doCommand(new ColumnReorderCommand(table, 1, 0));
        first.setSortMode(valueColumn, SortDirectionEnum.DESC);
        // Keeps a and c; Value descending gives c (3), then a (1).
        first.setFilter(nameColumn, textFilter(first, "a", "c"));
        Properties prefs = first.savePrefs();
        // Disposed so the second grid can only learn the layout from the Properties.
        first.dispose();

        GridControl<Row> second = createThreeColumnGrid(rows);
        second.loadPrefs(prefs);
        pump(100);
        // Value is now first and keeps its 150 pixel width at position 0.
        assertEquals(List.of("Value", "Name"), rowTexts(natTable(second), 0));
        assertEquals(150, natTable(second).getColumnWidthByPosition(0));
        assertEquals(1, second.getNumberOfHiddenColumns());
        assertEquals(List.of("c", "a"), shownNames(second));
    }

    /** G10: restoreState brings back the filter, sort and selection saved before. */
    @Test
    void g10SaveAndRestoreState() {
        GridControl<Row> grid = createThreeColumnGrid(rows("b", 2, "a", 1, "c", 3));
        grid.setFilter(nameColumn, textFilter(grid, "a", "c"));
        grid.setSortMode(valueColumn, SortDirectionEnum.DESC);
        // Filtered and sorted, the list is c, a, so index 1 is a.
        Row a = grid.getTransformedDataSourceList().get(1);
        grid.getSelectionProvider().setSelection(new GridControlSelection2(List.of(a), null, null));
        GridControlState<Row> state = grid.saveState();

        // Every saved aspect is changed so restoring must undo each one; Value ascending shows a,
        // b, c.
        grid.getContext().clearAllFilters();
        grid.setSortMode(valueColumn, SortDirectionEnum.ASC);
        grid.getSelectionProvider().setSelection(GridControlSelection2.EMPTY);
        assertEquals(List.of("a", "b", "c"), shownNames(grid));

        grid.restoreState(state);
        pump(100);
        assertEquals(List.of("c", "a"), shownNames(grid));
        assertEquals(List.of(a), ((GridControlSelection2) grid.getSelectionProvider().getSelection()).toList());
    }

    /** G10: a state saved with no sorted column restores the unsorted order and the view origin; setViewOrigin holds. */
    @Test
    void g10RestoreUnsortedStateAndViewOrigin() {
        List<Row> rows = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            // Names run backwards against values: index 0 is r199 with value 0, index 199 is r0.
            rows.add(new Row("r" + (199 - i), i));
        }
        // A small shell and a 200 pixel Value column leave room to scroll both ways to origin (50,
        // 300).
        shell.setSize(150, 200);
        GridControl<Row> grid = createGrid(
                new GridControlBuilder<Row>().table().schema(schema(new TableSchemaBuilder<>(false))), rows);
        grid.setColumnSize(valueColumn, 200);
        grid.setViewOrigin(new Pair<>(50, 300));
        pump(50);
        GridControlState<Row> state = grid.saveState();
        grid.setSortMode(nameColumn, SortDirectionEnum.ASC);
        grid.setViewOrigin(new Pair<>(0, 0));
        // Sorted by name ascending, r0 comes first.
        assertEquals("r0", shownNames(grid).get(0));

        grid.restoreState(state);
        pump(100);
        // The unsorted state restores insertion order, with r199 first.
        assertEquals("r199", shownNames(grid).get(0));
        assertEquals(List.of(50, 300), List.of(grid.getViewOrigin().getFirst(), grid.getViewOrigin().getSecond()));

        // With row 150 selected, moving the origin to y 210 must not be pulled back to the
        // selection.
        grid.getGridController().setSelection(List.of(rows.get(150)));
        grid.setViewOrigin(new Pair<>(0, 210));
        pump(100);
        assertEquals(210, grid.getViewOrigin().getSecond());
        // Position 1 is the first data row under the header; r189 is index 10, since names run 199
        // - i.
        assertEquals("r189", natTable(grid).getDataValueByPosition(0, 1));
    }

    /** G9: loaded column widths win over later automatic and initial sizing; the column group key is never stored. */
    @Test
    void g9LoadedWidthsStay() {
        GridControl<Row> grid = createTable(new Row("b", 2), new Row("a", 1));
        Properties prefs = new Properties();
        // Widths keyed by column as "index:width,"; the group key must be dropped rather than
        // saved back.
        prefs.put("nattable.BODY.columnWidth.sizes", "0:150,1:60,");
        prefs.put("nattable.COLUMN_HEADER.columnGroups", "x");
        grid.loadPrefs(prefs);
        // Initial sizes, autosize and a shell resize with a long pump all get their chance to
        // override the loaded widths.
        grid.setInitialColumnSizes(90, 90);
        grid.autosizeColumns();
        shell.setSize(700, 450);
        pump(1500);
        NatTable table = natTable(grid);
        assertEquals(List.of(150, 60), List.of(table.getColumnWidthByPosition(0), table.getColumnWidthByPosition(1)));
        assertEquals(null, grid.savePrefs().get("nattable.COLUMN_HEADER.columnGroups"));
    }
}
