/*
 * Builds one 8 by 16 pixel image by stacking a sort image above a filter image, for use wherever a
 * single combined image descriptor is needed.
 */
package com.vector.ctrl.grid.painter;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class CompositeImagePainter extends CompositeImageDescriptor {
    private final Image sortImg;
    private final Image filterImg;

    public CompositeImagePainter(Image sortImg, Image filterImg) {
        this.sortImg = sortImg;
        this.filterImg = filterImg;
    }

    @Override
    protected void drawCompositeImage(int width, int height) {
        drawImage(sortImg.getImageData(), 0, 0);
        // The y offset of 8 puts the filter image in the lower half of the 16-pixel height.
        drawImage(filterImg.getImageData(), 0, 8);
    }

    @Override
    protected Point getSize() {
        return new Point(8, 16);
    }
}
