package com.vector.ctrl.example;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import com.vector.ctrl.grid.GridControl;

/**
 * Base of the assistant grid tests: finds cells by column title and row name, sends mouse and key events to the
 * grid, presses tool items and chooses context menu items.
 */
abstract class AssistantGridSupport extends HostTestSupport {

    protected GridControl<?> grid;

    protected NatTable table() {
        return grid.getContext().getTable();
    }

    protected int column(String title) {
        for (int column = 0; column < table().getColumnCount(); column++) {
            if (title.equals(table().getDataValueByPosition(column, 0))) {
                return column;
            }
        }
        throw new AssertionError("no column " + title);
    }

    /** The text the cell shows, as its display converter gives it. */
    protected String text(int column, int row) {
        ILayerCell cell = table().getCellByPosition(column, row);
        IDisplayConverter converter = table().getConfigRegistry().getConfigAttribute(
                CellConfigAttributes.DISPLAY_CONVERTER, DisplayMode.NORMAL, cell.getConfigLabels());
        return String.valueOf(converter.canonicalToDisplayValue(cell, table().getConfigRegistry(), cell.getDataValue()));
    }

    /** The row position of the row whose "Name" cell shows the name. */
    protected int row(String name) {
        for (int row = 1; row < table().getRowCount(); row++) {
            if (name.equals(text(column("Name"), row))) {
                return row;
            }
        }
        throw new AssertionError("row not shown: " + name);
    }

    protected void mouse(int type, int button, int x, int y) {
        Event event = new Event();
        event.button = button;
        event.count = 1;
        event.x = x;
        event.y = y;
        table().notifyListeners(type, event);
    }

    /** Clicks the middle of the cell and waits until a single click has been told from a double click. */
    protected void click(int column, int row) {
        Rectangle bounds = table().getCellByPosition(column, row).getBounds();
        int x = bounds.x + bounds.width / 2;
        int y = bounds.y + bounds.height / 2;
        mouse(SWT.MouseDown, 1, x, y);
        mouse(SWT.MouseUp, 1, x, y);
        pump(display.getDoubleClickTime() + 200);
    }

    protected void key(int keyCode) {
        Event event = new Event();
        event.keyCode = keyCode;
        table().notifyListeners(SWT.KeyDown, event);
        pump(100);
    }

    protected static <T extends Control> List<T> find(Composite parent, Class<T> type) {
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

    protected List<ToolItem> toolItems() {
        List<ToolItem> items = new ArrayList<>();
        for (ToolBar bar : find(shell, ToolBar.class)) {
            items.addAll(List.of(bar.getItems()));
        }
        return items;
    }

    protected ToolItem toolItem(String toolTip) {
        List<String> tips = new ArrayList<>();
        for (ToolItem item : toolItems()) {
            if (toolTip.equals(item.getToolTipText())) {
                return item;
            }
            tips.add(item.getToolTipText());
        }
        throw new AssertionError("no tool item " + toolTip + " in " + tips);
    }

    protected void press(String toolTip) {
        toolItem(toolTip).notifyListeners(SWT.Selection, new Event());
        pump(100);
    }

    /** Opens the context menu on the row's cell in the column and chooses the item. */
    protected void chooseFromMenu(String name, String title, String label) {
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
}
