package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.hideshow.command.ColumnHideCommand;
import org.eclipse.nebula.widgets.nattable.reorder.command.ColumnReorderCommand;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.services.IServiceLocator;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.editing.CopyGridSubMenu;
import com.vector.ctrl.grid.editing.GridStructuredSelection;
import com.vector.ctrl.grid.layers.summary.SummaryHeaderAndFooterExtension;
import com.vector.ctrl.grid.layers.summary.Summarizer;
import com.vector.ctrl.grid.schema.TableSchemaBuilder;

class GridCopyAndMenuTest extends GridTestSupport {

    private static final String NL = System.lineSeparator();

    private String clipboardText() {
        Clipboard clipboard = new Clipboard(display);
        try {
            return (String) clipboard.getContents(TextTransfer.getInstance());
        } finally {
            clipboard.dispose();
        }
    }

    private static String lines(String... lines) {
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            text.append(line).append(NL);
        }
        return text.toString();
    }

    /** G11: the shown rows go to the clipboard as tab-separated text under a header line. */
    @Test
    void g11CopyRowsAsText() {
        GridControl<Row> grid = createTable(new Row("b", 2), new Row("a", 1));
        grid.getCSVExporter().exportAllVisibleColumns(grid.getTransformedDataSourceList());
        assertEquals(lines("Name\tValue", "a\t1", "b\t2"), clipboardText());
    }

    /** G11: visible columns follow the shown order, all columns include hidden ones, one column alone; summary lines frame the rows. */
    @Test
    void g11ColumnChoiceAndSummaryLines() {
        GridControl<Row> grid = createGrid(new GridControlBuilder<Row>()
                .table(new SummaryHeaderAndFooterExtension(new Summarizer(c -> "top " + c.getLabel(), false),
                        new Summarizer(c -> c == valueColumn ? "sum" + NL + "3" : null, false)))
                .schema(schema(new TableSchemaBuilder<>())), new ArrayList<>(rows("b", 2, "a", 1)));
        NatTable table = natTable(grid);
        table.doCommand(new ColumnReorderCommand(table, 1, 0));
        List<Row> rows = grid.getTransformedDataSourceList();

        grid.getCSVExporter().exportAllVisibleColumns(rows);
        assertEquals(lines("Value\tName", "top Value\ttop Name", "1\ta", "2\tb", "sum 3\t"), clipboardText());

        table.doCommand(new ColumnHideCommand(table, 1));
        grid.getCSVExporter().exportAllVisibleColumns(rows.subList(1, 2));
        assertEquals(lines("Value", "top Value", "2", "sum 3"), clipboardText());
        grid.getCSVExporter().exportAllColumns(rows.subList(0, 1));
        assertEquals(lines("Value\tName", "top Value\ttop Name", "1\ta", "sum 3\t"), clipboardText());
        grid.getCSVExporter().exportColumn(nameColumn, rows);
        assertEquals(lines("Name", "top Name", "a", "b", ""), clipboardText());
    }

    /** G11: the host's "Copy CSV" menu offers all, visible and per-column copies of the selected rows. */
    @Test
    void g11CopyGridSubMenu() throws ReflectiveOperationException {
        GridControl<Row> grid = createTable(new Row("b", 2), new Row("a", 1));
        Row b = grid.getTransformedDataSourceList().get(1);
        GridStructuredSelection selection = new GridStructuredSelection(List.of(b), List.of(b), "Name", grid);
        ISelectionService selectionService = (ISelectionService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ISelectionService.class }, (proxy, method, args) -> selection);
        IServiceLocator locator = (IServiceLocator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IServiceLocator.class }, (proxy, method, args) -> selectionService);
        CopyGridSubMenu<Row> subMenu = new CopyGridSubMenu<>();
        subMenu.initialize(locator);

        Method items = CopyGridSubMenu.class.getDeclaredMethod("getContributionItems");
        items.setAccessible(true);
        MenuManager menu = (MenuManager) ((IContributionItem[]) items.invoke(subMenu))[0];
        assertEquals("Copy CSV", menu.getMenuText());
        List<String> labels = new ArrayList<>();
        for (IContributionItem item : menu.getItems()) {
            labels.add(item instanceof ActionContributionItem ? ((ActionContributionItem) item).getAction().getText() : "-");
        }
        assertEquals(List.of("All Columns", "All Visible Columns", "-", "Name", "Value"), labels);
        ((ActionContributionItem) menu.getItems()[4]).getAction().run();
        assertEquals(lines("Value", "2"), clipboardText());
    }
}
