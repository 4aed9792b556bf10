package com.vector.ctrl.grid.painter;

import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.BeveledBorderDecorator;

/**
 * Factory for painters drawing in Windows 7 style.
 */
public final class Win7PainterDecorator {

   /**
    * Avoid instantiating.
    */
   private Win7PainterDecorator() {

   }

   /**
    * Decorates the given column header painter, either in Windows 7 style or with a beveled border.
    */
   public static ICellPainter decorateColHeaderPainter(final ICellPainter interiorPainter) {
      return useWin7Header() ? new Win7HeaderPainter(interiorPainter) : new BeveledBorderDecorator(interiorPainter);
   }

   /**
    * Fixed at false, so column headers always get the BeveledBorderDecorator and no
    * Win7HeaderPainter is created here.
    */
   private static boolean useWin7Header() {
      return false;
   }

}
