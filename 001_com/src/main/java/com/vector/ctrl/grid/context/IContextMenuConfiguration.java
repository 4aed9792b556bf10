/*
 * Context menu setup that, on top of a NatTable configuration, receives the table and the grid
 * context.
 */
package com.vector.ctrl.grid.context;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.IConfiguration;

public interface IContextMenuConfiguration<D> extends IConfiguration {

    void registerConfiguration(NatTable pNattable, GridControlContext<D> ctx);

}
