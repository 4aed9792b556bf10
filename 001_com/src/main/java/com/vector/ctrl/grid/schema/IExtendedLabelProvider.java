/*
 * Adds a font color getter to the generic label provider contract.
 */
package com.vector.ctrl.grid.schema;

import org.eclipse.swt.graphics.Color;

public interface IExtendedLabelProvider<T> extends ILabelProvider<T> {

    Color getFontColor();

}
