package com.vector.ctrl.grid.painter;

import com.vector.ctrl.grid.context.ISortAndFilterContext;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.AbstractCellPainter;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Paints an image for each filter icon and/or each sort icon of a column header
 */
public class ColumnHeaderStateImagePainter extends AbstractCellPainter {

	private final FilterImagePainter filterImagePainter;
	private final SortImagePainter sortImagePainter;

	/**
	 * Paints an image for each filter icon and/or each sort icon of a column
	 * header
	 *
	 * @param context    the enclosing {@link ISortAndFilterContext}
	 * @param filterable <code>true</code> when column is filterable,
	 *                   <code>false</code> otherwise
	 */
	public ColumnHeaderStateImagePainter(ISortAndFilterContext<?> context, boolean filterable) {
		this.filterImagePainter = new FilterImagePainter(context, filterable);
		this.sortImagePainter = new SortImagePainter(context);
	}

	/**
	 * Four pixels less than the cell height, so this painter never asks for a taller row.
	 */
	@Override
	public int getPreferredHeight(final ILayerCell cell, final GC gc, IConfigRegistry configRegistry) {
		// Always just enough to fill the containing cell with no growth/shrink
		return cell.getBounds().height - 4;
	}

	@Override
	public int getPreferredWidth(final ILayerCell cell, final GC gc, IConfigRegistry configRegistry) {
		int filterWidth = filterImagePainter.getPreferredWidth(cell, gc, configRegistry);
		int sortWidth = sortImagePainter.getPreferredWidth(cell, gc, configRegistry);
		// The icons are stacked in one column, so only the wider one counts, plus 2 pixels.
		return Math.max(filterWidth, sortWidth) + 2;
	}

	@Override
	public void paintCell(final ILayerCell cell, final GC gc, final Rectangle bounds, IConfigRegistry configRegistry) {
		// The sort icon goes at the top right and the filter icon at the bottom right, both inset
		// by padding; each width also includes padding. Example: bounds x 100 and width 80 with a
		// 16 px filter icon give filterWidth 18 and x = 100 + 80 - 18 - 2 = 160.
		int padding = 2;
		int filterHeight = filterImagePainter.getPreferredHeight(cell, gc, configRegistry);
		int filterWidth = filterImagePainter.getPreferredWidth(cell, gc, configRegistry) + padding;
		Rectangle filterBounds = new Rectangle(bounds.width + bounds.x - filterWidth - padding,
				bounds.y + bounds.height - filterHeight - padding, filterWidth, filterHeight);

		int sortWidth = sortImagePainter.getPreferredWidth(cell, gc, configRegistry) + padding;
		int sortHeight = sortImagePainter.getPreferredHeight(cell, gc, configRegistry);
		Rectangle sortBounds = new Rectangle(bounds.width + bounds.x - sortWidth - padding, bounds.y + padding,
				sortWidth, sortHeight);

		// Painted in this order, so where the two icons overlap in a low cell, the filter icon is
		// on top.
		sortImagePainter.paintCell(cell, gc, sortBounds, configRegistry);
		filterImagePainter.paintCell(cell, gc, filterBounds, configRegistry);
	}
}
