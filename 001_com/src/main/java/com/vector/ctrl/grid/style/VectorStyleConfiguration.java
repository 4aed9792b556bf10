/*
 * A NatTable registry configuration whose configureRegistry registers nothing, leaving the
 * registry as other configurations set it.
 */
package com.vector.ctrl.grid.style;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;

public class VectorStyleConfiguration extends AbstractRegistryConfiguration {

    @Override
    public void configureRegistry(IConfigRegistry configRegistry) {
    }
}
