// Stand-in for the maker's GUI library (not served by any registry): the shared palette of
// default colours.
package com.vector.cfg.gui.common.color;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Default colours. The colours are device-independent and need no disposal.
 */
public enum EDefaultColor {

    /** Foreground of marked (variant) content. */
    VARIANT_FONT_COLOR(new RGB(0, 102, 204)),
    /** Background of message banners. */
    MESSAGE_BANNER_COLOR(new RGB(255, 255, 225));

    private final RGB rgb;
    private Color color;

    EDefaultColor(RGB rgb) {
        this.rgb = rgb;
    }

    public RGB getRGB() {
        return rgb;
    }

    /** @return the colour, made on first use */
    public Color getColor() {
        if (color == null) {
            color = new Color(rgb);
        }
        return color;
    }
}
