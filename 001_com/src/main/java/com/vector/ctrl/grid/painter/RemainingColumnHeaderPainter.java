/*
 * Supplies the background colour of the column-header region's NORMAL style for any cell. If that
 * style sets no background colour, it falls back to BackgroundPainter's own colour lookup for the
 * cell.
 */
package com.vector.ctrl.grid.painter;

import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.BackgroundPainter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.swt.graphics.Color;

public class RemainingColumnHeaderPainter extends BackgroundPainter {

  @Override
  protected Color getBackgroundColour(ILayerCell cell, IConfigRegistry configRegistry) {
    // The style is looked up by the COLUMN_HEADER label rather than the cell's own labels, so
    // cells with no real position still get the header colour.
    Color colour = (Color) ((IStyle) configRegistry.getConfigAttribute(CellConfigAttributes.CELL_STYLE, DisplayMode.NORMAL, new String[]{
        GridRegion.COLUMN_HEADER })).getAttributeValue(CellStyleAttributes.BACKGROUND_COLOR);
    if (null == colour) {
      colour = super.getBackgroundColour(cell, configRegistry);
    }
    return colour;
  }
}
