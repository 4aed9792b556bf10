/*
 * Registers NatTable display settings when the configuration is applied to a config registry: one
 * border-drawing text painter, cell styles keyed by label and display mode, an export formatter
 * and a freeze separator color. configureRegistry builds every Style through createStyle from
 * GridColors values and the shared font, alignment and border constants, then registers each one
 * under a label. The selection anchor styles are SELECT mode, while the body, header, read-only
 * and selected-row styles are NORMAL mode.
 */
package com.vector.ctrl.grid.style;

import com.vector.ctrl.grid.GridColors;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.export.ExportConfigAttributes;
import org.eclipse.nebula.widgets.nattable.export.excel.DefaultExportFormatter;
import org.eclipse.nebula.widgets.nattable.freeze.FreezeConfigAttributes;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.LineBorderDecorator;
import org.eclipse.nebula.widgets.nattable.style.BorderStyle;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.style.VerticalAlignmentEnum;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class DefaultRowSelectionStyleConfiguration extends AbstractRegistryConfiguration {

	/**
	 * Looked up once when the class loads, so the JFace font registry must be usable at that
	 * point; every style built here shares this one Font.
	 */
	public static final Font FONT = JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT);
	public static final HorizontalAlignmentEnum H_ALIGN = HorizontalAlignmentEnum.LEFT;
	public static final VerticalAlignmentEnum V_ALIGN = VerticalAlignmentEnum.MIDDLE;
	
	/**
	 * A solid line of width 1. LineBorderDecorator reads BORDER_STYLE from the resolved cell
	 * style, so these values decide the grid lines that are drawn.
	 */
	public static final BorderStyle BORDER_STYLE = new BorderStyle(1, GridColors.COLOR_BORDER, BorderStyle.LineStyleEnum.SOLID);
	/**
	 * Header cells use this border, drawn in the column header color instead of the body border
	 * color.
	 */
	public static final BorderStyle COL_BORDER_STYLE = new BorderStyle(1, GridColors.COLOR_COL_HEADER, BorderStyle.LineStyleEnum.SOLID);

	/**
	 * An instance field rather than static, so a subclass can assign another painter in its
	 * constructor before configureRegistry reads it. The decorator wraps TextPainter and adds the
	 * style's border.
	 */
	protected ICellPainter cellPainter = new LineBorderDecorator(new TextPainter());

	public void configureRegistry(IConfigRegistry configRegistry) {
		// Registered without a label, so it is the default painter for every cell in NORMAL mode;
		// NatTable falls back from SELECT to NORMAL when no SELECT painter is registered.
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, cellPainter, DisplayMode.NORMAL);

		// The anchor and selected-row styles are built from the same selection background. Each
		// differs from its read-only twin only in foreground: COLOR_BACKGROUND versus
		// COLOR_HIGHLIGHT_FOREGROUND_READONLY.
		Style selectionAnchorStyle = createStyle(GridColors.COLOR_BACKGROUND_SELECTION,
				GridColors.COLOR_BACKGROUND, GridColors.COLOR_GRADIENT_BACKGROUND, GridColors.COLOR_GRADIENT_FOREGROUND,
				FONT, H_ALIGN, V_ALIGN, BORDER_STYLE);
		Style selectionAnchorReadonlyStyle = createStyle(GridColors.COLOR_BACKGROUND_SELECTION,
				GridColors.COLOR_HIGHLIGHT_FOREGROUND_READONLY, GridColors.COLOR_GRADIENT_BACKGROUND, GridColors.COLOR_GRADIENT_FOREGROUND,
				FONT, H_ALIGN, V_ALIGN, BORDER_STYLE);
		
		Style rowWithSelectedCellStyle = createStyle(
				GridColors.COLOR_BACKGROUND_SELECTION, GridColors.COLOR_BACKGROUND,
				GridColors.COLOR_GRADIENT_BACKGROUND, GridColors.COLOR_GRADIENT_FOREGROUND, 
				FONT, H_ALIGN, V_ALIGN, BORDER_STYLE);
		Style rowWithSelectedCellReadonlyStyle = createStyle(
				GridColors.COLOR_BACKGROUND_SELECTION, GridColors.COLOR_HIGHLIGHT_FOREGROUND_READONLY,
				GridColors.COLOR_GRADIENT_BACKGROUND, GridColors.COLOR_GRADIENT_FOREGROUND, 
				FONT, H_ALIGN, V_ALIGN, BORDER_STYLE);

		// Body cells repeat COLOR_BACKGROUND in both gradient attributes rather than using the
		// gradient colors.
		Style bodyStyle = createStyle(GridColors.COLOR_BACKGROUND, GridColors.COLOR_FOREGROUND, GridColors.COLOR_BACKGROUND, GridColors.COLOR_BACKGROUND, FONT, H_ALIGN, V_ALIGN, BORDER_STYLE);
		Style columnHeaderStyle = createStyle(GridColors.COLOR_COL_HEADER_BACKGROUND, GridColors.COLOR_FOREGROUND, GridColors.COLOR_GRADIENT_BACKGROUND, GridColors.COLOR_GRADIENT_FOREGROUND, FONT, H_ALIGN, V_ALIGN, COL_BORDER_STYLE);
		// Sets only the foreground color. When a cell carries READONLY along with other labels,
		// any attribute this style lacks is looked up under those other labels.
		Style readonlyStyle = new Style() {
			{
				setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, GridColors.COLOR_FOREGROUND_READONLY);				
			}
		};

		// Labels match as exact strings against the labels a cell carries, so a misspelled label
		// registers without error but never applies.
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, bodyStyle, DisplayMode.NORMAL, "BODY");
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, columnHeaderStyle, DisplayMode.NORMAL, "COLUMN_HEADER");
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, readonlyStyle, DisplayMode.NORMAL, "READONLY");
		// The anchor styles are registered for SELECT mode only, so they apply while the cell is
		// selected. The selected-row styles are NORMAL mode and apply through their label alone.
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE,
				selectionAnchorStyle, DisplayMode.SELECT, "selectionAnchor");
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE,
				selectionAnchorReadonlyStyle, DisplayMode.SELECT, "selectionAnchor_READONLY");
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE,
				rowWithSelectedCellStyle, DisplayMode.NORMAL, "RowWithSelectedCell");
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE,
				rowWithSelectedCellReadonlyStyle, DisplayMode.NORMAL, "RowWithSelectedCellReadonly");

		// Set Export Formatter
		configRegistry.registerConfigAttribute(ExportConfigAttributes.EXPORT_FORMATTER,
				new DefaultExportFormatter());

		// Freeze Separator color
		configRegistry.registerConfigAttribute(FreezeConfigAttributes.SEPARATOR_COLOR,
				GridColors.COLOR_FREEZE_SEPARATOR);
	}

	/**
	 * Public and non-static, so a subclass can override it to change every style configureRegistry
	 * builds. Each call returns a new Style, so registered styles never share one Style object.
	 */
	public Style createStyle(Color backgroundColor, Color foregroundColor, Color gradientBackgroundColor,
			Color gradientForegroundColor, Font font, HorizontalAlignmentEnum horizontalAlignmentEnum,
			VerticalAlignmentEnum verticalAlignmentEnum, BorderStyle borderStyle) {
		Style cellStyle = new Style();
		cellStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, backgroundColor);
		cellStyle.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, foregroundColor);
		cellStyle.setAttributeValue(CellStyleAttributes.GRADIENT_BACKGROUND_COLOR, gradientBackgroundColor);
		cellStyle.setAttributeValue(CellStyleAttributes.GRADIENT_FOREGROUND_COLOR, gradientForegroundColor);
		cellStyle.setAttributeValue(CellStyleAttributes.FONT, font);
		cellStyle.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, horizontalAlignmentEnum);
		cellStyle.setAttributeValue(CellStyleAttributes.VERTICAL_ALIGNMENT, verticalAlignmentEnum);
		cellStyle.setAttributeValue(CellStyleAttributes.BORDER_STYLE, borderStyle);
		return cellStyle;
	}

}
