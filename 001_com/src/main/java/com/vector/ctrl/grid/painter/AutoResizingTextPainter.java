/*
 * A text painter that wraps text and draws its own background, cuts the displayed text to a
 * maximum number of lines, and reports a preferred height that fits the lines needed. The line
 * count is taken at the width the surrounding painter chain leaves for the text.
 * getPreferredHeight feeds that width into getTextToDisplay, so the height and the painted text
 * follow the same line-breaking rule.
 */
package com.vector.ctrl.grid.painter;

import com.vector.ctrl.grid.util.TextUtil;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.BackgroundPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.CellPainterDecorator;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.PaddingDecorator;
import org.eclipse.nebula.widgets.nattable.style.CellStyleUtil;
import org.eclipse.nebula.widgets.nattable.tree.painter.IndentedTreeImagePainter;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class AutoResizingTextPainter extends TextPainter {
    private static final int SPACING = 2;
    /**
     * This line cap is used when no limit is given.
     */
    private static final int DEFAULT_MAX_LINES = 10;
    private final int maxLines;

    public AutoResizingTextPainter() {
        this(DEFAULT_MAX_LINES);
    }

    public AutoResizingTextPainter(int maxLines) {
        // Text is wrapped and the background is painted. calculate is false, so this painter does
        // not resize cells itself.
        super(true, true, false);
        this.maxLines = maxLines;
    }

    @Override
    protected String getTextToDisplay(ILayerCell cell, GC gc, int availableLength, String value) {
        // Line breaking and the line cap are left to TextUtil, which measures text through the
        // inherited length cache.
        return TextUtil.getTextToDisplay(gc, availableLength, value, maxLines, new TextUtil.ILengthProvider() {
            @Override
            public int getLength(GC gc, String text) {
                return AutoResizingTextPainter.this.getLengthFromCache(gc, text);
            }
        });
    }

    @Override
    public int getPreferredHeight(final ILayerCell cell, GC gc, IConfigRegistry configRegistry) {
        // The cell style is applied first so the font metrics below belong to the cell's font.
        setupGCFromConfig(gc, CellStyleUtil.getCellStyle(cell, configRegistry));
        int cellHeightSingleLine = gc.getFontMetrics().getHeight();
        String text = convertDataType(cell, configRegistry);

        int col = cell.getColumnPosition();
        int row = cell.getRowPosition();

        ICellPainter cellPainter = cell.getLayer().getCellPainter(
                col, row, cell, configRegistry);

        Rectangle adjustedCellBounds = cell.getLayer().getLayerPainter().adjustCellBounds(
                col, row, cell.getBounds());

        // determine available cell width for the actual painter chain, not just
        // for the base text painter
        int cellWidth = adjustedCellBounds.width;
        // Each branch narrows the width to what the text painter gets inside its wrapper. Any
        // other painter keeps the full adjusted cell width.
        if (cellPainter instanceof CellPainterDecorator) {
            cellWidth = ((CellPainterDecorator)cellPainter).getBaseCellPainterBounds(
                    cell, gc, adjustedCellBounds, configRegistry).width;
        } else if (cellPainter instanceof PolymorphicBodyCellPainter) {
            cellWidth = ((PolymorphicBodyCellPainter)cellPainter).getTextPainterWidth(
                    cell, gc, adjustedCellBounds, configRegistry).width;
        } else if (cellPainter instanceof BackgroundPainter) {
            ICellPainter wrapped = ((BackgroundPainter)cellPainter).getWrappedPainter();
            if (wrapped instanceof PaddingDecorator) {
                wrapped = ((PaddingDecorator)wrapped).getWrappedPainter();
                if (wrapped instanceof IndentedTreeImagePainter) {
                    Rectangle innerBounds = ((IndentedTreeImagePainter)wrapped).getWrappedPainterBounds(
                            cell, gc, adjustedCellBounds, configRegistry);
                    // Inside a tree cell, eight average character widths are also reserved. With
                    // an inner width of 200 and an average width of 7, the text gets 144.
                    cellWidth = innerBounds.width - gc.getFontMetrics().getAverageCharWidth() * 8;
                }
            }
        }

        // preferred cell height
        String renderedText = getTextToDisplay(cell, gc, cellWidth, text);
        int numberOfNewLines = getNumberOfNewLines(renderedText);
        // For example, a line height of 15 and 3 rendered lines give 15 * 3 + 2 = 47.
        return cellHeightSingleLine * numberOfNewLines + SPACING;
    }
}
