// Stand-in for the maker's image service (not served by any registry): filter images.
package com.vector.cfg.gui.core.image.service.specification;

import com.vector.cfg.gui.core.image.service.IImageSpec;

/**
 * Image names; {@link com.vector.cfg.gui.core.image.service.IImageService} serves the images.
 */
public enum EFilter implements IImageSpec {

    DELETE_FILTER
}
