package com.vector.ctrl.grid.util;

import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.specification.EGrid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/** Style Helper */
public final class StyleUtil {

  /**
   * Constructor.
   */
  private StyleUtil() {
    super();
  }
  
  /**
   * The source image is cached after the first call and shared by every caller.
   */
  private static Image blankImage = null;
  
  /**
   * Create an image which will be draw on a cell.
   *
   * @return image
   */
  public static Image createStateContainer() {
    if (blankImage == null) {
      blankImage = IImageService.getInstance().getImage(EGrid.BLANK16);
    }
    // Each call returns a new copy, so drawing on it leaves the cached image unchanged; the caller
    // owns the copy and must dispose it.
    return new Image(Display.getDefault(), blankImage, SWT.IMAGE_COPY);
  }
  
  /**
   * Is the image data fully transparent?.
   * @param imageData image data
   * @return true, if image data is fully transparent
   */
  public static boolean isTransparent(ImageData imageData) {
    // Per-pixel alpha data is checked first. Otherwise every fourth byte from index 3 is read as
    // alpha, which assumes 32-bit pixels with alpha last. With neither present, the image counts
    // as transparent.
    if (imageData.alphaData != null) {
      for (byte alpha : imageData.alphaData) {
        if (0 != alpha) {
          return false;
        }
      }
    } else if (imageData.data != null) {
      for (int i = 3; i < imageData.data.length; i += 4) {
        if (0 != imageData.data[i]) {
          return false;
        }
      }
    }
    return true;
  }
}
