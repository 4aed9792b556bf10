/*
 * Runs the data schema's generic handler for a click in an underlined cell. The clicked cell comes
 * from the event, its row object from the context's data provider by row index, and the handler
 * from the schema for that column. The clicked cell is always selected first. Only when a handler
 * exists does it receive the row object together with the value that the column's data provider
 * returns for that row.
 */
package com.vector.ctrl.grid.editing;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.schema.IDataSchema;
import com.vector.ctrl.grid.schema.IGenericHandler;
import com.vector.ctrl.grid.util.CellHelper;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.nebula.widgets.nattable.ui.NatEventData;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.swt.events.MouseEvent;

/**
 * Handler which will execute the generic mouse click handler.
 */
public class ClickInUnderlinedCellAction<D> implements IMouseAction {

   private final GridControlContext<D> context;

   public ClickInUnderlinedCellAction(GridControlContext<D> context) {
      this.context = context;
   }

   @Override
   public void run(NatTable natTable, MouseEvent event) {
      ILayerCell cell = CellHelper.getCellFromEvent(event);
      IDataSchema dataSchema = context.getDataSchema();
      IGenericHandler handler = dataSchema.getGenericHandler(context.columnAtIndex(cell.getColumnIndex()));
      Object rowObject = context.getDataProvider().getRowObject(cell.getRowIndex());
      NatEventData eventData = (NatEventData) event.data;
      // SelectCellCommand expects positions relative to the NatTable layer, taken from the event
      // data. The handler and row lookups above use indexes instead, which stay stable when
      // columns are hidden or moved.
      natTable.doCommand(new SelectCellCommand(
            natTable.getLayer(),
            eventData.getColumnPosition(),
            eventData.getRowPosition(),
            false,
            false)
      );
      if (handler != null) {
         handler.handle(rowObject, dataSchema.getDataProvider(context.columnAtIndex(cell.getColumnIndex())).getCellData(rowObject));
      }
   }
}
