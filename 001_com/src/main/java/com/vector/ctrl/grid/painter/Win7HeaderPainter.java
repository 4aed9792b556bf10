/*
 * Wraps an interior cell painter and paints a header background first: a white band 9 px high, a
 * light gradient band 13 px high below it, and thin vertical lines at the left and right edges.
 * The interior painter then draws on top. The colours are created on the first paint from the GC's
 * device and kept in static fields shared by all instances.
 */
package com.vector.ctrl.grid.painter;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.CellPainterWrapper;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Header painter displaying a Windows 7 like header.
 */
public class Win7HeaderPainter extends CellPainterWrapper {

   /**
    * null until the first paintCell; this check also covers border, which is set in the same
    * block.
    */
   private static Color[] gradientColors = null;
   private static Color border;

   public Win7HeaderPainter(final ICellPainter interiorPainter) {
      super(interiorPainter);
   }

   /**
    * Makes the Header somewhat higher if it is lower as the Windows 7 style requires.
    */
   @Override
   public int getPreferredHeight(final ILayerCell cell, final GC gc, final IConfigRegistry configRegistry) {
      // Height is at least 25 px: an interior preference of 20 gives 25, and 30 stays 30.
      return Math.max(super.getPreferredHeight(cell, gc, configRegistry), 25);
   }

   @Override
   public void paintCell(final ILayerCell cell, final GC gc, final Rectangle rectangle, final IConfigRegistry configRegistry) {

      if (Win7HeaderPainter.gradientColors == null) {
         final Device device = gc.getDevice();
         border = new Color(device, 222, 223, 225);

         gradientColors = new Color[4];
         gradientColors[0] = device.getSystemColor(SWT.COLOR_WHITE);
         gradientColors[1] = device.getSystemColor(SWT.COLOR_WHITE);
         gradientColors[2] = new Color(device, 247, 248, 250);
         gradientColors[3] = new Color(device, 241, 242, 244);
      }

      gc.setForeground(Win7HeaderPainter.gradientColors[0]);
      gc.setBackground(Win7HeaderPainter.gradientColors[1]);
      // The final argument true makes the gradients vertical; the two bands cover 22 px from the
      // top, so rows below that are not filled here.
      gc.fillGradientRectangle(rectangle.x, rectangle.y, rectangle.width, 9, true);
      gc.setForeground(Win7HeaderPainter.gradientColors[2]);
      gc.setBackground(Win7HeaderPainter.gradientColors[3]);
      gc.fillGradientRectangle(rectangle.x, rectangle.y + 9, rectangle.width, 13, true);
      gc.setForeground(Win7HeaderPainter.border);
      // Left edge gets the border colour with a white line one pixel inside; the right edge gets a
      // white line at x + width - 1.
      gc.drawLine(rectangle.x, rectangle.y, rectangle.x, rectangle.y + rectangle.height);
      gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
      gc.drawLine(rectangle.x + 1, rectangle.y, rectangle.x + 1, rectangle.y + rectangle.height);
      gc.drawLine(rectangle.x + rectangle.width - 1, rectangle.y, rectangle.x + rectangle.width - 1, rectangle.y + rectangle.height);

      // Delegating last lets the interior painter draw its content over the background.
      super.paintCell(cell, gc, rectangle, configRegistry);
   }
}
