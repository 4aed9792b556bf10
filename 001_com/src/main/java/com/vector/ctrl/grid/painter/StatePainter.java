/*
 * A NatTable image painter whose paintCell draws nothing, while getImage hands back one 16 by 16
 * image with a diagonal line, created on first request and reused afterwards.
 */
package com.vector.ctrl.grid.painter;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.ImagePainter;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class StatePainter extends ImagePainter {

    private static final int STATE_AREA_WIDTH = 16;

    private Image image;

    @Override
    public void paintCell(ILayerCell cell, GC gc, Rectangle rectangle, IConfigRegistry configRegistry) {
        // Draws nothing.
    }

    @Override
    protected Image getImage(ILayerCell cell, IConfigRegistry configRegistry) {
        return createImage();
    }

    private Image createImage() {
        // The cached image is returned on every later call, so every cell shares the same Image
        // instance.
        if (image != null) {
            return image;
        }

        image = new Image(Display.getDefault(), STATE_AREA_WIDTH, STATE_AREA_WIDTH);

        GC gc = new GC(image);
        // Draws from the top-left corner to the bottom-right corner of the square.
        gc.drawLine(0, 0, STATE_AREA_WIDTH, STATE_AREA_WIDTH);
        // The GC is disposed once drawing ends, while the image itself stays cached.
        gc.dispose();

        return image;
    }
}
