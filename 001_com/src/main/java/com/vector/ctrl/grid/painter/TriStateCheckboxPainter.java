/*
 * Draws a 16x16 checkbox image for a NatTable cell in one of three states, with a disabled variant
 * for each when the cell carries the "READONLY" label. The six images are loaded from
 * IImageService on first construction into static fields that all instances share. A value of
 * NO_CONTENT gives no image and a Boolean is used directly. null or an unconvertible value gives
 * the undecided image; any other value goes through the configured display converter. Painting and
 * hit testing both use the same rectangle, centred in the cell's full layer bounds.
 */
package com.vector.ctrl.grid.painter;

import com.google.common.base.Optional;
import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.specification.EGeneral;
import com.vector.cfg.gui.core.image.service.specification.EGrid;
import com.vector.ctrl.grid.data.ICellDataProvider;

import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ImagePainter;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Cell painter which handles values of Type Boolean or Null
 */
public class TriStateCheckboxPainter extends ImagePainter {

   /**
    * Pixels added to the width the image painter prefers.
    */
   private static final int EXTRA_WIDTH = 18;

   /**
    * Stays null until the first constructor call, which assigns all six images in one block.
    */
   private static Image checkedImage;

   private static Image uncheckedImage;

   private static Image undecidedImage;

   private static Image checkedDisabledImage;

   private static Image uncheckedDisabledImage;

   private static Image undecidedDisabledImage;

   public TriStateCheckboxPainter() {
      super(null, false); // no fixed image, no background painting
      final IImageService imageService = IImageService.getInstance();
      // Only checkedImage is tested, because all six fields are set together.
      if (checkedImage == null) {
         checkedImage = imageService.getImage(EGrid.CHECKED);
         uncheckedImage = imageService.getImage(EGeneral.UNCHECKED);
         undecidedImage = imageService.getImage(EGrid.UNDECIDED);

         checkedDisabledImage = imageService.getImage(EGrid.CHECKED_DISABLED);
         uncheckedDisabledImage = imageService.getImage(EGrid.UNCHECKED_DISABLED);
         undecidedDisabledImage = imageService.getImage(EGrid.UNDECIDED_DISABLED);
      }
   }

   /**
    * Adds extra width to the preferred width computed by the image painter.
    */
   @Override
   public int getPreferredWidth(final ILayerCell cell, final GC gc, final IConfigRegistry configRegistry) {
      return super.getPreferredWidth(cell, gc, configRegistry) + EXTRA_WIDTH;
   }

   @Override
   protected Image getImage(final ILayerCell cell, final IConfigRegistry configRegistry) {
      return resolveImage(cell, configRegistry);
   }

   private Image resolveImage(final ILayerCell cell, final IConfigRegistry configRegistry) {
      final Object value = cell.getDataValue();
      // Identity comparison with the sentinel; such cells get no image.
      if (value == ICellDataProvider.NO_CONTENT) {
         return null;
      }
      final Optional<Boolean> dataType = convertDataType(cell, configRegistry, value);
      // The label only switches between the normal and disabled image of the same state.
      final boolean isDisabled = cell.getConfigLabels().hasLabel("READONLY");
      if (!dataType.isPresent()) {
         return isDisabled ? undecidedDisabledImage : undecidedImage;
      } else if (dataType.get()) {
         return isDisabled ? checkedDisabledImage : checkedImage;
      } else {
         return isDisabled ? uncheckedDisabledImage : uncheckedImage;
      }
   }

   @Override
   public void paintCell(final ILayerCell cell, final GC gc, final Rectangle adjustedCellBounds, final IConfigRegistry configRegistry) {
      gc.setAdvanced(true);
      // adjustedCellBounds is ignored; the image goes into the centred rectangle derived from the
      // layer bounds, and advanced graphics are switched on for the GC first.
      super.paintCell(cell, gc, centerRect(cell), configRegistry);
   }

   /**
    * Hits only where paintCell draws the checkbox.
    */
   @Override
   public ICellPainter getCellPainterAt(final int x, final int y, final ILayerCell cell, final GC gc, final Rectangle adjustedCellBounds,
         final IConfigRegistry configRegistry) {
      // Uses the same rectangle as paintCell, so clicks count only on the drawn checkbox.
      return super.getCellPainterAt(x, y, cell, gc, centerRect(cell), configRegistry);
   }

   private static Rectangle centerRect(final ILayerCell cell) {
      final Rectangle fullCellWidth = cell.getLayer().getBoundsByPosition(cell.getColumnPosition(), cell.getRowPosition());
      // Example: cell x=100, y=40, width 60, height 20 gives deltaX 22 and deltaY 2, so the
      // rectangle is (122, 42, 16, 16). A cell under 16 px high gives a negative delta, and the
      // rectangle extends past the cell.
      final int deltaX = (fullCellWidth.width / 2) - 8;
      final int deltaY = (fullCellWidth.height / 2) - 8;
      return new Rectangle(fullCellWidth.x + deltaX, fullCellWidth.y + deltaY, 16, 16);
   }

   /**
    * Converts the cell value into a boolean. Values which are no Boolean are converted via the configured display converter.
    *
    * @param cell The cell
    * @param configRegistry The configregistry
    * @param value The value of the cell
    *
    * @return the boolean value, or absent if none could be determined
    */
   protected Optional<Boolean> convertDataType(final ILayerCell cell, final IConfigRegistry configRegistry, final Object value) {
      // Boolean is checked before null; only other non-null types reach the converter.
      if (value instanceof Boolean) {
         return Optional.of((Boolean) value);
      }

      if (value == null) {
         return Optional.absent();
      }

      // The converter is looked up for the cell's display mode and config labels; without one the
      // result is absent.
      final IDisplayConverter displayConverter = configRegistry.getConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, cell.getDisplayMode(), cell
            .getConfigLabels().getLabels());

      Boolean result = null;

      if (displayConverter != null) {
         // The value tested below is the converter's display value.
         final Object canonicalValue = displayConverter.canonicalToDisplayValue(cell, configRegistry, value);

         if (canonicalValue instanceof Boolean) {
            result = (Boolean) canonicalValue;
         } else if (canonicalValue instanceof String) {
            final String stringValue = (String) canonicalValue;
            // Matching is exact and case-sensitive: "true" and "false" convert, but "TRUE" or "1"
            // stay undecided.
            if (Boolean.TRUE.toString().equals(stringValue)) {
               result = Boolean.TRUE;
            } else if (Boolean.FALSE.toString().equals(stringValue)) {
               result = Boolean.FALSE;
            }
         }
      }

      // A null result becomes absent, which resolveImage shows as undecided.
      return Optional.fromNullable(result);
   }
}
