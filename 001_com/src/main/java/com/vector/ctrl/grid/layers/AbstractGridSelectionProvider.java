/*
 * Turns the selected cells of a NatTable selection layer into a JFace selection and forwards
 * changes to registered listeners. The constructor registers this object as a layer listener; on
 * each selection event it rebuilds the selection and notifies listeners only if it differs from
 * the last one sent. Subclasses map each selected layer cell to a selection cell. After dispose
 * the layer is null, so getSelection returns the empty selection.
 */
package com.vector.ctrl.grid.layers;

import com.vector.cfg.util.IDisposable;
import com.vector.ctrl.grid.editing.GridControlSelection;
import com.vector.ctrl.grid.editing.GridControlSelection2;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.event.ISelectionEvent;

public abstract class AbstractGridSelectionProvider<T> implements IDisposable, ISelectionProvider, ILayerListener {
    private SelectionLayer selectionLayer;

    /**
     * A LinkedHashSet notifies listeners in registration order and ignores a listener added twice.
     */
    private final Set<ISelectionChangedListener> listeners = new LinkedHashSet<>();

    private ISelection lastSelection;

    public AbstractGridSelectionProvider(SelectionLayer selectionLayer) {
        this.selectionLayer = selectionLayer;
        selectionLayer.addLayerListener(this);
    }

    @Override
    public final void addSelectionChangedListener(ISelectionChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public final void removeSelectionChangedListener(ISelectionChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public final void handleLayerEvent(ILayerEvent event) {
        if (event instanceof ISelectionEvent) {
            ISelection selection = getSelection();
            // lastSelection starts null, so the first selection event always notifies.
            if (!selection.equals(lastSelection)) {
                try {
                    for (ISelectionChangedListener listener : listeners) {
                        listener.selectionChanged(new SelectionChangedEvent(this, selection));
                    }
                } finally {
                    // Recorded in finally, so if a listener throws, the remaining listeners are
                    // skipped but this selection still counts as sent and is not sent again on the
                    // next equal event.
                    lastSelection = selection;
                }
            }
        }
    }

    @Override
    public final ISelection getSelection() {
        return populateRowSelection(getSelectionLayer());
    }

    IStructuredSelection populateRowSelection(SelectionLayer selectionLayer) {
        if (selectionLayer == null) {
            return GridControlSelection.EMPTY;
        }
        List<GridControlSelection2.Cell> list = selectionLayer.getSelectedCells().stream()
                .map(this::createSelectionCell)
                .collect(Collectors.toList());
        // An empty cell list yields the shared EMPTY selection rather than an empty
        // GridControlSelection2, so equality checks against it stay consistent.
        return list.isEmpty() ? GridControlSelection.EMPTY : new GridControlSelection2(list);
    }

    protected abstract GridControlSelection2.Cell createSelectionCell(ILayerCell matrixCell);

    protected SelectionLayer getSelectionLayer() {
        return selectionLayer;
    }

    @Override
    public void dispose() {
        listeners.clear();
        lastSelection = null;
        if (selectionLayer != null) {
            selectionLayer.removeLayerListener(this);
        }
        selectionLayer = null;
    }
}
