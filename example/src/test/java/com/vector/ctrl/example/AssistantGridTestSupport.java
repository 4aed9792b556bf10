package com.vector.ctrl.example;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import com.vector.ctrl.assistant.IAssistant;
import com.vector.ctrl.assistant.IAssistantPage;
import com.vector.ctrl.grid.GridControl;

/**
 * Base of the assistant tests: shows an assistant and drives its dialog from a timer; finds cells by column title and
 * row name, sends mouse and key events to the grid, presses buttons and tool items and chooses context menu items.
 */
abstract class AssistantGridTestSupport extends AssistantTestSupport {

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

    /** Runs the event loop until the grid shows as many rows as its filtered list holds. */
    protected void settle() {
        pumpUntil(() -> table().getRowCount() == grid.getTransformedDataSourceList().size() + 1);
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

    protected List<ToolItem> toolItems() {
        List<ToolItem> items = new ArrayList<>();
        for (ToolBar bar : widgets(shell, ToolBar.class)) {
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

    /** Opens the context menu on the row's cell in the column, lets the action work on it and closes it. */
    protected void withMenu(String name, String title, Consumer<Menu> action) {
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
            action.accept(shown[0]);
        } finally {
            if (!shown[0].isDisposed()) {
                shown[0].setVisible(false);
            }
            pump(50);
        }
    }

    /** The labels of the context menu's items, each with " (disabled)" after it if it is disabled. */
    protected List<String> menuItems(String name, String title) {
        List<String> labels = new ArrayList<>();
        withMenu(name, title, menu -> {
            for (MenuItem item : menu.getItems()) {
                labels.add(item.getText() + (item.getEnabled() ? "" : " (disabled)"));
            }
        });
        return labels;
    }

    protected void chooseFromMenu(String name, String title, String label) {
        withMenu(name, title, menu -> {
            for (MenuItem item : menu.getItems()) {
                if (item.getText().equals(label)) {
                    item.notifyListeners(SWT.Selection, new Event());
                    pump(100);
                    return;
                }
            }
            throw new AssertionError("no item " + label);
        });
    }

    /** Clicks the middle of the cell twice at once, which the grid takes as a double click. */
    protected void doubleClick(int column, int row) {
        Rectangle bounds = table().getCellByPosition(column, row).getBounds();
        int x = bounds.x + bounds.width / 2;
        int y = bounds.y + bounds.height / 2;
        mouse(SWT.MouseDown, 1, x, y);
        mouse(SWT.MouseUp, 1, x, y);
        mouse(SWT.MouseDown, 1, x, y);
        mouse(SWT.MouseUp, 1, x, y);
        pump(100);
    }

    protected static Button button(Shell dialog, Object textOrId) {
        for (Button button : widgets(dialog, Button.class)) {
            if (textOrId.equals(button.getData()) || textOrId.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + textOrId);
    }

    protected static void push(Button button) {
        button.notifyListeners(SWT.Selection, new Event());
        pump(100);
    }

    /** The page's message, with " (error)" after it if it is an error. */
    protected static String message(DialogPage page) {
        return page.getMessage() + (page.getMessageType() == IMessageProvider.ERROR ? " (error)" : "");
    }

    protected static String message(WizardDialog dialog) {
        return message((DialogPage) dialog.getCurrentPage());
    }

    /** Shows the assistant with the page; the driver acts on the open dialog from a timer. */
    protected Optional<Object> show(IAssistantPage<Object> page, Consumer<WizardDialog> driver) {
        Throwable[] failure = { null };
        Runnable drive = () -> {
            WizardDialog dialog = null;
            for (Shell open : display.getShells()) {
                if (open.getData() instanceof WizardDialog wizardDialog) {
                    dialog = wizardDialog;
                }
            }
            try {
                driver.accept(dialog);
            } catch (Throwable t) {
                failure[0] = t;
                dialog.getShell().dispose();
            }
        };
        Runnable rescue = () -> {
            for (Shell open : display.getShells()) {
                if (open != shell) {
                    open.dispose();
                }
            }
        };
        later(300, drive);
        later(20000, rescue);
        try {
            return IAssistant.INSTANCE.show(spec -> spec.parentShell(shell).title("Test").initialSize(500, 400)
                    .showValidationMessagesBeforeFirstUserInteraction().initialPage(page));
        } finally {
            display.timerExec(-1, drive);
            display.timerExec(-1, rescue);
            if (failure[0] instanceof Error error) {
                throw error;
            } else if (failure[0] != null) {
                throw new AssertionError(failure[0]);
            }
        }
    }
}
