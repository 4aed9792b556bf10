/*
 * Tests copying grid rows to the clipboard through getCSVExporter, and the context menus that
 * column providers build. Expected text comes from lines, with the platform separator after each
 * line. MenuProp records the rows and cell data its getContextMenu receives, and "ran" when its
 * extra action runs. createMenuGrid gives each column its own MenuProp: Name is not changeable and
 * Value is changeable. rightClick sends a button 3 press and release inside a cell and hides the
 * menu that opens, so the tests read the menu's items and the recorded calls.
 */
package com.vector.ctrl.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.TextCellEditor;
import org.eclipse.nebula.widgets.nattable.hideshow.command.ColumnHideCommand;
import org.eclipse.nebula.widgets.nattable.reorder.command.ColumnReorderCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.services.IServiceLocator;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.editing.CopyGridSubMenu;
import com.vector.ctrl.grid.editing.GridStructuredSelection;
import com.vector.ctrl.grid.editing.IContextMenuActionFactory;
import com.vector.ctrl.grid.layers.summary.SummaryHeaderAndFooterExtension;
import com.vector.ctrl.grid.layers.summary.Summarizer;
import com.vector.ctrl.grid.schema.DataSchemaBuilder;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.TableSchemaBuilder;

class GridCopyAndMenuTest extends GridTestSupport {

    /**
     * Used both in expected output and inside cell data, to test how line breaks in a value are
     * exported.
     */
    private static final String NL = System.lineSeparator();

