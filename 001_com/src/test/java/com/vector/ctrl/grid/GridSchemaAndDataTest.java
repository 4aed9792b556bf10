/*
 * Checks how a schema made with TableSchemaBuilder and DataSchemaBuilder shapes the grid: group
 * paths, frozen columns, the initial sort column and columns without sorting. It also checks how
 * changes made through the IDataSource reach the shown rows, one at a time and inside a
 * transaction. Results are read both from the transformed data list (shownNames) and from the
 * NatTable body cells (shownColumn), so the order is checked at both levels.
 */
package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.freeze.CompositeFreezeLayer;
import org.eclipse.nebula.widgets.nattable.layer.event.RowStructuralRefreshEvent;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.data.IDataSource;
import com.vector.ctrl.grid.layers.ITransaction;
import com.vector.ctrl.grid.schema.DataSchemaBuilder;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.ITableSchema;
import com.vector.ctrl.grid.schema.TableSchemaBuilder;

class GridSchemaAndDataTest extends GridTestSupport {

    /** G1: groups, a frozen column, the initial sort column and a column without sorting. */
    @Test
    void g1DescribeGrid() {
        TableSchemaBuilder<Row> tableBuilder = new TableSchemaBuilder<>();
        // The fourth argument makes Key frozen. Key shows the upper-cased name, so sorting by Key
        // still orders by name.
        IColumn<Row> key = tableBuilder.addColumn("Key", "Key", null, true);
        IColumn<Row> name = tableBuilder.addColumn("Name", "Name", "A.B");
        IColumn<Row> value = tableBuilder.addColumn("Value", "Value", "A.C");
        // The values 10, 2 and 1 are sorted as numbers to 1, 2, 10, not as text, where "10" would
        // come before "2".
        tableBuilder.setInitialSortColumn(value);
        // Name must ignore header clicks, as checked after the first click below.
        name.disableSortAndFilter();
        DataSchemaBuilder<Row> dataBuilder = new DataSchemaBuilder<>();
        dataBuilder.associateProviderSet(key, new Prop(r -> r.name.toUpperCase()));
        dataBuilder.associateProviderSet(name, new Prop(r -> r.name));
        dataBuilder.associateProviderSet(value, new Prop(r -> r.value));
        ITableSchema<Row> schema = tableBuilder.build(dataBuilder.build());

        GridControl<Row> grid = createGrid(new GridControlBuilder<Row>().table().schema(schema),
                rows("b", 10, "a", 2, "c", 1));
        NatTable table = natTable(grid);

        assertEquals(List.of("1", "2", "10"), shownColumn(table, "Value"));
        assertEquals(List.of("c", "a", "b"), shownColumn(table, "Name"));
        // The dots of the group path become colons in front of the label: "A.B" with Name gives
        // "A:B:Name". A column without a path keeps its plain label.
        assertEquals("A:B:Name", grid.getColumnLabelInGroupContext(name));
        assertEquals("A:C:Value", grid.getColumnLabelInGroupContext(value));
        assertEquals("Key", grid.getColumnLabelInGroupContext(key));
        assertTrue(grid.hasHeaderGroup());
        // The frozen state is polled, as it may only be set once the event loop has run.
        assertTrue(pumpUntil(() -> frozen(grid)));

        click(table, headerCell(table, "Name"), SWT.NONE);
        // The pump waits past the double-click time so the click is handled as a single one.
        pump(600);
        assertEquals(List.of("c", "a", "b"), shownColumn(table, "Name"));
        click(table, headerCell(table, "Key"), SWT.NONE);
        // Clicking Key sorts by the upper-cased names, giving the rows a, b, c.
        assertTrue(pumpUntil(() -> List.of("a", "b", "c").equals(shownColumn(table, "Name"))));
    }

    /** G1 rule: without a set sort column the last frozen column sorts; with initial sorting off the source order stays. */
    @Test
    void initialSortDefaults() {
        for (boolean initialSort : new boolean[] { true, false }) {
            // The constructor argument switches initial sorting on or off.
            TableSchemaBuilder<Row> tableBuilder = new TableSchemaBuilder<>(initialSort);
            IColumn<Row> key = tableBuilder.addColumn("Key", "Key", null, true);
            // Value is the last of the two frozen columns, so with sorting on, the rows c2, a3, b1
            // become b1, c2, a3.
            IColumn<Row> value = tableBuilder.addColumn("Value", "Value", null, true);
            IColumn<Row> name = tableBuilder.addColumn("Name");
            DataSchemaBuilder<Row> dataBuilder = new DataSchemaBuilder<>();
            dataBuilder.associateProviderSet(key, new Prop(r -> r.name));
            dataBuilder.associateProviderSet(value, new Prop(r -> r.value));
            dataBuilder.associateProviderSet(name, new Prop(r -> r.name));
            GridControl<Row> grid = createGrid(new GridControlBuilder<Row>().table()
                    .schema(tableBuilder.build(dataBuilder.build())), rows("c", 2, "a", 3, "b", 1));
            assertEquals(initialSort ? List.of("b", "c", "a") : List.of("c", "a", "b"), shownNames(grid));
        }
    }

