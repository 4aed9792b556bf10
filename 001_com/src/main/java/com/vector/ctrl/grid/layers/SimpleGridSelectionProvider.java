/*
 * Turns selected cells into selection cells that carry the row object and the cell value, both
 * read from a row data provider. Selections set from outside are ignored, and every cell gets the
 * same placeholder ID.
 */
package com.vector.ctrl.grid.layers;

import com.vector.cfg.util.IDisposable;
import com.vector.ctrl.grid.editing.GridControlSelection2;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;

public class SimpleGridSelectionProvider<D> extends AbstractGridSelectionProvider<D>
        implements IDisposable, ISelectionProvider, ILayerListener {

    private IRowDataProvider<D> rowDataProvider;
    
    public SimpleGridSelectionProvider(SelectionLayer selectionLayer,
            IRowDataProvider<D> rowDataProvider) {
        super(selectionLayer);
        this.rowDataProvider = rowDataProvider;
    }

    @Override
    public void setSelection(ISelection selection) {
        // nothing to do
    }

    @Override
    protected GridControlSelection2.Cell createSelectionCell(ILayerCell cell) {
        // Reads by the cell's indices, not its positions, so the values come from the underlying
        // data rows.
        Object row = rowDataProvider.getRowObject(cell.getRowIndex());
        Object value = rowDataProvider.getDataValue(cell.getColumnIndex(), cell.getRowIndex());
        return new GridControlSelection2.Cell(row, value, "<No ID>");
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the provider, so createSelectionCell must not run after dispose.
        rowDataProvider = null;
    }
}
