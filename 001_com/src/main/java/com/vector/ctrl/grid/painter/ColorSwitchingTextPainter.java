package com.vector.ctrl.grid.painter;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Text painter whose foreground and background can be overridden from outside. If underline is
 * enabled, it is drawn only under non-empty text.
 */
public class ColorSwitchingTextPainter extends TextPainter {
    private final boolean underline;

    // configuration for next cell
    private Color foreground;
    private Color background;

    public ColorSwitchingTextPainter() {
        this(false);
    }

    public ColorSwitchingTextPainter(boolean underline) {
        this.underline = underline;
        setUnderline(underline);
    }

    /**
     * Configure the painter for next paint run so that cells are painted with
     * highlighted colors.
     * @param foreground  the foreground color to be used for painting the
     *                    cell. If <code>null</code> is specified the default
     *                    value from CellStyleAttributes.FOREGROUND_COLOR is
     *                    used.
     * @param background  the background color to be used for painting the
     *                    cell. If <code>null</code> is specified the default
     *                    value from CellStyleAttributes.BACKGROUND_COLOR is
     *                    used.
     */
    public void configureNextPaint(Color foreground, Color background) {
        // Nothing here resets these colors; they apply to every following paint until replaced.
        this.foreground = foreground;
        this.background = background;
    }

    @Override
    public void paintCell(ILayerCell cell, GC gc, Rectangle bounds, IConfigRegistry configRegistry) {
        // The underline flag is fixed at construction and chooses the paint path.
        if (underline) {
            paintUnderlineAware(cell, gc, bounds, configRegistry);
        } else {
            paintPlain(cell, gc, bounds, configRegistry);
        }
    }

    @Override
    public void setupGCFromConfig(GC gc, IStyle cellStyle) {
        // An override color wins. Otherwise the style's color is used, and if that is null too,
        // the list default color.
        Color fg = null;
        if (foreground != null) {
            fg = foreground;
        } else {
            fg = (Color) cellStyle.getAttributeValue(CellStyleAttributes.FOREGROUND_COLOR);
        }

        Color bg = null;
        if (background != null) {
            bg = background;
        } else {
            bg = (Color) cellStyle.getAttributeValue(CellStyleAttributes.BACKGROUND_COLOR);
        }

        Font font = (Font) cellStyle.getAttributeValue(CellStyleAttributes.FONT);

        // Reset to the platform default, so each cell starts from the same antialias settings
        // whatever the GC held before.
        gc.setAntialias(SWT.DEFAULT);
        gc.setTextAntialias(SWT.DEFAULT);

        gc.setFont(font);
        gc.setForeground(fg != null ? fg : GUIHelper.COLOR_LIST_FOREGROUND);
        gc.setBackground(bg != null ? bg : GUIHelper.COLOR_LIST_BACKGROUND);
    }

    private void paintPlain(ILayerCell cell, GC gc, Rectangle bounds, IConfigRegistry configRegistry) {
        super.paintCell(cell, gc, bounds, configRegistry);
    }

    private void paintUnderlineAware(ILayerCell cell, GC gc, Rectangle bounds, IConfigRegistry configRegistry) {
        String cellContents = convertDataType(cell, configRegistry);

        // Null or empty text is painted without underline. setUnderline changes painter state, so
        // it is set on every paint rather than once.
        if (cellContents == null || cellContents.isEmpty()) {
            setUnderline(false);
        } else {
            setUnderline(true);
        }

        super.paintCell(cell, gc, bounds, configRegistry);
    }
}
