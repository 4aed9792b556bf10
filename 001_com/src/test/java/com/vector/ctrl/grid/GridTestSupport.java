package com.vector.ctrl.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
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

    /** The names of the selected rows. */
    protected static List<String> selectedNames(GridControl<Row> grid) {
        List<String> names = new ArrayList<>();
        for (Object o : ((IStructuredSelection) grid.getSelectionProvider().getSelection()).toList()) {
            names.add(((Row) o).name);
        }
        return names;
    }

    /** The texts the table shows in the body cells of the column with the given header. */
    protected static List<String> shownColumn(NatTable table, String header) {
        int column = headerColumn(table, header);
        List<String> texts = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            ILayerCell cell = table.getCellByPosition(column, row);
            if (cell != null && cell.getConfigLabels().hasLabel(GridRegion.BODY)) {
                texts.add(String.valueOf(cell.getDataValue()));
            }
        }
        return texts;
    }

    /** The position of the column whose header shows the given text. */
    protected static int headerColumn(NatTable table, String header) {
        return headerCell(table, header).getColumnPosition();
    }

    protected static ILayerCell headerCell(NatTable table, String header) {
        return findCell(table, c -> c.getConfigLabels().hasLabel(GridRegion.COLUMN_HEADER)
                && header.equals(c.getDataValue()));
    }

    protected static ILayerCell findCell(NatTable table, Predicate<ILayerCell> condition) {
        for (int row = 0; row < table.getRowCount(); row++) {
            for (int column = 0; column < table.getColumnCount(); column++) {
                ILayerCell cell = table.getCellByPosition(column, row);
                if (cell != null && condition.test(cell)) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no such cell");
    }

    /** The NatTable row position of the body row with the given position. */
    protected static int bodyRow(NatTable table, int bodyRow) {
        int headerRows = 0;
        while (!table.getCellByPosition(0, headerRows).getConfigLabels().hasLabel("BODY")) {
            headerRows++;
        }
        return headerRows + bodyRow;
    }

    protected static Rectangle cellBounds(NatTable table, int column, int bodyRow) {
        return table.getBoundsByPosition(column, bodyRow(table, bodyRow));
    }

    protected static void clickCell(NatTable table, int column, int bodyRow, int stateMask) {
        Rectangle b = cellBounds(table, column, bodyRow);
        click(table, b.x + b.width / 2, b.y + b.height / 2, stateMask);
    }

    protected static void click(NatTable table, int x, int y, int stateMask) {
        table.notifyListeners(SWT.MouseDown, mouse(x, y, stateMask));
        table.notifyListeners(SWT.MouseUp, mouse(x, y, stateMask));
    }

    /** Sends a left click (down and up) to the middle of the cell, with the given modifiers. */
    protected static void click(NatTable table, ILayerCell cell, int stateMask) {
        Rectangle bounds = cell.getBounds();
        for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
            Event event = new Event();
            event.button = 1;
            event.x = bounds.x + bounds.width / 2;
            event.y = bounds.y + bounds.height / 2;
            event.stateMask = stateMask;
            table.notifyListeners(type, event);
        }
    }

    protected static void doubleClick(NatTable table, int x, int y) {
        table.notifyListeners(SWT.MouseDown, mouse(x, y, SWT.NONE));
        table.notifyListeners(SWT.MouseUp, mouse(x, y, SWT.NONE));
        Event down = mouse(x, y, SWT.NONE);
        down.count = 2;
        table.notifyListeners(SWT.MouseDown, down);
        Event dbl = mouse(x, y, SWT.NONE);
        dbl.count = 2;
        table.notifyListeners(SWT.MouseDoubleClick, dbl);
        table.notifyListeners(SWT.MouseUp, mouse(x, y, SWT.NONE));
    }

    protected static Event mouse(int x, int y, int stateMask) {
        Event e = new Event();
        e.x = x;
        e.y = y;
        e.button = 1;
        e.count = 1;
        e.stateMask = stateMask;
        return e;
    }

    protected static void key(Control control, int keyCode, int stateMask) {
        Event e = new Event();
        e.keyCode = keyCode;
        e.character = keyCode < 0x10000 && stateMask == SWT.NONE ? (char) keyCode : 0;
        e.stateMask = stateMask;
        control.notifyListeners(SWT.KeyDown, e);
        if (control.isDisposed()) {
            return;
        }
        Event up = new Event();
        up.keyCode = keyCode;
        up.character = e.character;
        up.stateMask = stateMask;
        control.notifyListeners(SWT.KeyUp, up);
    }

    /** The texts the table shows in the row with the given position, one per column. */
    protected static List<String> rowTexts(NatTable table, int row) {
        List<String> texts = new ArrayList<>();
        for (int c = 0; c < table.getColumnCount(); c++) {
            texts.add(String.valueOf(table.getDataValueByPosition(c, row)));
        }
        return texts;
    }

    /** Left-clicks five pixels into the cell at the positions, then waits until a single click is told from a double click. */
    protected void clickAndWait(NatTable table, int column, int row, int stateMask) {
        Event event = new Event();
        event.button = 1;
        event.stateMask = stateMask;
        event.x = table.getStartXOfColumnPosition(column) + 5;
        event.y = table.getStartYOfRowPosition(row) + 5;
        table.notifyListeners(SWT.MouseDown, event);
        table.notifyListeners(SWT.MouseUp, event);
        pump(display.getDoubleClickTime() + 100);
    }

    /** Runs the gesture and returns the menu it shows, or null if none shows within five seconds. */
    protected Menu shownMenu(Runnable gesture) {
        Menu[] shown = { null };
        Listener listener = e -> {
            if (e.widget instanceof Menu) {
                shown[0] = (Menu) e.widget;
            }
        };
        display.addFilter(SWT.Show, listener);
        try {
            gesture.run();
            pumpUntil(() -> shown[0] != null);
        } finally {
            display.removeFilter(SWT.Show, listener);
        }
        return shown[0];
    }

    protected static String clipboardText(Display display) {
        Clipboard clipboard = new Clipboard(display);
        try {
            return (String) clipboard.getContents(TextTransfer.getInstance());
        } finally {
            clipboard.dispose();
        }
    }

    protected static Shell findShell(Display display, String title) {
        for (Shell s : display.getShells()) {
            if (!s.isDisposed() && title.equals(s.getText())) {
                return s;
            }
            for (Shell c : s.getShells()) {
                if (!c.isDisposed() && title.equals(c.getText())) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The first control of the type under the parent, depth first. */
    protected static <T> T find(Composite parent, Class<T> type) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first control of the type under the parent, depth first, that is a button with the text if one is given. */
    @SuppressWarnings("unchecked")
    protected static <C extends Control> C findControl(Composite parent, Class<C> type, String text) {
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c) && (text == null || text.equals(textOf(c)))) {
                return (C) c;
            }
            if (c instanceof Composite) {
                C found = findControl((Composite) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String textOf(Control c) {
        String t = c instanceof Button ? ((Button) c).getText() : null;
        return t == null ? null : t.replace("&", "");
    }
}
