// Stand-in for Nebula PGroup (not served by any registry): the boxed look of a group, a border around
// it and a (gradient) background in its header.
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Like {@link SimpleGroupStrategy}, with a one pixel border around the group (below the header too)
 * and the header filled with a vertical gradient.
 */
public class RectangleGroupStrategy extends SimpleGroupStrategy {

    private Color[] backgroundColors;

    private int[] backgroundPercents;

    private Color borderColor;

    /**
     * Sets the header's background as in SWT's gradients: the colors from top to bottom, and for
     * each color after the first the percentage of the header's height where it is reached (so one
     * percentage less than colors). Null colors give the group's background.
     */
    public void setBackground(Color[] colors, int[] percents) {
        this.backgroundColors = colors;
        this.backgroundPercents = percents;
        if (getGroup() != null) {
            getGroup().redraw();
        }
    }

    /**
     * Sets the color of the border; null gives the widget shadow color.
     */
    public void setBorderColor(Color color) {
        this.borderColor = color;
        if (getGroup() != null) {
            getGroup().redraw();
        }
    }

    @Override
    protected int getBorderWidth() {
        return 1;
    }

    @Override
    protected void paintBackground(GC gc, Rectangle header) {
        if (backgroundColors == null || backgroundColors.length == 0) {
            return;
        }
        if (backgroundColors.length == 1 || backgroundPercents == null) {
            gc.setBackground(backgroundColors[0]);
            gc.fillRectangle(header);
            return;
        }
        int y = header.y;
        for (int i = 0; i < backgroundPercents.length && i + 1 < backgroundColors.length; i++) {
            int nextY = header.y + header.height * backgroundPercents[i] / 100;
            gc.setForeground(backgroundColors[i]);
            gc.setBackground(backgroundColors[i + 1]);
            gc.fillGradientRectangle(header.x, y, header.width, nextY - y, true);
            y = nextY;
        }
        if (y < header.y + header.height) {
            gc.setBackground(backgroundColors[Math.min(backgroundPercents.length, backgroundColors.length - 1)]);
            gc.fillRectangle(header.x, y, header.width, header.y + header.height - y);
        }
    }

    @Override
    protected void paintBorder(GC gc, Rectangle header, Point size) {
        gc.setForeground(borderColor != null ? borderColor
                : getGroup().getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
        gc.drawLine(header.x, header.y + header.height, header.x + header.width - 1, header.y + header.height);
    }
}
