package com.vector.ctrl.grid.schema;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * This interface represents ICellStates which can show more information (especially extended information) than just images with a fixed tooltip.<br>
 * The implementation of this interface is done by creating the tooltips content manually with an {@link #createTooltipContent(Composite)} method.
 */
public interface IExtendedCellState extends ICellState {

   /**
    * Creates the tooltip content for this state.
    * 
    * @param parent
    *           is the composite where the tooltip is opened
    */
   void createTooltipContent(Composite parent);

   /**
    * @return the preferred size of the tooltip for this ICellState
    */
   Point getPreferredSize();

}
