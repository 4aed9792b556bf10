// Stand-in for Nebula PGroup (not served by any registry): the plain look of a group, a header with a
// line below it.
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Places the header of a {@link PGroup} at its top (image, text, and at the right end a triangle
 * that points down while expanded and right while collapsed) and the client area below it, and
 * paints the header on the group's background with a line below it.
 */
public class SimpleGroupStrategy {

    private static final int MARGIN = 3;
    private static final int GAP = 4;
    private static final int TOGGLE_SIZE = 8;

    private PGroup group;

    void initialize(PGroup group) {
        this.group = group;
    }

    protected PGroup getGroup() {
        return group;
    }

    /**
     * @return the area of the group's children, below the header (its y is the header's height)
     */
    public Rectangle getClientArea() {
        Point size = group.getSize();
        int border = getBorderWidth();
        int headerHeight = getHeaderHeight();
        return new Rectangle(border, headerHeight, Math.max(0, size.x - 2 * border),
                Math.max(0, size.y - headerHeight - border));
    }

    Rectangle computeTrim(int x, int y, int width, int height) {
        int border = getBorderWidth();
        int headerHeight = getHeaderHeight();
        return new Rectangle(x - border, y - headerHeight, width + 2 * border, height + headerHeight + border);
    }

    /**
     * @return the size the header needs to show its image, text and triangle
     */
    Point computeHeaderSize() {
        Point textSize = getTextSize();
        Image image = group.getImage();
        int width = 2 * MARGIN + 2 * getBorderWidth() + textSize.x + GAP + TOGGLE_SIZE;
        if (image != null) {
            width += image.getBounds().width + GAP;
        }
        return new Point(width, getHeaderHeight());
    }

    boolean isInHeader(int x, int y) {
        return y >= 0 && y < getHeaderHeight();
    }

    /**
     * @return the height of the header: the higher of text and image, the margins and the line
     */
    protected int getHeaderHeight() {
        Image image = group.getImage();
        int contentHeight = Math.max(getTextSize().y, image != null ? image.getBounds().height : 0);
        return getBorderWidth() + 2 * MARGIN + Math.max(contentHeight, TOGGLE_SIZE) + 1;
    }

    /**
     * @return the width of the border around the group, none here
     */
    protected int getBorderWidth() {
        return 0;
    }

    void paint(GC gc) {
        Point size = group.getSize();
        int border = getBorderWidth();
        int headerHeight = getHeaderHeight();
        Rectangle header = new Rectangle(border, border, Math.max(0, size.x - 2 * border), headerHeight - border - 1);
        paintBackground(gc, header);

        gc.setForeground(group.getForeground());
        int x = header.x + MARGIN;
        Image image = group.getImage();
        if (image != null) {
            Rectangle imageBounds = image.getBounds();
            gc.drawImage(image, x, header.y + (header.height - imageBounds.height) / 2);
            x += imageBounds.width + GAP;
        }
        Point textSize = getTextSize();
        gc.drawText(group.getText(), x, header.y + (header.height - textSize.y) / 2, SWT.DRAW_TRANSPARENT);

        int toggleX = header.x + header.width - MARGIN - TOGGLE_SIZE;
        int toggleY = header.y + (header.height - TOGGLE_SIZE) / 2;
        gc.setBackground(group.getForeground());
        if (group.getExpanded()) {
            gc.fillPolygon(new int[] { toggleX, toggleY + 2, toggleX + TOGGLE_SIZE, toggleY + 2,
                toggleX + TOGGLE_SIZE / 2, toggleY + TOGGLE_SIZE - 2 });
        } else {
            gc.fillPolygon(new int[] { toggleX + 2, toggleY, toggleX + TOGGLE_SIZE - 2, toggleY + TOGGLE_SIZE / 2,
                toggleX + 2, toggleY + TOGGLE_SIZE });
        }
        paintBorder(gc, header, size);
    }

    /**
     * Paints the background of the header; here it stays the group's background.
     */
    protected void paintBackground(GC gc, Rectangle header) {
        // the group's background
    }

    /**
     * Paints the line below the header.
     */
    protected void paintBorder(GC gc, Rectangle header, Point size) {
        gc.setForeground(group.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        gc.drawLine(header.x, header.y + header.height, header.x + header.width - 1, header.y + header.height);
    }

    private Point getTextSize() {
        GC gc = new GC(group);
        try {
            return gc.textExtent(group.getText().isEmpty() ? " " : group.getText(), SWT.DRAW_TRANSPARENT);
        } finally {
            gc.dispose();
        }
    }
}
