package com.vector.ctrl.grid.schema;

import org.eclipse.swt.graphics.Color;

/**
 * Colours of a style that an IStyleProvider names by its identifier. A null colour keeps the
 * colour the cell would have without this style.
 */
public class Style {

   private final Color foreground;

   private final Color background;

   public Style(Color foreground, Color background) {
      this.foreground = foreground;
      this.background = background;
   }

   /**
    * @return the text colour, or null
    */
   public Color getForeground() {
      return foreground;
   }

   /**
    * @return the background colour, or null
    */
   public Color getBackground() {
      return background;
   }
}
