/*
 * Paints a cell's text with NatTable's TextPainter after first letting an optional delegate
 * painter paint the background in the same rectangle.
 */
package com.vector.ctrl.grid.painter;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class TextPainterWithBackgroundDelegate extends TextPainter {

    private final ICellPainter bgPainter;

    public TextPainterWithBackgroundDelegate(boolean wrapText, ICellPainter bgPainter) {
        // Passing false as the second argument turns off TextPainter's own background painting, so
        // only the delegate paints a background.
        super(wrapText, false);
        this.bgPainter = bgPainter;
    }

    @Override
    public void paintCell(ILayerCell cell, GC gc, Rectangle rectangle, IConfigRegistry configRegistry) {
        // With a null delegate the background step is skipped and only text is painted.
        if (bgPainter != null) {
            paintBackground(cell, gc, rectangle, configRegistry);
        }

        // The text is painted after the background so that it lands on top of it.
        super.paintCell(cell, gc, rectangle, configRegistry);

    }

    private void paintBackground(ILayerCell cell, GC gc, Rectangle rectangle, IConfigRegistry configRegistry) {
        bgPainter.paintCell(cell, gc, rectangle, configRegistry);
    }


}
