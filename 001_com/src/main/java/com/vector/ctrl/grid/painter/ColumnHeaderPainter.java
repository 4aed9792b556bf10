package com.vector.ctrl.grid.painter;

import com.vector.ctrl.grid.context.ISortAndFilterContext;

import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.CellPainterDecorator;
import org.eclipse.nebula.widgets.nattable.ui.util.CellEdgeEnum;

/**
 * Paint this within a Column Header.
 * This provides the padded header text, decorated on the right with the
 * sort and filter state images.
 *
 * @see TextPainter
 */
public class ColumnHeaderPainter extends CellPainterDecorator {

	/**
	 * Default left, right and bottom padding in pixels.
	 */
	public static final int HORIZONTAL_PADDING = 5;
	/**
	 * @param filterable {@code true} when column is filterable, {@code false}
	 *                   otherwise
	 * @see #ColumnHeaderPainter(ISortAndFilterContext, boolean, boolean)
	 */
	public ColumnHeaderPainter(ISortAndFilterContext<?> context, boolean filterable) {
		// Text size calculation is always on for this constructor.
		this(context, filterable, true);
	}

	/**
	 * Creates the {@link ColumnHeaderPainter}.
	 *
	 * @param filterable {@code true} when column is filterable, {@code false}
	 *                   otherwise
	 * @param calculate  whether the text painter calculates the cell size
	 *                   from the text
	 * @see #ColumnHeaderPainter(ISortAndFilterContext, boolean, boolean, int, int,
	 *      int, int)
	 */
	public ColumnHeaderPainter(ISortAndFilterContext<?> context, boolean filterable, boolean calculate) {
		// Top padding is 14, unlike the other three sides.
		this(context, filterable, calculate, HORIZONTAL_PADDING, 14, HORIZONTAL_PADDING, HORIZONTAL_PADDING);
	}

	/**
	 * Creates the {@link ColumnHeaderPainter}.
	 *
	 * @param filterable    {@code true} when column is filterable, {@code false}
	 *                      otherwise
	 * @param calculate     whether the text painter calculates the cell size
	 *                      from the text
	 * @param paddingLeft   {@link ContentAwarePaddingDecorator#paddingLeft}
	 * @param paddingTop    {@link ContentAwarePaddingDecorator#paddingTop}
	 * @param paddingRight  {@link ContentAwarePaddingDecorator#paddingRight}
	 * @param paddingBottom {@link ContentAwarePaddingDecorator#paddingBottom}
	 */
	public ColumnHeaderPainter(ISortAndFilterContext<?> context, boolean filterable, boolean calculate, int paddingLeft,
			int paddingTop, int paddingRight, int paddingBottom) {
		// Painter chain: padded text, with the sort and filter state images attached to the right
		// edge.
		super(new ContentAwarePaddingDecorator(
				new TextPainter(false, false, calculate) {
					@Override
					protected void setNewMinLength(ILayerCell cell, int contentLength) {
						// suppress automatic resizing to the text length
					}
				},
				paddingLeft, paddingTop, paddingRight, paddingBottom),
				CellEdgeEnum.RIGHT, new ColumnHeaderStateImagePainter(context, filterable));
	}
}
