/*
 * Holds the grid's palette as static SWT colors, each created once when the class initializes,
 * either taken from NatTable's GUIHelper predefined colors or built through GUIHelper.getColor
 * from RGB components.
 */
package com.vector.ctrl.grid;

import com.vector.cfg.gui.common.color.EDefaultColor;
import com.vector.ctrl.grid.style.IColorScheme;

import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.graphics.Color;

/**
 * Provides colors used by the grid.
 *
 */
public final class GridColors implements IColorScheme {

    /**
     * Only the static constants are meant to be used, so no instances are created.
     */
    private GridColors() {
    }

    public static final Color COLOR_FREEZE_SEPARATOR = GUIHelper.COLOR_BLACK;
    public static final Color COLOR_COL_HEADER = GUIHelper.COLOR_WIDGET_DARK_SHADOW;
    public static final Color COLOR_BORDER = GUIHelper.getColor(235, 235, 235);

    public static final Color COLOR_BACKGROUND = GUIHelper.COLOR_LIST_BACKGROUND;
    public static final Color COLOR_FOREGROUND = GUIHelper.COLOR_BLACK;
    public static final Color COLOR_FOREGROUND_READONLY = GUIHelper.COLOR_DARK_GRAY;

    public static final Color COLOR_GRADIENT_BACKGROUND = GUIHelper.COLOR_WHITE;
    public static final Color COLOR_GRADIENT_FOREGROUND = GUIHelper.getColor(136, 212, 215);

    public static final Color COLOR_COL_HEADER_BACKGROUND = GUIHelper.COLOR_WIDGET_BACKGROUND;

    public static final Color COLOR_BACKGROUND_HIGHLIGHT = GUIHelper.getColor(215, 233, 255);
    public static final Color COLOR_HIGHLIGHT_OUTLINE = GUIHelper.getColor(132, 172, 221);
    public static final Color COLOR_BACKGROUND_SELECTION = GUIHelper.getColor(49, 106, 197);
    public static final Color COLOR_BACKGROUND_SELECTION_NO_FOCUS = GUIHelper.getColor(200, 200, 200);
    public static final Color COLOR_BACKGROUND_HIGHLIGHT_NO_FOCUS = GUIHelper.getColor(230, 230, 230);
    /**
     * Highlighted cells reuse the normal foreground colors, so changing COLOR_FOREGROUND or
     * COLOR_FOREGROUND_READONLY also changes these; they must stay declared after the fields they
     * copy, since such a static forward reference would not compile.
     */
    public static final Color COLOR_HIGHLIGHT_FOREGROUND_READONLY = COLOR_FOREGROUND_READONLY;
    public static final Color COLOR_HIGHLIGHT_FOREGROUND = COLOR_FOREGROUND;

    public static final Color COLOR_FOCUS_CELL_BACKGROUND = GUIHelper.COLOR_WHITE;

    /**
     * Taken from the RGB of EDefaultColor.VARIANT_FONT_COLOR, so the marker follows that shared
     * color definition rather than a value fixed here.
     */
    public static final Color MARKER_COLOR = GUIHelper.getColor(EDefaultColor.VARIANT_FONT_COLOR.getRGB());

    public static final Color COLOR_TREE_ROOT = GUIHelper.getColor(245, 245, 245);


}
