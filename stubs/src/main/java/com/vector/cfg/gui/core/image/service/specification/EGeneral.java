// Stand-in for the maker's image service (not served by any registry): general images.
package com.vector.cfg.gui.core.image.service.specification;

import com.vector.cfg.gui.core.image.service.IImageSpec;

/**
 * Image names; {@link com.vector.cfg.gui.core.image.service.IImageService} serves the images.
 */
public enum EGeneral implements IImageSpec {

    COPY_PATH,
    DELETE_GRAY,
    DE_SELECT_ALL,
    EXPLORE,
    FILE,
    INFORMATION,
    INFORMATION_8,
    SELECT_ALL,
    SHOW_IN_EXPLORER,
    UNCHECKED,
    WARNING,
    WARNING8
}
