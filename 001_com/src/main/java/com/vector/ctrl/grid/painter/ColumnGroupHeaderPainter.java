/*
 * Wraps a header text painter that draws column group header text relative to the visible clip
 * area rather than the cell's own, possibly scrolled, position. The nested painter fills the
 * background, then clips, sets up the GC from the cell style, computes the text height and may
 * resize the row. It finally draws single-line or multi-line text with optional underline and
 * strikethrough.
 */
package com.vector.ctrl.grid.painter;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.davinci.util.base.VStringUtil;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.CellPainterWrapper;
import org.eclipse.nebula.widgets.nattable.resize.command.RowResizeCommand;
import org.eclipse.nebula.widgets.nattable.style.CellStyleUtil;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Paints the column group header, as usual, but without horizontal scroll offset.
 */
public class ColumnGroupHeaderPainter extends CellPainterWrapper {
    /**
     * Repaints the header text itself, anchoring x positions to the current GC clipping instead of
     * the cell bounds.
     */
    static final class NonScrollingHeaderTextPainter extends ColumnHeaderTextPainter {

        private NonScrollingHeaderTextPainter(boolean wrapText, boolean paintBg, boolean calculate) {
            super(wrapText, paintBg, calculate);
        }

        @Override
        public void paintCell(ILayerCell cell, GC gc, Rectangle clipRect, IConfigRegistry configRegistry) {
            // The original background is restored after the fill so later painting on the same GC
            // is unaffected.
            if (paintBg) {
                Color bgColour = getBackgroundColour(cell, configRegistry);
                if (bgColour != null) {
                    Color origBg = gc.getBackground();
                    gc.setBackground(bgColour);
                    gc.fillRectangle(clipRect);
                    gc.setBackground(origBg);
                }
            }

            if (paintFg) {
                Rectangle originalClipping = gc.getClipping();
                // Drawing is limited to the part of the cell rectangle already inside the
                // clipping. The original clipping is restored at the end.
                gc.setClipping(clipRect.intersection(originalClipping));
                // Render the text
                IStyle cellStyle = CellStyleUtil.getCellStyle(cell, configRegistry);

                setupGCFromConfig(gc, cellStyle);

                boolean underline = renderUnderlined(cellStyle);
                boolean strikethrough = renderStrikethrough(cellStyle);
                int maxFontHeight = gc.getFontMetrics().getHeight();

                String cellContents = convertDataType(cell, configRegistry);
                String displayText = getTextToDisplay(cell, gc, clipRect.width, cellContents);
                // This is the height needed for all lines plus spacing above and below. For
                // example, font height 15, two lines and spacing 5 give 40.
                int textHeight = (maxFontHeight * getNumberOfNewLines(displayText)) + (spacing * 2);
                Rectangle bounds = cell.getBounds();
                // This is the part of the cell height outside the paint rectangle, such as
                // decorator padding, and it is added back so the whole row fits. With cell height
                // 30 and clip height 26, the example above resizes the row to 44.
                int heightGain = bounds.height - clipRect.height;
                // The inherited check decides whether the computed height calls for a resize.
                if (performRowResize(textHeight, clipRect)) {
                    // adjust row height, this is needed in case of wrapping text
                    ILayer layer = cell.getLayer();
                    layer.doCommand(new RowResizeCommand(layer, cell.getRowPosition(), textHeight + heightGain));
                }

                int numLines = getNumberOfNewLines(displayText);
                // Single-line text uses a fixed left offset of 5, while multi-line text uses the
                // spacing instead.
                if (numLines == 1) {
                    int textLength = Math.min(getLengthFromCache(gc, displayText), clipRect.width);
                    // x starts at the clipping's left edge rather than the cell's, so the text
                    // stays in view when the header is scrolled horizontally.
                    gc.drawText(
                            displayText,
                            originalClipping.x + CellStyleUtil.getHorizontalAlignmentPadding(cellStyle, clipRect, textLength) + 5,
                            originalClipping.y + CellStyleUtil.getVerticalAlignmentPadding(cellStyle, clipRect, textHeight) + spacing,
                            SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER);

                    if (underline || strikethrough) {
                        int textWidth = gc.textExtent(displayText).x;

                        if (textWidth > 0) {
                            int startX = originalClipping.x +
                                    CellStyleUtil.getHorizontalAlignmentPadding(cellStyle, clipRect, textLength) + spacing;
                            int startY = originalClipping.y + CellStyleUtil.getVerticalAlignmentPadding(cellStyle, clipRect, textHeight) + spacing;

                            if (underline) {
                                // The underline sits at the bottom of the line box, raised by half
                                // the font descent. The strikethrough sits at half height, lowered
                                // by half the leading.
                                int underlineY = startY + maxFontHeight;
                                underlineY -= gc.getFontMetrics().getDescent() / 2;
                                gc.drawLine(startX, underlineY, startX + textWidth, underlineY);
                            }

                            if (strikethrough) {
                                int strikeY = startY + (maxFontHeight / 2);
                                strikeY += gc.getFontMetrics().getLeading() / 2;
                                gc.drawLine(startX, strikeY, startX + textWidth, strikeY);
                            }
                        }
                    }
                } else {
                    // The first line is placed by vertically aligning the whole text block in the
                    // clip rectangle, and each later line moves down one font height.
                    int startY = clipRect.y + CellStyleUtil.getVerticalAlignmentPadding(cellStyle, clipRect, textHeight);

                    for (String line : VStringUtil.splitNl(displayText)) {
                        int textLength = Math.min(getLengthFromCache(gc, line), clipRect.width);
                        gc.drawText(
                                line,
                                originalClipping.x + CellStyleUtil.getHorizontalAlignmentPadding(cellStyle, clipRect, textLength) + spacing,
                                startY + spacing,
                                SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER);

                        if (underline || strikethrough) {
                            int textWidth = gc.textExtent(line).x;

                            if (textWidth > 0) {
                                int startX = originalClipping.x + CellStyleUtil.getHorizontalAlignmentPadding(cellStyle, clipRect, textLength) + spacing;
                                int lineY = startY + spacing;

                                if (underline) {
                                    int underlineY = lineY + maxFontHeight;
                                    underlineY -= gc.getFontMetrics().getDescent() / 2;
                                    gc.drawLine(startX, underlineY, startX + textWidth, underlineY);
                                }

                                if (strikethrough) {
                                    int strikeY = lineY + (maxFontHeight / 2);
                                    strikeY += gc.getFontMetrics().getLeading() / 2;
                                    gc.drawLine(startX, strikeY, startX + textWidth, strikeY);
                                }
                            }
                        }

                        startY += maxFontHeight;
                    }
                }
                gc.setClipping(originalClipping);
            }
        }
    }

    /**
     * Creates the {@link ColumnGroupHeaderPainter}.
     *
     * @param gridControlContext is unused for now.
     */    
    public ColumnGroupHeaderPainter(GridControlContext<?> gridControlContext) {
        // Wrapping is off, so extra lines come only from line breaks in the text. Background
        // painting and size calculation are on.
        super(new NonScrollingHeaderTextPainter(false, true, true));
    }
}
