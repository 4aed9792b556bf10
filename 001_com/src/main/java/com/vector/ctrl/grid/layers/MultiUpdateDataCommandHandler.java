/*
 * Handles a command that writes one value into one column at several rows. The work is queued on
 * the display, then run inside a context transaction that first does every write and then fires
 * one visual change event per row.
 */
package com.vector.ctrl.grid.layers;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.data.internal.IDisplay;
import com.vector.ctrl.grid.editing.MultiUpdateDataCommand;

import org.eclipse.nebula.widgets.nattable.command.ILayerCommandHandler;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.event.CellVisualChangeEvent;

public class MultiUpdateDataCommandHandler implements ILayerCommandHandler<MultiUpdateDataCommand> {
    
    private final GridControlContext<?> context;
    private final DataLayer dataLayer;
    private final IDisplay display;
    
    
    public MultiUpdateDataCommandHandler(GridControlContext<?> context, DataLayer dataLayer,
            IDisplay display) {
        this.context = context;
        this.dataLayer = dataLayer;
        this.display = display;
    }
    
    @Override
    public Class<MultiUpdateDataCommand> getCommandClass() {
        return MultiUpdateDataCommand.class;
    }

    @Override
    public boolean doCommand(ILayer layer, final MultiUpdateDataCommand command) {
        // Returns true at once, so the command counts as handled before any value is written.
        display.asyncExec(() -> applyUpdate(command));
        return true;
    }
    
    private void applyUpdate(MultiUpdateDataCommand command) {
        context.getTransactionProvider().runTransaction(new Runnable() {
            @Override
            public void run() {
                for (int rowPosition : command.getRowPositions()) {

                    int columnPosition = command.getColumnPosition();
                    
                    // Positions from the command go straight to the provider with no conversion.
                    // For example, rows 2 and 5 write the new value at (column, 2) and (column,
                    // 5).
                    dataLayer.getDataProvider().setDataValue(columnPosition, rowPosition,
                            command.getNewValue());
                }
              
                // One visual change event is fired after all writes for each written row position.
                for (int rowPosition : command.getRowPositions()) {
                    // Events are fired on dataLayer itself, with the same positions that were
                    // written.
                    dataLayer.fireLayerEvent(new CellVisualChangeEvent(dataLayer,
                            command.getColumnPosition(), rowPosition));
                }
            }
        });
    }
}
