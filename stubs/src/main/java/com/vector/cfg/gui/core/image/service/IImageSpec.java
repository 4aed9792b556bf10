// Stand-in for the maker's image service (not served by any registry): names an image of the
// service.
package com.vector.cfg.gui.core.image.service;

/**
 * Names an image that {@link IImageService} provides. The specification enums implement it.
 */
public interface IImageSpec {
}
