/*
 * Turns a GlazedLists event layer off from construction until close() turns it back on. Using it
 * in try-with-resources makes sure events are restored.
 */
package com.vector.ctrl.grid.layers;

import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsEventLayer;

public class Transaction implements ITransaction {

    private final GlazedListsEventLayer<?> eventLayer;

    public Transaction(GlazedListsEventLayer<?> eventLayer) {
        this.eventLayer = eventLayer;
        eventLayer.deactivate();
    }

    @Override
    public void close() {
        eventLayer.activate();
    }
}
