/*
 * Registers the grid's default NatTable look when applied to a config registry. This covers a
 * shared border-drawing text painter and cell styles for the body, header, read-only cells,
 * selection anchor, selection ranges and rows holding a selected cell, plus an export formatter
 * and a freeze separator color. Most styles come from public static factories, so other code can
 * build matching styles without an instance. All of them pass through createStyle with the shared
 * font, alignment and border constants. configureRegistry pairs each style with a label and a
 * display mode. createPartOfSelectionStyle is the only factory a subclass can override.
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

public class DefaultStyleConfiguration extends AbstractRegistryConfiguration {

	/**
	 * Looked up once at class load, so the JFace font registry must be usable then; every style
	 * shares this Font.
	 */
	public static final Font FONT = JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT);
	public static final HorizontalAlignmentEnum H_ALIGN = HorizontalAlignmentEnum.LEFT;
	public static final VerticalAlignmentEnum V_ALIGN = VerticalAlignmentEnum.MIDDLE;
	
	/**
	 * A solid line of width 1, read by LineBorderDecorator from each cell's style. The header
	 * variant draws in the column header color.
	 */
	public static final BorderStyle BORDER_STYLE = new BorderStyle(1, GridColors.COLOR_BORDER, BorderStyle.LineStyleEnum.SOLID);
	public static final BorderStyle COL_BORDER_STYLE = new BorderStyle(1, GridColors.COLOR_COL_HEADER, BorderStyle.LineStyleEnum.SOLID);

	/**
	 * Static and final, so one painter instance serves every table this class configures; using a
	 * different painter means overriding configureRegistry.
	 */
	public static final ICellPainter CELL_PAINTER = new LineBorderDecorator(new TextPainter());

	public void configureRegistry(IConfigRegistry configRegistry) {
		// Registered without a label, so it is the default painter for all cells. SELECT lookups
		// fall back to this NORMAL entry.
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, CELL_PAINTER, DisplayMode.NORMAL);

		Style selectionAnchorStyle = createDefaultSelectedStyle();
		Style selectionAnchorReadonlyStyle = createDefaultSelectedReadonlyStyle();
		// Both range styles are built with hasFocus true, so the no-focus selection background is
		// not registered here. The argument order is (isReadOnly, hasFocus).
		Style partOfSelectionStyle = createPartOfSelectionStyle(false, true);
		Style partOfSelectionReadonlyStyle = createPartOfSelectionStyle(true, true);
		Style rowWithSelectedCellStyle = createDefaultHighlightStyle();
		Style rowWithSelectedCellReadonlyStyle = createDefaultHighlightedReadonlyStyle();
		
		Style bodyStyle = createDefaultStyle();
		Style columnHeaderStyle = createStyle(GridColors.COLOR_COL_HEADER_BACKGROUND, GridColors.COLOR_FOREGROUND, GridColors.COLOR_GRADIENT_BACKGROUND, GridColors.COLOR_GRADIENT_FOREGROUND, FONT, H_ALIGN, V_ALIGN, COL_BORDER_STYLE);
		// Sets only the foreground. Any other attribute for a READONLY cell is looked up under the
		// cell's other labels.
		Style readonlyStyle = new Style() {
			{
				setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, GridColors.COLOR_FOREGROUND_READONLY);				
			}
		};

		// Labels match as exact strings, so a misspelled label registers silently and never
		// applies.
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, bodyStyle, DisplayMode.NORMAL, "BODY");
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, columnHeaderStyle, DisplayMode.NORMAL, "COLUMN_HEADER");
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, readonlyStyle, DisplayMode.NORMAL, "READONLY");
		// The anchor and range styles are SELECT mode and apply only to selected cells. The anchor
		// uses COLOR_FOCUS_CELL_BACKGROUND and the range uses COLOR_BACKGROUND_SELECTION, which
		// keeps the anchor distinct inside a range.
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, selectionAnchorStyle, DisplayMode.SELECT, "selectionAnchor");
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, selectionAnchorReadonlyStyle, DisplayMode.SELECT, "selectionAnchor_READONLY");
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, partOfSelectionStyle, DisplayMode.SELECT, "PartOfSelection");
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, partOfSelectionReadonlyStyle, DisplayMode.SELECT, "PartOfSelectionReadonly");
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, rowWithSelectedCellStyle, DisplayMode.NORMAL, "RowWithSelectedCell");
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, rowWithSelectedCellReadonlyStyle, DisplayMode.NORMAL, "RowWithSelectedCellReadonly");

		// Set Export Formatter
		configRegistry.registerConfigAttribute(ExportConfigAttributes.EXPORT_FORMATTER, new DefaultExportFormatter());

		// Freeze Separator color
		configRegistry.registerConfigAttribute(FreezeConfigAttributes.SEPARATOR_COLOR, GridColors.COLOR_FREEZE_SEPARATOR);
	}

	/**
	 * hasFocus chooses between the focused and unfocused selection backgrounds. Text is drawn in
	 * COLOR_BACKGROUND on that background, or in COLOR_FOREGROUND_READONLY when isReadOnly is set.
	 * The method is protected so a subclass can change the
	 * range color.
	 */
	protected Style createPartOfSelectionStyle(boolean isReadOnly, boolean hasFocus) {
		// Example: (true, true) gives a COLOR_BACKGROUND_SELECTION background with
		// COLOR_FOREGROUND_READONLY text, and (false, false) gives
		// COLOR_BACKGROUND_SELECTION_NO_FOCUS with COLOR_BACKGROUND text.
		return createStyle(
				hasFocus ? GridColors.COLOR_BACKGROUND_SELECTION : GridColors.COLOR_BACKGROUND_SELECTION_NO_FOCUS, 
				isReadOnly ? GridColors.COLOR_FOREGROUND_READONLY : GridColors.COLOR_BACKGROUND, GridColors.COLOR_GRADIENT_BACKGROUND, GridColors.COLOR_GRADIENT_FOREGROUND, 
				FONT, H_ALIGN, V_ALIGN, BORDER_STYLE);
	}

	/**
	 * The plain body style. Its gradient attributes repeat COLOR_BACKGROUND, unlike every other
	 * factory here, which passes the GridColors gradient colors.
	 */
	public static Style createDefaultStyle() {
		return createStyle(
				GridColors.COLOR_BACKGROUND, GridColors.COLOR_FOREGROUND, 
				GridColors.COLOR_BACKGROUND, GridColors.COLOR_BACKGROUND, 
				FONT, H_ALIGN, V_ALIGN, BORDER_STYLE);
		
	}

	/**
	 * The read-only anchor style. It has the same focus-cell background as
	 * createDefaultSelectedStyle and changes only the foreground, to COLOR_FOREGROUND_READONLY.
	 */
	public static Style createDefaultSelectedReadonlyStyle() {
		return createStyle(GridColors.COLOR_FOCUS_CELL_BACKGROUND, GridColors.COLOR_FOREGROUND_READONLY,
				GridColors.COLOR_GRADIENT_BACKGROUND, GridColors.COLOR_GRADIENT_FOREGROUND, FONT, H_ALIGN, V_ALIGN, BORDER_STYLE);
	}

	/**
	 * Yields the same attribute values as createDefaultHighlightedReadonlyStyleNoFocus and
	 * createDefaultHighlightStyleNoFocus: the no-focus highlight background with COLOR_FOREGROUND
	 * text.
	 */
	public static Style createDefaultSelectedReadonlyStyleNoFocus() {
		return createStyle(GridColors.COLOR_BACKGROUND_HIGHLIGHT_NO_FOCUS, GridColors.COLOR_FOREGROUND,
				GridColors.COLOR_GRADIENT_BACKGROUND, GridColors.COLOR_GRADIENT_FOREGROUND, FONT, H_ALIGN, V_ALIGN, BORDER_STYLE);
	}

	public static Style createDefaultSelectedStyle() {
		return createStyle(GridColors.COLOR_FOCUS_CELL_BACKGROUND, GridColors.COLOR_FOREGROUND,
				GridColors.COLOR_GRADIENT_BACKGROUND, GridColors.COLOR_GRADIENT_FOREGROUND, FONT, H_ALIGN, V_ALIGN, BORDER_STYLE);
	}

	/**
	 * Yields the same attribute values as createDefaultHighlightStyle. The two methods are
	 * separate, so editing one leaves the other unchanged.
	 */
	public static Style createDefaultHighlightedReadonlyStyle() {
		return createStyle(
				GridColors.COLOR_BACKGROUND_HIGHLIGHT, GridColors.COLOR_FOREGROUND,
				GridColors.COLOR_GRADIENT_BACKGROUND, GridColors.COLOR_GRADIENT_FOREGROUND, 
				FONT, H_ALIGN, V_ALIGN, BORDER_STYLE);
	}

	public static Style createDefaultHighlightedReadonlyStyleNoFocus() {
		return createStyle(GridColors.COLOR_BACKGROUND_HIGHLIGHT_NO_FOCUS, GridColors.COLOR_FOREGROUND,
				GridColors.COLOR_GRADIENT_BACKGROUND, GridColors.COLOR_GRADIENT_FOREGROUND, FONT, H_ALIGN, V_ALIGN, BORDER_STYLE);
	}

	/**
	 * Registered for the RowWithSelectedCell label in NORMAL mode. It gives
	 * COLOR_BACKGROUND_HIGHLIGHT with normal text.
	 */
	public static Style createDefaultHighlightStyle() {
		return createStyle(
				GridColors.COLOR_BACKGROUND_HIGHLIGHT, GridColors.COLOR_FOREGROUND,
				GridColors.COLOR_GRADIENT_BACKGROUND, GridColors.COLOR_GRADIENT_FOREGROUND, 
				FONT, H_ALIGN, V_ALIGN, BORDER_STYLE);
	}

	public static Style createDefaultHighlightStyleNoFocus() {
		return createStyle(GridColors.COLOR_BACKGROUND_HIGHLIGHT_NO_FOCUS, GridColors.COLOR_FOREGROUND,
				GridColors.COLOR_GRADIENT_BACKGROUND, GridColors.COLOR_GRADIENT_FOREGROUND, FONT, H_ALIGN, V_ALIGN, BORDER_STYLE);
	}

	/**
	 * Static, so the factories above can call it without an instance, and subclasses cannot
	 * override it. Each call returns a fresh Style, so changing one registered style never affects
	 * another.
	 */
	public static Style createStyle(Color backgroundColor, Color foregroundColor, Color gradientBackgroundColor,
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
