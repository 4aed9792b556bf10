package com.vector.ctrl.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import com.vector.ctrl.grid.data.DataSource;
import com.vector.ctrl.grid.schema.BaseConvenienceProvider;
import com.vector.ctrl.grid.schema.DataSchemaBuilder;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.ITableSchema;
import com.vector.ctrl.grid.schema.TableSchemaBuilder;

/**
 * Base of the grid tests: a Display and a Shell per test, a small row type with two columns, and a bounded event
 * loop.
 */
public abstract class GridTestSupport {

    /** A test row: a name and a number. */
    public static class Row {
        public String name;
        public int value;

        public Row(String name, int value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A column provider that reads and writes one property of a {@link Row}. */
    public static class Prop extends BaseConvenienceProvider<Row> {
        private final Function<Row, Object> getter;

        public Prop(Function<Row, Object> getter) {
            this.getter = getter;
        }

        @Override
        public Object getCellData(Row row) {
            return getter.apply(row);
        }
    }

    protected Display display;
    protected Shell shell;
    protected FormToolkit toolkit;
    protected IColumn<Row> nameColumn;
    protected IColumn<Row> valueColumn;

    @BeforeEach
    void openShell() {
        display = Display.getDefault();
        shell = new Shell(display);
        shell.setLayout(new FillLayout());
        shell.setSize(600, 400);
        toolkit = new FormToolkit(display);
    }

    @AfterEach
    void closeShell() {
        shell.dispose();
        toolkit.dispose();
        pump(50);
    }

    /** A schema of the two columns "Name" and "Value", with the given data providers. */
    protected ITableSchema<Row> schema(TableSchemaBuilder<Row> tableBuilder) {
        nameColumn = tableBuilder.addColumn("Name");
        valueColumn = tableBuilder.addColumn("Value");
        DataSchemaBuilder<Row> dataBuilder = new DataSchemaBuilder<>();
        dataBuilder.associateProviderSet(nameColumn, new Prop(r -> r.name));
        dataBuilder.associateProviderSet(valueColumn, new Prop(r -> r.value));
        return tableBuilder.build(dataBuilder.build());
    }

    protected static List<Row> rows(Object... nameValuePairs) {
        List<Row> rows = new ArrayList<>();
        for (int i = 0; i < nameValuePairs.length; i += 2) {
            rows.add(new Row((String) nameValuePairs[i], (Integer) nameValuePairs[i + 1]));
        }
        return rows;
    }

    /** Builds a flat grid over the rows, creates it in the shell and opens the shell. */
    protected GridControl<Row> createGrid(GridControlBuilder.ITerminalBuilder<Row> builder, List<Row> rows) {
        GridControl<Row> grid = builder.build();
        grid.setDataSource(new DataSource<>(rows));
        grid.create(shell, toolkit);
        shell.open();
        pump(200);
        return grid;
    }

    protected GridControl<Row> createTable(Row... rows) {
        return createGrid(new GridControlBuilder<Row>().table().schema(schema(new TableSchemaBuilder<>())),
                new ArrayList<>(Arrays.asList(rows)));
    }

    protected NatTable natTable(GridControl<?> grid) {
        return grid.getContext().getTable();
    }

    /** Runs the event loop for the given time. */
    protected void pump(int millis) {
        boolean[] done = { false };
        display.timerExec(millis, () -> done[0] = true);
        while (!done[0]) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /** Runs the event loop until the condition holds, at most five seconds. */
    protected boolean pumpUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            pump(20);
        }
        return condition.getAsBoolean();
    }

    /** The names of the rows in the order the grid shows them. */
    protected static List<String> shownNames(GridControl<Row> grid) {
        List<String> names = new ArrayList<>();
        for (Row row : grid.getTransformedDataSourceList()) {
            names.add(row.name);
        }
        return names;
    }
}
