/*
 * Returns a shared Color for an RGB value, taken from the JFace color registry under the key
 * ICtrlColors.getKey derives.
 */
package com.vector.ctrl.internal;

import com.vector.ctrl.ICtrlColors;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Color registry to create / get shared colors.
 */
public final class CtrlColors implements ICtrlColors
{
    /**
     * JFace {@link ColorRegistry} based implementation
     */
    @Override
    public Color getColor(final RGB rgb)
    {
        ColorRegistry colorRegistry = JFaceResources.getColorRegistry();
        String key = ICtrlColors.getKey(rgb);
        Color color = colorRegistry.get(key);
        // On the first request, put stores the RGB and the following get creates the Color, so
        // equal RGB values share one registry entry.
        if (color == null)
        {
            colorRegistry.put(key, rgb);
            color = colorRegistry.get(key);
        }
        return color;
    }
}
