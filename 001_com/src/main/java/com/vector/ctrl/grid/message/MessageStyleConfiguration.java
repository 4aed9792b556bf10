/*
 * Styles the single message column of the table that MessageControl builds. Each cell wraps its
 * text, aligns it top-left in the default font with a one-pixel solid border, and shows a severity
 * icon in its top-left corner. The constructor fills the inherited style fields and builds the
 * painter chain, and configureRegistry copies those fields into the table's registry.
 * MessageControl adds this configuration before calling configure, which is when the registry is
 * filled. MessageImagePainter picks the icon from the severity label that MessageLabelAccumulator
 * adds to each cell.
 */
package com.vector.ctrl.grid.message;

import com.vector.ctrl.grid.GridColors;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.DefaultNatTableStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.painter.cell.AutomaticRowHeightTextPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.CellPainterDecorator;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.PaddingDecorator;
import org.eclipse.nebula.widgets.nattable.style.BorderStyle;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.style.VerticalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.ui.util.CellEdgeEnum;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Default style configuration for a message control.
 */
public class MessageStyleConfiguration extends DefaultNatTableStyleConfiguration {

  /**
   * Default constructor.
   */
  public MessageStyleConfiguration() {
    super();
    hAlign = HorizontalAlignmentEnum.LEFT;
    vAlign = VerticalAlignmentEnum.TOP;
    font = JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT);

    borderStyle = new BorderStyle(1, GridColors.COLOR_BORDER, BorderStyle.LineStyleEnum.SOLID);

    // The padding decorator indents the text by 18 pixels on the left so the icon painted at
    // TOP_LEFT does not overlap it. The automatic row height painter grows each row to fit its
    // wrapped message.
    cellPainter = new CellPainterDecorator(new PaddingDecorator(new AutomaticRowHeightTextPainter(2), 0, 0, 0, 18),
        CellEdgeEnum.TOP_LEFT, new MessageImagePainter(), false);
  }

  @Override
  public void configureRegistry(IConfigRegistry configRegistry) {
    // The same painter is registered for NORMAL and SELECT, so selected rows keep their icon and
    // wrapping.
    configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, cellPainter, DisplayMode.NORMAL);
    configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, cellPainter, DisplayMode.SELECT);

    // bgColor, fgColor and the gradient colors are the inherited defaults, since the constructor
    // does not set them. Registering without a display mode applies this style to normal cells
    // only.
    final Style cellStyle = new Style();
    cellStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, bgColor);
    cellStyle.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, fgColor);
    cellStyle.setAttributeValue(CellStyleAttributes.GRADIENT_BACKGROUND_COLOR, gradientBgColor);
    cellStyle.setAttributeValue(CellStyleAttributes.GRADIENT_FOREGROUND_COLOR, gradientFgColor);
    cellStyle.setAttributeValue(CellStyleAttributes.FONT, font);
    cellStyle.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, hAlign);
    cellStyle.setAttributeValue(CellStyleAttributes.VERTICAL_ALIGNMENT, vAlign);
    cellStyle.setAttributeValue(CellStyleAttributes.BORDER_STYLE, borderStyle);
    configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, cellStyle);
  }

  /**
   * Builds a Style from the arguments instead of the fields. It does not register the style in any
   * registry.
   */
  public Style createStyle(Color bgColor, Color fgColor, Color gradientBgColor, Color gradientFgColor, Font font,
      HorizontalAlignmentEnum hAlign, VerticalAlignmentEnum vAlign, BorderStyle borderStyle) {
    final Style cellStyle = new Style();
    cellStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, bgColor);
    cellStyle.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, fgColor);
    cellStyle.setAttributeValue(CellStyleAttributes.GRADIENT_BACKGROUND_COLOR, gradientBgColor);
    cellStyle.setAttributeValue(CellStyleAttributes.GRADIENT_FOREGROUND_COLOR, gradientFgColor);
    cellStyle.setAttributeValue(CellStyleAttributes.FONT, font);
    cellStyle.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, hAlign);
    cellStyle.setAttributeValue(CellStyleAttributes.VERTICAL_ALIGNMENT, vAlign);
    cellStyle.setAttributeValue(CellStyleAttributes.BORDER_STYLE, borderStyle);
    return cellStyle;
  }
}
