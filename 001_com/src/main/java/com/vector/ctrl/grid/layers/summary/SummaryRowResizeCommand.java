package com.vector.ctrl.grid.layers.summary;

import org.eclipse.nebula.widgets.nattable.command.AbstractRowCommand;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.summaryrow.FixedSummaryRowLayer;

/**
 * Command to resize the row of a summary layer. Remembers the layer it is meant for.
 * 
 * @see SummaryHeaderAndFooterExtension
 * 
 */
public class SummaryRowResizeCommand extends AbstractRowCommand {

    private final int newHeight;

    /**
     * @param layer to keep track of the according layer
     * @param position The row position to resize.
     * @param newHeight The new row height.
     */
    public SummaryRowResizeCommand(FixedSummaryRowLayer layer, int position, int newHeight) {
        super(layer, position);
        // The layer is kept in its own field so getLayer returns exactly this layer.
        // FixedSummaryRowLayerExtension compares it by identity to decide whether to handle the
        // command.
        this.layer = layer;
        this.newHeight = newHeight;
    }

    protected SummaryRowResizeCommand(SummaryRowResizeCommand command) {
        super(command);
        this.newHeight = command.newHeight;
        // A clone targets the same layer, so it is still handled only there.
        this.layer = command.layer;
    }

    /**
     * @return The new row height.
     */
    public int getNewHeight() {
        return this.newHeight;
    }
    
    /**{@inheritDoc}
     */
    @Override
    public SummaryRowResizeCommand cloneCommand() {
        return new SummaryRowResizeCommand(this);
    }
    
    private FixedSummaryRowLayer layer;
    /**
     * @return The layer of the table that receives the command
     */
    public ILayer getLayer() {
        return layer;
    };
    
}
