package com.vector.ctrl.grid.style;

import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;

/**
 * Passes all layer behaviour to the underlying layer and only adds VectorStyleConfiguration.
 */
public class VectorStyleLayer extends AbstractLayerTransform {

    public VectorStyleLayer(ILayer underlyingLayer) {
        super(underlyingLayer);

        // Contributes the StyleConfiguration
        contributeConfigurations();
    }

    /**
     * Collect all individual configuration of this layer.
     */
    private void contributeConfigurations() {

        // Add the custom top-level style configuration
        addConfiguration(new VectorStyleConfiguration());
    }

}
