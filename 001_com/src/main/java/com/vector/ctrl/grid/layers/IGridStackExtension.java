/*
 * Provides hooks that let a grid's layer stack be extended at two points around the viewport and
 * let extra settings be added to the config registry. NO_EXTENSION is the do-nothing default: it
 * returns the layer it was given and registers nothing.
 */
package com.vector.ctrl.grid.layers;

import com.vector.ctrl.grid.context.GridControlContext;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;

public interface IGridStackExtension {
    
    public static final IGridStackExtension NO_EXTENSION = new IGridStackExtension() {
        @Override
        public void contributeConfigurations(IConfigRegistry configRegistry) {
            // nothing to do
        }

        @Override
        public IUniqueIndexLayer extendStackBelowViewport(IUniqueIndexLayer
                additionalScrollingViewportLayer) {
            return additionalScrollingViewportLayer;
        }

        @Override
        public ILayer extendStackAboveViewport(IUniqueIndexLayer
                additionalFixedViewportLayer, IUniqueIndexLayer bodyDataLayer, ILayer viewportLayer,
                IConfigRegistry configRegistry, GridControlContext<?> gridContext) {
            return additionalFixedViewportLayer;
        }
    };
    
    
    /**
     * The returned layer is used in place of the given one. Returning the argument, as
     * NO_EXTENSION does, leaves the stack as it was.
     */
    public IUniqueIndexLayer extendStackBelowViewport(IUniqueIndexLayer
            additionalScrollingViewportLayer);
    
    /**
     * It also receives the body data layer, the viewport and the context, so an extension can
     * build layers that refer to them.
     */
    public ILayer extendStackAboveViewport(IUniqueIndexLayer additionalFixedViewportLayer,
            IUniqueIndexLayer bodyDataLayer, ILayer viewportLayer, IConfigRegistry configRegistry, 
            GridControlContext<?> gridContext);
    
    /**
     * LayerStackFactory calls this once for each body stack it builds, right after building it.
     */
    public void contributeConfigurations(IConfigRegistry configRegistry);
}