    /**
     * Every line, the last one included, ends in NL; lines("a", "b") is "a" NL "b" NL.
     */
    private static String lines(String... lines) {
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            text.append(line).append(NL);
        }
        return text.toString();
    }

    /** G11: the shown rows go to the clipboard as tab-separated text under a header line; a label keeps to its field. */
    @Test
    void g11CopyRowsAsText() {
        // The third name holds a tab and a line break, and both come out as spaces ("c d e"), so
        // the field stays in its own column and on one line.
        GridControl<Row> grid = createTable(new Row("b", 2), new Row("a", 1), new Row("c\td" + NL + "e", 3));
        grid.getCSVExporter().exportAllVisibleColumns(grid.getTransformedDataSourceList());
        assertEquals(lines("Name\tValue", "a\t1", "b\t2", "c d e\t3"), clipboardText(display));
    }

    /** G11: visible columns follow the shown order, all columns include hidden ones, one column alone; summary lines frame the rows. */
    @Test
    void g11ColumnChoiceAndSummaryLines() {
        // The header summarizer gives "top " plus the label for every column; the footer one gives
        // a two-line text for Value and null for Name.
        GridControl<Row> grid = createGrid(new GridControlBuilder<Row>()
                .table(new SummaryHeaderAndFooterExtension(new Summarizer(c -> "top " + c.getLabel(), false),
                        new Summarizer(c -> c == valueColumn ? "sum" + NL + "3" : null, false)))
                .schema(schema(new TableSchemaBuilder<>())), new ArrayList<>(rows("b", 2, "a", 1)));
        NatTable table = natTable(grid);
        // Value is moved to position 0, so the visible export lists Value before Name.
        table.doCommand(new ColumnReorderCommand(table, 1, 0));
        List<Row> rows = grid.getTransformedDataSourceList();

        grid.getCSVExporter().exportAllVisibleColumns(rows);
        // The footer's "sum" NL "3" is exported as "sum 3", and Name's null footer becomes an
        // empty field after the tab.
        assertEquals(lines("Value\tName", "top Value\ttop Name", "1\ta", "2\tb", "sum 3\t"), clipboardText(display));

        // Hides position 1, which holds Name after the move; subList(1, 2) then exports only row
        // "b", giving "2".
        table.doCommand(new ColumnHideCommand(table, 1));
        grid.getCSVExporter().exportAllVisibleColumns(rows.subList(1, 2));
        assertEquals(lines("Value", "top Value", "2", "sum 3"), clipboardText(display));
        // All columns include the hidden Name, still in the shown order Value then Name.
        grid.getCSVExporter().exportAllColumns(rows.subList(0, 1));
        assertEquals(lines("Value\tName", "top Value\ttop Name", "1\ta", "sum 3\t"), clipboardText(display));
        // A single column with all rows; Name's null footer gives the empty last line.
        grid.getCSVExporter().exportColumn(nameColumn, rows);
        assertEquals(lines("Name", "top Name", "a", "b", ""), clipboardText(display));
    }

    /** G11: grouped columns are headed "group:column"; a column without a label is left out. */
    @Test
    void g11GroupLabelsAndUnlabelledColumn() {
        TableSchemaBuilder<Row> tableBuilder = new TableSchemaBuilder<>();
        nameColumn = tableBuilder.addColumn("Name", "Name", "Grp");
        valueColumn = tableBuilder.addColumn("Value", "Value", "Grp");
        // The unlabelled column is left out of the export, together with its "x" values.
        IColumn<Row> hiddenLabel = tableBuilder.addColumn("", "", null);
        DataSchemaBuilder<Row> dataBuilder = new DataSchemaBuilder<>();
        dataBuilder.associateProviderSet(nameColumn, new Prop(r -> r.name));
        dataBuilder.associateProviderSet(valueColumn, new Prop(r -> r.value));
        dataBuilder.associateProviderSet(hiddenLabel, new Prop(r -> "x"));
        GridControl<Row> grid = createGrid(new GridControlBuilder<Row>().table().schema(tableBuilder.build(dataBuilder.build())),
                new ArrayList<>(rows("a", 1)));
        grid.getCSVExporter().exportAllColumns(grid.getTransformedDataSourceList());
        assertEquals(lines("Grp:Name\tGrp:Value", "a\t1"), clipboardText(display));
    }

    /** G11: the host's "Copy CSV" menu offers all, visible and per-column copies of the selected rows. */
    @Test
    void g11CopyGridSubMenu() throws ReflectiveOperationException {
        GridControl<Row> grid = createTable(new Row("b", 2), new Row("a", 1));
        // Index 1 of the transformed list is "b", because the rows are shown sorted by name.
        Row b = grid.getTransformedDataSourceList().get(1);
        GridStructuredSelection selection = new GridStructuredSelection(List.of(b), List.of(b), "Name", grid);
        // Each method of the selection service returns the fixed selection, and each method of the
        // locator returns that service, whatever is asked for.
        ISelectionService selectionService = (ISelectionService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ISelectionService.class }, (proxy, method, args) -> selection);
        IServiceLocator locator = (IServiceLocator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IServiceLocator.class }, (proxy, method, args) -> selectionService);
        CopyGridSubMenu<Row> subMenu = new CopyGridSubMenu<>();
        subMenu.initialize(locator);

        // Looked up with getDeclaredMethod and made accessible so the test can call it directly;
        // its first item is the "Copy CSV" submenu.
        Method items = CopyGridSubMenu.class.getDeclaredMethod("getContributionItems");
        items.setAccessible(true);
        MenuManager menu = (MenuManager) ((IContributionItem[]) items.invoke(subMenu))[0];
        assertEquals("Copy CSV", menu.getMenuText());
        List<String> labels = new ArrayList<>();
        for (IContributionItem item : menu.getItems()) {
            // Any item that is not an action, such as a separator, is recorded as "-".
            labels.add(item instanceof ActionContributionItem ? ((ActionContributionItem) item).getAction().getText() : "-");
        }
        assertEquals(List.of("All Columns", "All Visible Columns", "-", "Name", "Value"), labels);
        ((ActionContributionItem) menu.getItems()[4]).getAction().run();
        assertEquals(lines("Value", "2"), clipboardText(display));
    }

    /** Records what the context menu provider was asked for and offers one item besides "Edit". */
    private static class MenuProp extends Prop {
        /**
         * Filled in call order: the rows list, the cell data list, then "ran"; the tests index
         * into it by this order.
         */
        final List<Object> asked = new ArrayList<>();
        final boolean changeable;

        MenuProp(Function<Row, Object> getter, boolean changeable) {
            super(getter);
            this.changeable = changeable;
        }

        @Override
        public IContributionItem[] getContextMenu(List<Row> rows, List<?> cellData, IContextMenuActionFactory factory) {
            // Both arguments are stored as the very objects passed, so the tests compare them to
            // whole lists.
            asked.add(rows);
            asked.add(cellData);
            // The first item comes from the factory and is the one whose enablement and text
            // ("Edit") the tests check.
            return new IContributionItem[] { new ActionContributionItem(factory.createEditSelectedCellsAction()),
                    new ActionContributionItem(new Action("Hello") {
                        @Override
                        public void run() {
                            asked.add("ran");
                        }
                    }) };
        }

        @Override
        public ICellEditor getCellEditor(Row realData, Object dataModel) {
            return new TextCellEditor();
        }

        @Override
        public boolean isChangeable(Row datum, Object value) {
            // Ignores the row and the value and returns the flag fixed in the constructor.
            return changeable;
        }
    }

    private MenuProp nameMenu;
    private MenuProp valueMenu;

    private GridControl<Row> createMenuGrid(Row... rows) {
        TableSchemaBuilder<Row> tableBuilder = new TableSchemaBuilder<>();
        nameColumn = tableBuilder.addColumn("Name");
        valueColumn = tableBuilder.addColumn("Value");
        DataSchemaBuilder<Row> dataBuilder = new DataSchemaBuilder<>();
        nameMenu = new MenuProp(r -> r.name, false);
        valueMenu = new MenuProp(r -> r.value, true);
        dataBuilder.associateProviderSet(nameColumn, nameMenu);
        dataBuilder.associateProviderSet(valueColumn, valueMenu);
        GridControl<Row> grid = createGrid(new GridControlBuilder<Row>().table().schema(tableBuilder.build(dataBuilder.build())),
                new ArrayList<>(List.of(rows)));
        grid.registerContextMenu(null);
        return grid;
    }

    /** Right-clicks the cell at the given positions and returns the menu that opens, or null. */
    private Menu rightClick(NatTable table, int column, int row) {
        // Aims 5 px inside the cell's top left corner with button 3; the menu is hidden afterwards
        // so it does not stay open for later steps.
        Menu shown = shownMenu(() -> {
            Event event = new Event();
            event.button = 3;
            event.x = table.getStartXOfColumnPosition(column) + 5;
            event.y = table.getStartYOfRowPosition(row) + 5;
            table.notifyListeners(SWT.MouseDown, event);
            table.notifyListeners(SWT.MouseUp, event);
        });
        if (shown != null) {
            shown.setVisible(false);
        }
        return shown;
    }

    private static List<String> texts(Menu menu) {
        List<String> texts = new ArrayList<>();
        for (MenuItem item : menu.getItems()) {
            // Disabled items get the suffix " (disabled)", so one list shows both text and state.
            texts.add(item.getText() + (item.isEnabled() ? "" : " (disabled)"));
        }
        return texts;
    }

    /** G12: a right click on a cell selects it and opens the menu of its column's provider, with "Edit". */
    @Test
    void g12CellContextMenu() {
        GridControl<Row> grid = createMenuGrid(new Row("b", 2), new Row("a", 1));
        // Row position 2 is row "b", the second of the sorted list, as the recorded rows confirm.
        Menu menu = rightClick(natTable(grid), 0, 2);
        assertNotNull(menu);
        // The Name provider is not changeable, so Edit, shown with its F2 key text, is disabled.
        assertEquals(List.of("Edit\tF2 (disabled)", "Hello"), texts(menu));
        Row b = grid.getTransformedDataSourceList().get(1);
        assertEquals(List.of(List.of(b), List.of("b")), nameMenu.asked);
        // Runs "Hello", which adds "ran" after the recorded rows and cell data.
        menu.getItems()[1].notifyListeners(SWT.Selection, new Event());
        assertEquals("ran", nameMenu.asked.get(2));
    }

    /** G12: "Edit" is enabled on changeable cells and opens the editor; a right click keeps a multi-row selection, and outside it selects the clicked cell. */
    @Test
    void g12EditActionAndMultiRowSelection() {
        GridControl<Row> grid = createMenuGrid(new Row("b", 2), new Row("a", 1), new Row("c", 3));
        NatTable table = natTable(grid);
        Menu menu = rightClick(table, 1, 1);
        // Value is changeable, so Edit is enabled; selecting it opens a cell editor, which
        // commitActiveEditor closes before the next step.
        assertEquals(List.of("Edit\tF2", "Hello"), texts(menu));
        menu.getItems()[0].notifyListeners(SWT.Selection, new Event());
        assertNotNull(table.getActiveCellEditor());
        grid.commitActiveEditor();

        grid.selectAllFiltered();
        valueMenu.asked.clear();
        rightClick(table, 0, 2);
        // The selection of all rows is kept, and the value provider receives all three rows with
        // the values 1, 2 and 3.
        assertEquals(List.of(grid.getTransformedDataSourceList(), List.of(1, 2, 3)), valueMenu.asked);

        clickCell(table, 1, 0, SWT.NONE);
        clickCell(table, 1, 1, SWT.SHIFT);
        nameMenu.asked.clear();
        // The click and shift-click build a selection; the right click at row position 3 lies
        // outside it, so only row "c" and its name are passed.
        rightClick(table, 0, 3);
        assertEquals(List.of(List.of(grid.getTransformedDataSourceList().get(2)), List.of("c")), nameMenu.asked);
    }
}