    /** G1 rule: each column lands in the group its path names, whatever group came before. */
    @Test
    void columnGroupPaths() {
        TableSchemaBuilder<Row> tableBuilder = new TableSchemaBuilder<>();
        // k1 and k2 share the first group "A" but differ below it. k4 has a one-level path and k6
        // has none.
        List<IColumn<Row>> columns = List.of(tableBuilder.addColumn("k1", "k1", "A.B"),
                tableBuilder.addColumn("k2", "k2", "A.C"), tableBuilder.addColumn("k3", "k3", "D.E"),
                tableBuilder.addColumn("k4", "k4", "F"), tableBuilder.addColumn("k5", "k5", "G.H"),
                tableBuilder.addColumn("k6"));
        DataSchemaBuilder<Row> dataBuilder = new DataSchemaBuilder<>();
        columns.forEach(column -> dataBuilder.associateProviderSet(column, new Prop(r -> r.name)));
        GridControl<Row> grid = createGrid(new GridControlBuilder<Row>().table()
                .schema(tableBuilder.build(dataBuilder.build())), rows("a", 1));
        List<String> labels = new ArrayList<>();
        columns.forEach(column -> labels.add(grid.getColumnLabelInGroupContext(column)));
        assertEquals(List.of("A:B:k1", "A:C:k2", "D:E:k3", "F:k4", "G:H:k5", "k6"), labels);
    }

    /**
     * Reaches the freeze layer through the grid's context table, cast to the grid's own NatTable
     * subclass.
     */
    private static boolean frozen(GridControl<Row> grid) {
        return ((CompositeFreezeLayer) ((GridControl<Row>.GridControlNatTable) grid.getContext().getTable()).bodyLayer
                .getCoreTopLayer()).isFrozen();
    }

    /** G4: the shown rows follow add, addAll, remove, replace, elementChanged and clear. */
    @Test
    void g4DataLive() {
        Row b = new Row("b", 2);
        Row a = new Row("a", 1);
        // The grid shows the rows ordered by name, so the expected lists below are alphabetical.
        GridControl<Row> grid = createTable(b, a);
        NatTable table = natTable(grid);
        IDataSource<Row> data = grid.getDataSource();

        Row c = new Row("c", 3);
        data.add(c);
        data.addAll(rows("e", 5, "d", 4));
        // Tracing the steps: b,a, then b,a,c, then b,a,c,e,d, then a,c,e,d after the removal, then
        // f,c,e,d after the replacement.
        data.remove(b);
        data.replace(a, new Row("f", 6));
        // The name is changed in place, so elementChanged reports the change, and the sort moves
        // a1 to the front.
        c.name = "a1";
        data.elementChanged(c);
        pump(100);
        assertEquals(List.of("a1", "d", "e", "f"), shownNames(grid));
        assertEquals(List.of("a1", "d", "e", "f"), shownColumn(table, "Name"));

        data.clear();
        pump(100);
        // After clear there are no body cells, so the list is empty.
        assertEquals(List.of(), shownColumn(table, "Name"));
    }

    /** G4: changes made in a transaction reach the table as one refresh, when it closes. */
    @Test
    void g4TransactionRefreshesOnce() {
        GridControl<Row> grid = createTable(new Row("a", 1));
        NatTable table = natTable(grid);
        // A one-element array lets the listener lambda change the count.
        int[] refreshes = { 0 };
        table.addLayerListener(event -> {
            if (event instanceof RowStructuralRefreshEvent) {
                refreshes[0]++;
            }
        });
        // A single add outside a transaction gives the baseline number of refresh events, after
        // which the counter is reset.
        grid.getDataSource().add(new Row("d", 4));
        pump(50);
        int oneRefresh = refreshes[0];
        refreshes[0] = 0;
        // Closing the try block closes the transaction, which is when the refresh is expected.
        try (ITransaction transaction = grid.transaction()) {
            grid.getDataSource().add(new Row("c", 3));
            // The pumps inside show that nothing reaches the table later through the event loop
            // either.
            pump(50);
            grid.getDataSource().add(new Row("b", 2));
            pump(50);
            assertEquals(0, refreshes[0]);
        }
        pump(50);
        assertTrue(oneRefresh > 0);
        // Two adds inside the transaction cost as many refresh events as one add outside it.
        assertEquals(oneRefresh, refreshes[0]);
        assertEquals(List.of("a", "b", "c", "d"), shownColumn(table, "Name"));
    }
}
