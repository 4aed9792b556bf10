// Stand-in for the maker's image service (not served by any registry): serves the images named by
// the specification enums. No art exists, so each image is a blank (transparent) placeholder of
// the size its name implies: names ending in 8 are 8x8, all others 16x16.
package com.vector.cfg.gui.core.image.service;

import com.vector.severities.types.ESeverityType;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Serves images. Images are made once per display and shared: callers must not dispose them.
 */
public interface IImageService {

    static IImageService getInstance() {
        return ImageService.INSTANCE;
    }

    /** @return the image of the current display (the default display off the GUI thread) */
    Image getImage(IImageSpec spec);

    ImageDescriptor getImageDescriptor(IImageSpec spec);

    /**
     * @param small true for the 8x8 variant (e.g. for decorations), false for 16x16
     * @return the image of the severity, null for no severity
     */
    Image getImage(ESeverityType severity, boolean small);

    /** @return the 16x16 image of the most severe of the given severities, null when none is given */
    Image getHighestSeverityImage(ESeverityType... severities);

    /** @return an image of the given image's size with the descriptor's image drawn centred over it */
    ImageDescriptor getCenteredOverlayedImage(Image image, ImageDescriptor overlay);
}
