/*
 * Mouse action for a click on a hyperlink cell. It finds the clicked cell from the event, fetches
 * its row object by row index from the context's data provider, and looks up the generic handler
 * the data schema gives for that column. It then selects the clicked cell and, when a handler
 * exists, passes it the row object and the cell value read through the column's data provider in
 * the schema.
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

public class ClickHyperlinkCellAction<D> implements IMouseAction {

   private final GridControlContext<D> context;

   public ClickHyperlinkCellAction(GridControlContext<D> context) {
      this.context = context;
   }

   @Override
   public void run(NatTable natTable, MouseEvent event) {
      ILayerCell cell = CellHelper.getCellFromEvent(event);
      IDataSchema dataSchema = context.getDataSchema();
      IGenericHandler handler = dataSchema.getGenericHandler(context.columnAtIndex(cell.getColumnIndex()));
      Object rowObject = context.getDataProvider().getRowObject(cell.getRowIndex());
      NatEventData eventData = (NatEventData) event.data;
      // The selection uses positions from the event data, while the handler lookup uses the cell's
      // indexes, so each call works in the coordinate space it needs even with hidden or reordered
      // columns.
      natTable.doCommand(new SelectCellCommand(
            natTable.getLayer(),
            eventData.getColumnPosition(),
            eventData.getRowPosition(),
            false,
            false)
      );
      // For a column without a handler, the click only selects the cell.
      if (handler != null) {
         handler.handle(rowObject, dataSchema.getDataProvider(context.columnAtIndex(cell.getColumnIndex())).getCellData(rowObject));
      }
   }
}
