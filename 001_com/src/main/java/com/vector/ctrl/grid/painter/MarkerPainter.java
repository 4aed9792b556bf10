/*
 * Paints every cell it handles with one shared marker string in place of the cell's own data. Text
 * comes from the marker set through setMarker, and the colour is fixed to the marker colour after
 * the cell style is applied.
 */
package com.vector.ctrl.grid.painter;

import com.vector.ctrl.grid.GridColors;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * This Cellpainter encapsulates all painting for markers.
 */
public class MarkerPainter extends TextPainter {

	/**
	 * Null until setMarker is first called, and never null afterwards.
	 */
	private String marker;

	@Override
	protected String convertDataType(ILayerCell cell, IConfigRegistry configRegistry) {
		// The cell and registry are ignored, so all cells show the same text.
		return marker;
	}

	@Override
	public void paintCell(ILayerCell cell, GC gc, Rectangle rectangle, IConfigRegistry configRegistry) {
		super.paintCell(cell, gc, rectangle, configRegistry);
	}

	/**
	 * Set the marker for the markerpainter.
	 * 
	 * @param marker
	 *            the marker to set
	 */
	public void setMarker(String marker) {
		// Null input is stored as an empty string.
		this.marker = marker != null ? marker : "";
	}

	@Override
	public void setupGCFromConfig(GC gc, IStyle cellStyle) {
		super.setupGCFromConfig(gc, cellStyle);
		// Set after the super call so the marker colour overrides any foreground from the cell
		// style.
		gc.setForeground(GridColors.MARKER_COLOR);
	}

}
