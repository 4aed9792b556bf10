/*
 * Uses NatTable's default column header style configuration, adding no settings.
 */
package com.vector.ctrl.grid.style;

import org.eclipse.nebula.widgets.nattable.layer.config.DefaultColumnHeaderStyleConfiguration;

public class ColumnHeaderStyleConfiguration extends DefaultColumnHeaderStyleConfiguration {

}
