package com.vector.ctrl.grid.painter;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * {@link TextPainter} subclass that allows for access to getPreferredWidth() and getPreferredHeight() as well as paintCell()
 */
class ColumnHeaderTextPainter extends TextPainter {
    /**
     * @param wrapText whether to wrap text when it is wider than a column
     * @param paintBg whether to paint the cell's background
     * @param calculate whether to calculate the cell size from the text
     */
	ColumnHeaderTextPainter(boolean wrapText, boolean paintBg, boolean calculate) {
		// Arguments are passed in TextPainter's order: wrap text, paint background, calculate.
		super(wrapText, paintBg, calculate);
	}

	/**
	 * These overrides only call TextPainter and leave its behaviour unchanged.
	 * NonScrollingHeaderTextPainter replaces paintCell.
	 */
	@Override
	public int getPreferredWidth(ILayerCell cell, GC gc, IConfigRegistry configRegistry) {
		return super.getPreferredWidth(cell, gc, configRegistry);
	}

	@Override
	public int getPreferredHeight(ILayerCell cell, GC gc, IConfigRegistry configRegistry) {
		return super.getPreferredHeight(cell, gc, configRegistry);
	}

    @Override
	public void paintCell(ILayerCell cell, GC gc, Rectangle clipRect, IConfigRegistry configRegistry) {
    	super.paintCell(cell, gc, clipRect, configRegistry);
	}
}
