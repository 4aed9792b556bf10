// Stand-in for the maker's image service (not served by any registry): error images.
package com.vector.cfg.gui.core.image.service.specification;

import com.vector.cfg.gui.core.image.service.IImageSpec;

/**
 * Image names; {@link com.vector.cfg.gui.core.image.service.IImageService} serves the images.
 */
public enum EErrors implements IImageSpec {

    ERROR,
    ERROR8
}
