/*
 * Shows a context menu for a clicked grid cell, with entries supplied by the data schema of that
 * cell's row and column. run() finds the schema through the cell's schema id label and adjusts the
 * selection. It then collects the selected row objects with their values in the clicked column and
 * passes both to the schema's menu provider through createMenu. Finally it runs the SWT event loop
 * until the menu closes and disposes it, so each click builds a fresh menu.
 */
package com.vector.ctrl.grid.editing;

import com.vector.ctrl.grid.GridControlSelection;
import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.data.ICellDataProvider;
import com.vector.ctrl.grid.schema.ICellStateProvider;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.IDataSchema;
import com.vector.ctrl.grid.util.CellHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.ui.NatEventData;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

public class LazyPopupMenuAction<D> implements IMouseAction {

    private final GridControlContext<D> context;

    public LazyPopupMenuAction(GridControlContext<D> context) {
        this.context = context;
    }

    @Override
    public void run(NatTable natTable, MouseEvent event) {
        NatEventData eventData = (NatEventData) event.data;
        // Get the clicked cell
        ILayerCell cell = natTable.getCellByPosition(eventData.getColumnPosition(), eventData.getRowPosition());
        // A label taken from the cell's config labels selects which data schema the context
        // returns.
        final String dataSchemaIdLabel = CellHelper.getDataSchemaIdLabel(cell);
        final IDataSchema<D> dataSchema = context.getDataSchema(dataSchemaIdLabel);
        IColumn<D> column = context.columnAtIndex(cell.getColumnIndex());
        IContextMenuProvider<D> provider = dataSchema.getContextMenuProvider(column);
        ICellDataProvider<D> cellDataProvider = dataSchema.getDataProvider(column);
        ICellStateProvider<D> stateProvider = dataSchema.getStateProvider(column);

        @SuppressWarnings("unchecked")
        GridControlSelection selection = (GridControlSelection) context.getSelectionProvider().getSelection();

        // An existing multi-selection is kept only when the clicked cell is itself shown as
        // selected. Otherwise the click replaces the selection with that one cell, since both
        // false flags mean neither shift nor ctrl applies. For example, right-clicking one of
        // three selected rows keeps all three.
        if (selection.size() <= 1 || !DisplayMode.SELECT.equals(cell.getDisplayMode())) {
            // Select the clicked cell
            SelectCellCommand selectCellCommand = new SelectCellCommand(eventData.getNatTable().getLayer(), eventData
                .getColumnPosition(), eventData.getRowPosition(), false, false);

            eventData.getNatTable().doCommand(selectCellCommand);
        }

        // Read again because the command above may have changed the selection.
        @SuppressWarnings("unchecked")
        GridControlSelection selectionAfterClick = (GridControlSelection) context.getSelectionProvider().getSelection();
		final List<D> rowData = selectionAfterClick.toList();
        // Holds the clicked column's value for each selected row, in the same order as rowData.
        final List<Object> cellData = new ArrayList<>(rowData.size());
        for (D d : rowData) cellData.add(cellDataProvider.getCellData(d));
        IContextMenuActionFactory actionFactory = new ContextMenuActionFactory<D>(natTable, stateProvider, rowData, cellData);
        Menu menu = createMenu(provider, rowData, cellData, eventData.getNatTable(), actionFactory);
        if (menu != null) {
            menu.setData(event.data);

            // Show the menu
            menu.setVisible(true);

            // Run the event loop until the menu is closed
            while (!menu.isDisposed() && menu.isVisible()) {
                Display display = menu.getDisplay();
                // readAndDispatch returns false when no event is waiting, and sleeping then avoids
                // a busy loop until the next event arrives.
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            menu.dispose();
        }
    }

    /**
     * Overridable; the provider fills a fresh MenuManager, whose menu is then created for the
     * table control.
     */
    protected Menu createMenu(IContextMenuProvider<D> provider, List<D> rowData, List<Object> cellData, NatTable table,
                    IContextMenuActionFactory actionFactory) {
        // No provider means no menu is shown.
        if (provider == null) return null;
        MenuManager mgr = new MenuManager();
        provider.fillContextMenu(rowData, cellData, actionFactory, mgr);
        return mgr.createContextMenu(table);
    }

}
