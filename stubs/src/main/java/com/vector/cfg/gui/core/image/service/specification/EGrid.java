// Stand-in for the maker's image service (not served by any registry): grid images.
package com.vector.cfg.gui.core.image.service.specification;

import com.vector.cfg.gui.core.image.service.IImageSpec;

/**
 * Image names; {@link com.vector.cfg.gui.core.image.service.IImageService} serves the images.
 */
public enum EGrid implements IImageSpec {

    BLANK16,
    BLANK8,
    CHECK,
    CHECKED,
    CHECKED_DISABLED,
    COLLAPSED,
    COPY_ALL_COLUMNS,
    COPY_COLUMN,
    DOWN_0,
    DOWN_1,
    DOWN_2,
    EXPANDED,
    FILTER_ACTIVE_SMALL2,
    FILTER_GRAY_SMALL2,
    FILTER_SMALL2,
    UNCHECKED_DISABLED,
    UNDECIDED,
    UNDECIDED_DISABLED,
    UP_0,
    UP_1,
    UP_2
}
