/*
 * Contract for putting tooltip widgets into a composite for given cell data.
 */
package com.vector.ctrl.grid.tooltip;

import org.eclipse.swt.widgets.Composite;

public interface ITooltipContentProvider {

    void createContent(Composite composite, Object cellData);

}
