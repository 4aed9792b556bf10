/*
 * Puts a header summary row above the body layer and a footer summary row below it, both in one
 * composite layer, and fills them with text from two ISummarizer instances.
 * extendStackAboveViewport builds the two FixedSummaryRowLayerExtension layers and stores the
 * context, and contributeConfigurations must run after it because it reads those fields. Each
 * row's provider, style, painter and optional Alt-hover and Alt-click bindings are registered
 * under that row's own label, HEAD_SUMMARY or FOOT_SUMMARY, which keeps the two rows apart in the
 * shared registry. The custom painter measures the painted text and resizes its own summary row so
 * that all lines fit.
 */
package com.vector.ctrl.grid.layers.summary;

import com.vector.ctrl.grid.GridColors;
import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.editing.SetHandCursorAction;
import com.vector.ctrl.grid.editing.UnderlinedTextBodyCellMouseMatchers;
import com.vector.ctrl.grid.layers.IGridStackExtension;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.util.CellHelper;
import com.vector.davinci.util.base.VStringUtil;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.command.ILayerCommand;
import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfiguration;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.event.VisualRefreshEvent;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.resize.event.RowResizeEvent;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.CellStyleUtil;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.style.TextDecorationEnum;
import org.eclipse.nebula.widgets.nattable.summaryrow.DefaultSummaryRowConfiguration;
import org.eclipse.nebula.widgets.nattable.summaryrow.FixedSummaryRowLayer;
import org.eclipse.nebula.widgets.nattable.summaryrow.ISummaryProvider;
import org.eclipse.nebula.widgets.nattable.summaryrow.SummaryRowConfigAttributes;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Provides a header- and a footerline for columns in a table.
 * <p>
 */
public class SummaryHeaderAndFooterExtension implements IGridStackExtension {

    /** 
     * The region name of the footer summary row, usable when custom styling is
     * required.
     * */
    public static final String FOOT_SUMMARY_REGION = "FOOT_SUMMARY_REGION";
    
    /** 
     * The region name of the header summary row, usable when custom styling is
     * required.
     * */
    public static final String HEAD_SUMMARY_REGION = "HEAD_SUMMARY_REGION";
    
    /** Label to mark the cells of the footer summary row */
    public static final String FOOT_SUMMARY = "FOOT_SUMMARY";
    
    /** Label to mark the cells of the header summary row */
    public static final String HEAD_SUMMARY = "HEAD_SUMMARY";

    /**
     * Both summary layers stay null until extendStackAboveViewport runs, so calling
     * contributeConfigurations earlier throws a NullPointerException.
     */
    private FixedSummaryRowLayerExtension headSummaryLayer;
    private FixedSummaryRowLayerExtension footSummaryLayer;
    
    /**
     * Shared by every SummaryProvider and every click handler to turn a NatTable column index into
     * the IColumn passed to the summarizers.
     */
    private GridControlContext<?> context;

    private final ISummarizer headSummarizer;
    private final ISummarizer footSummarizer;

    /**
     * Creates a new SummaryHeaderAndFooterExtension with a header and footer line.
     * @param headSummarizer The {@link ISummarizer} which defines the output in the header line for columns.
     * @param footSummarizer The {@link ISummarizer} which defines the output in the footer line for columns.
     */
    public SummaryHeaderAndFooterExtension(ISummarizer headSummarizer, ISummarizer footSummarizer) {
        // Neither summarizer is checked for null here; a null one fails only when
        // contributeConfigurations calls provideHyperlink on it while building the row style.
        this.headSummarizer = headSummarizer;
        this.footSummarizer = footSummarizer;
    }

    /** {@inheritDoc} */
    @Override
    public IUniqueIndexLayer extendStackBelowViewport(IUniqueIndexLayer layer) {
        // The stack below the viewport is returned unchanged; this extension only adds layers
        // above it.
        return layer;
    }

