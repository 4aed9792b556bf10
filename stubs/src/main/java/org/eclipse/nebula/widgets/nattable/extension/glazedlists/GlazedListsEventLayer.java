// Stand-in for NatTable's GlazedLists extension (no version of it is served by any registry): the layer
// that turns the changes of a GlazedLists EventList into NatTable structural refreshes.
package org.eclipse.nebula.widgets.nattable.extension.glazedlists;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEventListener;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.nebula.widgets.nattable.layer.AbstractIndexLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.layer.event.RowStructuralRefreshEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Listens to an {@link EventList} and fires a {@link RowStructuralRefreshEvent} to the layers above
 * when the list changed. The list may change on any thread: the event is always fired on the thread
 * of the display that was current when the layer was built, and a burst of list changes before that
 * thread gets to it gives one refresh.
 * <p>
 * While deactivated, list changes are not reported; {@link #activate()} refreshes once.
 */
public class GlazedListsEventLayer<T> extends AbstractIndexLayerTransform {

    private final EventList<T> eventList;

    private final Display display;

    private final ListEventListener<T> listener = listChanges -> scheduleRefresh();

    /** True while a refresh is queued on the display thread and has not run yet. */
    private final AtomicBoolean refreshPending = new AtomicBoolean();

    private volatile boolean active = true;

    public GlazedListsEventLayer(IUniqueIndexLayer underlyingLayer, EventList<T> eventList) {
        super(underlyingLayer);
        this.eventList = eventList;
        Display current = Display.getCurrent();
        this.display = current != null ? current : Display.getDefault();
        eventList.addListEventListener(listener);
    }

    /**
     * Stops reporting list changes until {@link #activate()}.
     */
    public void deactivate() {
        active = false;
    }

    /**
     * Reports list changes again and refreshes once for the changes made while deactivated: at once
     * when called on the display thread, else on the display thread.
     */
    public void activate() {
        active = true;
        if (Display.getCurrent() == display) {
            fireRefresh();
        } else {
            scheduleRefresh();
        }
    }

    private void scheduleRefresh() {
        if (active && !display.isDisposed() && refreshPending.compareAndSet(false, true)) {
            display.asyncExec(this::fireRefresh);
        }
    }

    private void fireRefresh() {
        refreshPending.set(false);
        if (active) {
            fireLayerEvent(new RowStructuralRefreshEvent(this));
        }
    }

    @Override
    public void dispose() {
        // A refresh still queued on the display thread then fires nothing.
        active = false;
        try {
            eventList.removeListEventListener(listener);
        } catch (IllegalArgumentException e) {
            // The list was disposed before this layer, and its listeners with it.
        }
        super.dispose();
    }
}
