package com.vector.ctrl.grid.painter;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.data.ICustomCellPainter;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.AbstractCellPainter;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Adapter to allow the usage of {@link ICustomCellPainter}s in a grid.
 * 
 * @param <D>
 *            the row object class.
 */
public class CustomCellPainterAdapter<D> extends AbstractCellPainter {

	private final ICustomCellPainter<D> customPainter;
	private final GridControlContext<D> context;

	/**
	 * @param context The specific context
	 * @param customPainter
	 *            the custom cell painter
	 */
	public CustomCellPainterAdapter(GridControlContext<D> context, ICustomCellPainter<D> customPainter) {
		this.context = context;
		this.customPainter = customPainter;
	}

	@Override
	public void paintCell(ILayerCell cell, GC gc, Rectangle bounds, IConfigRegistry configRegistry) {
		// Cell data is looked up by column index and row index, so hidden or reordered columns do
		// not shift it; the row object uses the row index alone.
		Object cellData = context.getCellData(cell.getColumnIndex(), cell.getRowIndex());
		final Object rowObject = context.getDataProvider().getRowObject(cell.getRowIndex());
		// The anchor cell is recognised by the "selectionAnchor" label and passed on to the custom
		// painter as a flag.
		boolean isSelectionAnchor = cell.getConfigLabels().hasLabel("selectionAnchor");

		// The cast is unchecked, so row objects from the data provider must be of type D.
		customPainter.paintCell(gc, bounds, (D) rowObject, cellData, isSelectionAnchor);
	}

	@Override
	public int getPreferredWidth(ILayerCell cell, GC gc, IConfigRegistry configRegistry) {
		// The width comes only from the custom painter, regardless of the cell or GC.
		return customPainter.getPreferredWidth();
	}

	@Override
	public int getPreferredHeight(ILayerCell cell, GC gc, IConfigRegistry configRegistry) {
		return -1; // use default
	}

}
