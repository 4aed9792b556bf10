package com.vector.ctrl.grid.schema;

import org.eclipse.swt.graphics.Image;

/**
 * A state of a cell, shown as a small icon in the cell and explained by its description in the
 * cell's tooltip.
 */
public interface ICellState {

   /**
    * @return the icon of this state; null leaves the icon's place empty
    */
   Image getImage();

   /**
    * @return the text explaining this state to the user
    */
   String getDescription();
}
