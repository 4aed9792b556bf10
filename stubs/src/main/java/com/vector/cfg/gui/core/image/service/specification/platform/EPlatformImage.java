// Stand-in for the maker's image service (not served by any registry): images of the platform's dialogs.
package com.vector.cfg.gui.core.image.service.specification.platform;

import com.vector.cfg.gui.core.image.service.IImageSpec;

/**
 * Image names; {@link com.vector.cfg.gui.core.image.service.IImageService} serves the images.
 */
public enum EPlatformImage implements IImageSpec {

    TITLE_DLG_IMAGE_BACKGROUND
}
