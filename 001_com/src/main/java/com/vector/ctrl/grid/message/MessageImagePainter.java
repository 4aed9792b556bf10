package com.vector.ctrl.grid.message;

import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.specification.EErrors;
import com.vector.cfg.gui.core.image.service.specification.EGeneral;
import com.vector.severities.types.ESeverityType;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.ImagePainter;
import org.eclipse.swt.graphics.Image;

/**
 * Cell painter which paints images at the top left of the table cell matching to the severity by the given row object of type IMessageItem.
 */
public class MessageImagePainter extends ImagePainter {

  /**
   * Uses the registered config labels of the cell type to determine the image which should be drawn.
   */
  @Override
  protected Image getImage(ILayerCell cell, IConfigRegistry configRegistry) {
    // A null cell yields no image.
    if (cell != null) {
      final List<String> labels = cell.getConfigLabels().getLabels();
      return getImageForLabels(labels);
    }

    return null;
  }

  private static Image getImageForLabels(final List<String> labels) {
    if (labels != null && !labels.isEmpty()) {
      IImageService imageService = IImageService.getInstance();

      // Assumes exclusive cell configuration labels
      if (labels.contains(ESeverityType.ERROR.getLabel())) {
        return imageService.getImage(EErrors.ERROR);
      }
      if (labels.contains(ESeverityType.WARNING.getLabel())) {
        return imageService.getImage(EGeneral.WARNING);
      }
      if (labels.contains(ESeverityType.INFO.getLabel())) {
        return imageService.getImage(EGeneral.INFORMATION);
      }
    }

    return null;
  }

}
