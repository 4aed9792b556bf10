package com.vector.ctrl.grid.painter;

import com.vector.ctrl.grid.context.ISortAndFilterContext;

import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.CellPainterDecorator;
import org.eclipse.nebula.widgets.nattable.ui.util.CellEdgeEnum;

/**
 * Paints the column header text with a state image on the right edge.
 */
public class ColHeaderPainter extends CellPainterDecorator {
	public static final int HORIZONTAL_PADDING = 5;

	/**
	 * Always paints the filter state and calculates the cell size; the given flag is not used.
	 */
	public ColHeaderPainter(ISortAndFilterContext<?> context, boolean paintFilter) {
		this(context, true, true);
	}

	public ColHeaderPainter(ISortAndFilterContext<?> context, boolean paintFilter, boolean calculate) {
		// Default padding in the order top, right, bottom, left: 5, 14, 5, 5.
		this(context, paintFilter, calculate, 5, 14, 5, 5);
	}

	public ColHeaderPainter(ISortAndFilterContext<?> context, boolean paintFilter, boolean calculate,
			int top, int right, int bottom, int left) {
		// TextPainter arguments are wrapText=false, paintBg=false and the given calculate flag.
		super(new ContentAwarePaddingDecorator(new TextPainter(false, false, calculate) {

			@Override
			protected void setNewMinLength(ILayerCell cell, int contentWidth) {
				// suppress
			}
		}, top, right, bottom, left), CellEdgeEnum.RIGHT, new ColumnHeaderStateImagePainter(
				context, paintFilter));

	}
}
