package com.vector.ctrl.grid.painter;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.PaddingDecorator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Painter wrapper that contains another painter and which adds padding.
 * Whereas the standard {@link PaddingDecorator} applies padding to all cells,
 * this one only applies padding to cells that have true content, i.e. the
 * width of which is &gt; 1 px.
 * 
 */
public class ContentAwarePaddingDecorator extends PaddingDecorator {
	/**
	 * The same painter given to super is kept here so its unpadded preferred width can be queried
	 * directly.
	 */
	private final ICellPainter wrappedPainter;

	public ContentAwarePaddingDecorator(ICellPainter wrappedPainter, int paddingLeft, int paddingTop,
			int paddingRight, int paddingBottom) {

		super(wrappedPainter, paddingLeft, paddingTop, paddingRight, paddingBottom);
		this.wrappedPainter = wrappedPainter;
	}

	@Override
	public void paintCell(ILayerCell cell, GC gc, Rectangle bounds, IConfigRegistry configRegistry) {
		final int contentWidth = this.wrappedPainter.getPreferredWidth(cell, gc, configRegistry);
		Rectangle adjustedBounds = null;
		// A preferred width of 0 or 1 px counts as no content, and the full bounds are then used
		// for the space check below.
		if (contentWidth <= 1) {
			// empty cells are not padded, but filled with background fill color
			adjustedBounds = bounds;
		} else {
			// pad actual content
			adjustedBounds = getInteriorBounds(bounds, configRegistry);
		}

		// always fill with the background color
		Color originalColor = gc.getBackground();
		Color bgColor = getBackgroundColor(cell, configRegistry);
		gc.setBackground(bgColor != null ? bgColor : originalColor);
		// The whole cell is filled, not just the padded area, so the padding shows the cell
		// background. The original color is restored so later painting is unaffected.
		gc.fillRectangle(bounds);
		gc.setBackground(originalColor);

		// is there any space left to paint?
		if (adjustedBounds.width > 0 && adjustedBounds.height > 0) {
			if (contentWidth <= 1) {
				this.wrappedPainter.paintCell(cell, gc, adjustedBounds, configRegistry);
			} else {
				super.paintCell(cell, gc, bounds, configRegistry);
			}
		}
	}

	@Override
	public int getPreferredWidth(ILayerCell cell, GC gc, IConfigRegistry configRegistry) {
		final int contentWidth = this.wrappedPainter.getPreferredWidth(cell, gc, configRegistry);

		// empty cells are not padded, because background must be drawn to full cell width but the content itself will be drawn
		// at the very first calculated available pixel.
		// painting content may be important for filling correct background colors.
		if (contentWidth <= 1) {
			// The unpadded width is returned, so an empty cell asks for at most 1 px.
			return contentWidth;
		} else {
			return super.getPreferredWidth(cell, gc, configRegistry);
		}
	}
}