    /** {@inheritDoc} */
    @Override
    public ILayer extendStackAboveViewport(IUniqueIndexLayer bodyLayer, IUniqueIndexLayer underlyingLayer, ILayer stackLayer,
            IConfigRegistry configRegistry, GridControlContext<?> context) {
        // The context is stored first because the providers and click handlers created later read
        // this field.
        this.context = context;

        // Both summary layers take underlyingLayer for their data and bodyLayer as position layer,
        // so their columns line up with the body's column positions.
        this.headSummaryLayer = new FixedSummaryRowLayerExtension(underlyingLayer, bodyLayer, configRegistry, HEAD_SUMMARY);
        headSummaryLayer.setHorizontalCompositeDependency(false);

        this.footSummaryLayer = new FixedSummaryRowLayerExtension(underlyingLayer, bodyLayer, configRegistry, FOOT_SUMMARY);
        footSummaryLayer.setHorizontalCompositeDependency(false);

        // One column and three rows: the header is at row 0, the body at row 1 and the footer at
        // row 2, and each child's region name becomes the region label of its cells.
        CompositeLayer regionLayer = new CompositeLayer(1, 3);

        regionLayer.setChildLayer(HEAD_SUMMARY_REGION, headSummaryLayer, 0, 0);
        regionLayer.setChildLayer("BODY", bodyLayer, 0, 1);
        regionLayer.setChildLayer(FOOT_SUMMARY_REGION, footSummaryLayer, 0, 2);

        return regionLayer;
    }

    /** {@inheritDoc} */
    @Override
    public void contributeConfigurations(IConfigRegistry configRegistry) {
        // Hyperlink bindings are added to each layer itself, while the provider, style and painter
        // go into the shared registry keyed by label.
        footSummaryLayer.addConfiguration(createHyperlinkConfiguration(FOOT_SUMMARY, footSummarizer));
        headSummaryLayer.addConfiguration(createHyperlinkConfiguration(HEAD_SUMMARY, headSummarizer));

        createSummaryRowConfiguration(FOOT_SUMMARY, footSummarizer, footSummaryLayer)
            .configureRegistry(configRegistry);

        createSummaryRowConfiguration(HEAD_SUMMARY, headSummarizer, headSummaryLayer)
            .configureRegistry(configRegistry);
    }

    /**
     * Overrides the provider and style steps of NatTable's default summary row configuration so
     * that everything is registered only under the given label in NORMAL mode, the label that
     * FixedSummaryRowLayerExtension puts on top of its cells.
     */
    private DefaultSummaryRowConfiguration createSummaryRowConfiguration(String label, ISummarizer summarizer, final FixedSummaryRowLayerExtension summaryLayer) {
        DefaultSummaryRowConfiguration config = new DefaultSummaryRowConfiguration() {
            @Override
            protected void addSummaryProviderConfig(IConfigRegistry configRegistry) {
                // Each call creates a new SummaryProvider that reads the stored context, so
                // extendStackAboveViewport must have set it before this runs.
                configRegistry.registerConfigAttribute(
                        SummaryRowConfigAttributes.SUMMARY_PROVIDER, new SummaryProvider(summarizer, context),
                        DisplayMode.NORMAL, label);
            }
            @Override
            protected void addSummaryRowStyleConfig(IConfigRegistry configRegistry) {
                // Used for both the header and the footer row, despite its name.
                Style footerStyle = new Style();
                footerStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR,
                        GridColors.COLOR_BACKGROUND_HIGHLIGHT_NO_FOCUS);
                footerStyle.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR,
                        Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
                // provideHyperlink is read once here, when the registry is configured, so the
                // underline reflects its value at that moment.
                if (summarizer.provideHyperlink()) {
                    footerStyle.setAttributeValue(CellStyleAttributes.TEXT_DECORATION,
                            TextDecorationEnum.UNDERLINE);
                }
                // summaryRowBorderStyle is inherited from DefaultSummaryRowConfiguration.
                footerStyle.setAttributeValue(CellStyleAttributes.BORDER_STYLE, summaryRowBorderStyle);

                footerStyle.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT,
                        HorizontalAlignmentEnum.CENTER);

                configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, footerStyle,
                        DisplayMode.NORMAL, label);

                // The painter is given this row's own layer so that, while painting, it can resize
                // exactly this row; the flags turn on text wrapping, background painting and
                // height calculation.
                configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER,
                        new TextPainterWithFixedLayerAssignment(summaryLayer, true, true, true), DisplayMode.NORMAL, label);
            }
        };
        return config;
    }
    
    /**
     * Creates a configuration to enable (only if supported by the summarizer) the underlined text
     * in the summary row on alt-hover.
     * @param labelName The name of the label. Must match with the {@link IConfigRegistry} registration.
     * @param hyperlinkSummarizer The {@link ISummarizer} of the summary row.
     * @return {@link IConfiguration} to add to the {@link NatTable}.
     */
    private IConfiguration createHyperlinkConfiguration(String labelName, ISummarizer hyperlinkSummarizer) {
        // The returned configuration is only useful when added to a layer, as
        // contributeConfigurations does for each summary layer.
        return new AbstractUiBindingConfiguration() {
            @Override
            public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
                bindHyperlink(uiBindingRegistry, labelName, hyperlinkSummarizer);
            }
            private void bindHyperlink(UiBindingRegistry uiBindingRegistry, String labelName, ISummarizer hyperlinkSummarizer) {
                // If the summarizer provides no hyperlink, no binding is registered and Alt-hover
                // and Alt-click do nothing on this row.
                if (hyperlinkSummarizer.provideHyperlink()) {
                    // With Alt held, moving over a cell carrying this label shows a hand cursor.
                    uiBindingRegistry.registerMouseMoveBinding(
                            UnderlinedTextBodyCellMouseMatchers.createAltDownMatcher(c -> c.hasLabel(labelName)),
                            new SetHandCursorAction());
                    
                    // An Alt-click resolves the clicked cell, maps its column index (not position)
                    // through the context to an IColumn, and hands that to the summarizer, so one
                    // summarizer can serve all columns.
                    uiBindingRegistry.registerSingleClickBinding(
                            UnderlinedTextBodyCellMouseMatchers.createAltDownClickMatcher(c -> c.hasLabel(labelName)),
                            (natTable, e) -> {
                                ILayerCell cellFromEvent = CellHelper.getCellFromEvent(e);
                                hyperlinkSummarizer.hyperlinkClicked(context.columnAtIndex(cellFromEvent.getColumnIndex()));
                    });
                }
            }
        };
    }

    /**
     * Adapts an ISummarizer to NatTable's ISummaryProvider by looking up the IColumn for each
     * requested column index.
     */
    static final class SummaryProvider implements ISummaryProvider {
        private final ISummarizer summarizer;
        private final GridControlContext<?> context;
        private SummaryProvider(ISummarizer summarizer, GridControlContext<?> context) {
            this.summarizer = summarizer;
            this.context = context;
        }
        @Override
        public Object summarize(int columnIndex) {
            IColumn column = context.columnAtIndex(columnIndex);
            // The result is returned as the cell value; by the ISummarizer contract a null result
            // paints an empty cell.
            return summarizer.getSummary(column);
        }
    }

    /**
     * A summary layer with exactly one row, at position 0, whose height is kept in its own field,
     * starting at 20 pixels, and changed only through SummaryRowResizeCommand or resize.
     */
    static final class FixedSummaryRowLayerExtension extends FixedSummaryRowLayer {
        private final String label;
        private int rowHeight = 20;

        private FixedSummaryRowLayerExtension(IUniqueIndexLayer underlyingLayer,ILayer positionLayer,IConfigRegistry configRegistry, String label) {
            super(underlyingLayer, positionLayer, configRegistry, false);
            this.label = label;
        }

        @Override
        public LabelStack getConfigLabelsByPosition(int columnPosition, int rowPosition) {
            // The row label is put on top so that its registrations take precedence, and the
            // default "SummaryRow" label is removed so that only the label-keyed configuration
            // applies; only this variant also adds "DisableTooltip".
            LabelStack configLabelsByPosition = super.getConfigLabelsByPosition(columnPosition, rowPosition);
            configLabelsByPosition.addLabelOnTop(label);
            configLabelsByPosition.removeLabel("SummaryRow");
            configLabelsByPosition.addLabel("DisableTooltip");
            return configLabelsByPosition;
        }
        @Override
        protected LabelStack getConfigLabelsByPositionWithoutTransformation(int columnPosition, int rowPosition) {
            // Same label change as above without "DisableTooltip", so label-based lookups that
            // skip the transformation still find this row's configuration.
            LabelStack configLabelsByPositionWithoutTransformation = super.getConfigLabelsByPositionWithoutTransformation(columnPosition, rowPosition);
            configLabelsByPositionWithoutTransformation.addLabelOnTop(label);
            configLabelsByPositionWithoutTransformation.removeLabel("SummaryRow");
            return configLabelsByPositionWithoutTransformation;
        }
        
        @Override
        public boolean doCommand(ILayerCommand command) {
            // Resize commands are matched by layer identity: a command for the other summary layer
            // returns false, so it is not consumed here and the two rows resize independently.
            if (command instanceof SummaryRowResizeCommand) {
                if (((SummaryRowResizeCommand) command).getLayer() == this) {
                    rowHeight = ((SummaryRowResizeCommand) command).getNewHeight();
                    // The RowResizeEvent for row 0 tells listeners that the structure changed, not
                    // only the painting.
                    fireLayerEvent(new RowResizeEvent(this,0));
                    return true;
                }
                return false;
            } else {
                return super.doCommand(command);
            }
        }
        
        private boolean isSummaryRow(int rowPosition) {
            return rowPosition == getSummaryRowPosition();
        }

        public int getSummaryRowPosition() {
            // Always on 0
            return 0;
        }
        
        @Override
        public int getRowHeightByPosition(int rowPosition) {
            // Only row 0 uses the stored height; for example, after a command with height 42 the
            // summary row reports 42 pixels.
            if (isSummaryRow(rowPosition)) {
                return rowHeight;
            }
            return super.getRowHeightByPosition(rowPosition);
        }
        /**
         * Called directly by the painter rather than through doCommand; it ignores the command's
         * layer and row position and fires only a VisualRefreshEvent.
         */
        public void resize(SummaryRowResizeCommand command) {
            rowHeight = command.getNewHeight();
            fireLayerEvent(new VisualRefreshEvent(this));
        }
    }

    /**
     * Overwrites NatTable's {@link TextPainter#paintCell} method to keep track of text-only
     * changes
     */
    static final class TextPainterWithFixedLayerAssignment extends TextPainter {
        /**
         * The painter resizes only this layer, so each summary row needs its own painter instance.
         */
        private final FixedSummaryRowLayerExtension summaryLayer;

        private TextPainterWithFixedLayerAssignment(FixedSummaryRowLayerExtension summaryLayer,boolean wrapText, boolean paintBg, boolean calculate) {
            super(wrapText, paintBg, calculate);
            this.summaryLayer = summaryLayer;
        }

        /**
         * {@inheritDoc}
         * 
         * Resizes the assigned summary layer directly via
         * {@link FixedSummaryRowLayerExtension#resize(SummaryRowResizeCommand)} to keep track of text-only
         * changes
         */
        @Override
        public void paintCell(ILayerCell cell, GC gc, Rectangle rectangle, IConfigRegistry configRegistry) {
            // Follows the steps of TextPainter's painting but also computes the text height and
            // pushes it to the summary layer before drawing.
            Rectangle clipBounds;
            // The background is filled and the GC's previous background colour is restored, so
            // later painters see the GC unchanged.
            if (this.paintBg) {
                Color bgColour = getBackgroundColour(cell, configRegistry);
                if (bgColour != null) {
                    Color oldBackground = gc.getBackground();
                    gc.setBackground(bgColour);
                    gc.fillRectangle(rectangle);
                    gc.setBackground(oldBackground);
                }

                if (getWrappedPainter() != null) {
                    getWrappedPainter().paintCell(cell, gc, rectangle, configRegistry);
                }
            }

            if (this.paintFg) {
                // The clipping is saved here and restored at the end, so the text cannot draw
                // outside the cell rectangle.
                clipBounds = gc.getClipping();

                gc.setClipping(rectangle.intersection(clipBounds));

                IStyle cellStyle = CellStyleUtil.getCellStyle(cell, configRegistry);
                setupGCFromConfig(gc, cellStyle);

                boolean underline = renderUnderlined(cellStyle);
                boolean strikethrough = renderStrikethrough(cellStyle);

                int lineheight = gc.getFontMetrics().getHeight();

                String convertedContent = convertDataType(cell, configRegistry);
                String valueToPaint = getTextToDisplay(cell, gc, rectangle.width, convertedContent);

                // The line count sets the needed height; for example, two lines with a line height
                // of 15 and spacing of 5 give 15 * 2 + 10 = 40.
                int lineCount = getNumberOfNewLines(valueToPaint);

                int textHeight = lineheight * lineCount + (this.spacing * 2);
                
                // The offset is what surrounds the painted rectangle inside the cell; for example,
                // a cell 22 pixels high painting into 20 gives 2, so a text height of 40 asks for
                // a row of 42.
                int summaryRowHeightOffset = cell.getBounds().height - rectangle.height;
                // The row is resized only when the inherited check finds that the text height does
                // not match the rectangle.
                if (performRowResize(textHeight,rectangle)) {
                    summaryLayer.resize(new SummaryRowResizeCommand(summaryLayer,cell.getRowPosition(),textHeight + summaryRowHeightOffset));
                }
                // A single line is aligned against the full textHeight, so vertical centring
                // accounts for the spacing on both sides.
                if (lineCount == 1) {
                    int availableWidth = Math.min(getLengthFromCache(gc, valueToPaint), rectangle.width);

                    gc.drawText(valueToPaint,
                            rectangle.x + CellStyleUtil.getHorizontalAlignmentPadding(cellStyle, rectangle, availableWidth) + this.spacing, rectangle.y + CellStyleUtil.getVerticalAlignmentPadding(cellStyle, rectangle, textHeight) + this.spacing,
                            SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER);

                    // Underline and strikethrough are drawn as lines by hand, only when the text
                    // has a positive width, starting at the same aligned x as the text.
                    if (underline || strikethrough) {
                        int textWidth = gc.textExtent(valueToPaint).x;
                        if(textWidth>0) {
                            int baseX = rectangle.x + CellStyleUtil.getHorizontalAlignmentPadding(cellStyle, rectangle, availableWidth) + this.spacing;
                            int baseY = rectangle.y + CellStyleUtil.getVerticalAlignmentPadding(cellStyle, rectangle, textHeight) + this.spacing;
    
                            if (underline) {
                                // Division binds first, so the line sits half the descent above
                                // the bottom of the line; for example, a line height of 15 and a
                                // descent of 4 place it 13 pixels below baseY.
                                int underlineBaseline = baseY + lineheight-gc.getFontMetrics().getDescent() / 2;
                                gc.drawLine(baseX, underlineBaseline, baseX + textWidth, underlineBaseline);
                            }
                            if (strikethrough) {
                                // The strike line runs at half the line height plus half the font
                                // leading below the top of the text.
                                int strikethroughBaseline = baseY + lineheight / 2 + (gc.getFontMetrics().getLeading() / 2);
                                gc.drawLine(baseX, strikethroughBaseline, baseX + textWidth, strikethroughBaseline);
                            }
                        }
                    }
                } else {
                    // Each line is aligned horizontally on its own width, while all lines share
                    // one vertical start computed from the total textHeight.
                    String[] lines = VStringUtil.splitNl(valueToPaint);
                    // The spacing is not included here because it is added to each line's y when
                    // drawing, so it does not build up from line to line.
                    int y = rectangle.y + CellStyleUtil.getVerticalAlignmentPadding(cellStyle, rectangle, textHeight);
                    for (String line : lines) {
                        int availableWidth = Math.min(getLengthFromCache(gc, line), rectangle.width);

                        gc.drawText(line, rectangle.x + CellStyleUtil.getHorizontalAlignmentPadding(cellStyle, rectangle, availableWidth) + this.spacing, y + this.spacing, SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER);

                        if (underline || strikethrough) {
                            int textWidth = gc.textExtent(line).x;
                            if(textWidth>0) {
                                int baseX = rectangle.x + CellStyleUtil.getHorizontalAlignmentPadding(cellStyle, rectangle, availableWidth) + this.spacing;
                                int baseY = y + this.spacing;
        
                                if (underline) {
                                    int underlineBaseline = baseY + lineheight-gc.getFontMetrics().getDescent() / 2;
                                    gc.drawLine(baseX, underlineBaseline, baseX + textWidth, underlineBaseline);
                                }
                                if (strikethrough) {
                                    int strikethroughBaseline = baseY + lineheight / 2 + (gc.getFontMetrics().getLeading() / 2);
                                    gc.drawLine(baseX, strikethroughBaseline, baseX + textWidth, strikethroughBaseline);
                                }
                            }
                        }
                        // Each following line moves down by one font line height.
                        y = y + lineheight;
                    }
                }
                gc.setClipping(clipBounds);
            }
        } //paintCell
    }
}
