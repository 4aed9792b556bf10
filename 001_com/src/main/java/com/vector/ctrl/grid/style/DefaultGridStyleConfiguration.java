/*
 * Extends the base style configuration with the grid's painters and colour styles.
 * configureRegistry first lets the superclass register its defaults, then registers header,
 * corner, group header, body and tree painters. It then registers one cell style per name found in
 * the column colour providers of the table schema. setControlHasFocus can be called later, on each
 * focus change, to re-register the selection styles with focus-dependent colours. The context is
 * the only instance state; it supplies the schema, the column group depth and the registry that
 * setControlHasFocus writes to.
 */
package com.vector.ctrl.grid.style;

import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.specification.EGrid;
import com.vector.ctrl.grid.GridColors;
import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.layers.DataLayerLabelAccumulator;
import com.vector.ctrl.grid.painter.ColumnGroupHeaderPainter;
import com.vector.ctrl.grid.painter.ColumnHeaderPainter;
import com.vector.ctrl.grid.painter.PolymorphicBodyCellPainter;
import com.vector.ctrl.grid.painter.Win7PainterDecorator;
import com.vector.ctrl.grid.schema.IDataSchema;
import com.vector.ctrl.grid.schema.ITableSchema;
import com.vector.ctrl.grid.schema.Style;

import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.painter.cell.BackgroundPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.PaddingDecorator;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.tree.config.TreeConfigAttributes;
import org.eclipse.nebula.widgets.nattable.tree.painter.IndentedTreeImagePainter;
import org.eclipse.nebula.widgets.nattable.tree.painter.TreeImagePainter;
import org.eclipse.nebula.widgets.nattable.ui.util.CellEdgeEnum;
import org.eclipse.swt.graphics.Image;

//===============================================================================================//

@SuppressWarnings("restriction")
public class DefaultGridStyleConfiguration<D> extends DefaultStyleConfiguration
{
	/** Indent of tree icon (pixels) */
	public static final int TREE_ICON_INDENT = 10;
	/** Width of a tree icon */
	public static final int WIDTH_OF_TREE_ICON;
	/** Padding between icon and name besides the icon */
	private static final int TREE_ICON_PADDING = 5;


	/**
	 * Passed on to the header, group header and body painters, and read for the schema, the group
	 * depth and the registry.
	 */
	private final GridControlContext<D> context;

	//-----------------------------------------------------------------------------------------------//

    static
	{
		// Computed once when the class loads, from the collapsed image width plus the 5 pixel
		// padding; a 16 pixel image gives 21. Loading the class therefore needs the image service.
		WIDTH_OF_TREE_ICON = IImageService.getInstance().getImage(EGrid.COLLAPSED).getBounds().width + TREE_ICON_PADDING;
	}
    
	//-----------------------------------------------------------------------------------------------//

	public DefaultGridStyleConfiguration(GridControlContext<D> context)
	{
		this.context = context;
	}

	//-----------------------------------------------------------------------------------------------//

	@Override
	public void configureRegistry(IConfigRegistry theConfigRegistry)
	{
		// The superclass registers first, so the registrations below with the same attribute, mode
		// and label replace its defaults.
		super.configureRegistry(theConfigRegistry);

		// Column headers (also row corner)
		ICellPainter theColumnHeaderPainter = createColumnHeaderPainter(true, false);
		// Group headers get no sort icons and use ColumnGroupHeaderPainter instead of the plain
		// header painter.
		ICellPainter theGroupColumnHeaderPainter = createColumnHeaderPainter(false, true);
		// Hovered and sorted headers get the same sort-icon header painter as normal headers, so
		// they keep the header look.
		theConfigRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, theColumnHeaderPainter, DisplayMode.NORMAL,
				"HOVER");
		theConfigRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, theColumnHeaderPainter, DisplayMode.NORMAL,
				"SORT_DOWN");
		theConfigRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, theColumnHeaderPainter, DisplayMode.NORMAL,
				"SORT_UP");

		// Body cell painter
		ICellPainter theBackgroundCellPainter = new PolymorphicBodyCellPainter(context);
		// The body painter receives the context, the same source the headers use.
		theConfigRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, theBackgroundCellPainter,
				DisplayMode.NORMAL, GridRegion.BODY);

		// The literal "NORMAL" is the value of DisplayMode.NORMAL, so the corner shares the column
		// header painter.
		theConfigRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, theColumnHeaderPainter, "NORMAL",
				"CORNER");

		theConfigRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, theColumnHeaderPainter, "NORMAL",
		        GridRegion.COLUMN_HEADER);

		theConfigRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, theGroupColumnHeaderPainter, "NORMAL",
		        GridRegion.COLUMN_GROUP_HEADER);

		theConfigRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, theColumnHeaderPainter, DisplayMode.NORMAL,
		        "SORT_DOWN");

		theConfigRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, theColumnHeaderPainter, DisplayMode.NORMAL,
		        "SORT_UP");

		// Registered without a label, so this painter applies wherever the tree structure painter
		// is looked up in normal mode.
		theConfigRegistry.registerConfigAttribute(TreeConfigAttributes.TREE_STRUCTURE_PAINTER, createTreeStructurePainter(),
		        DisplayMode.NORMAL);

		//Style
		registerStyles(theConfigRegistry);
	}

	//-----------------------------------------------------------------------------------------------//
	
	private void registerStyles(IConfigRegistry theConfigRegistry)
	{
		ITableSchema<D> theTableSchema = context.getTableSchema();
		IDataSchema<D> theSchema = theTableSchema.getSchema();
		// Columns without a colour provider are skipped. When two providers define the same name,
		// the merge function keeps the first one met in column order; if columns A and B both
		// define "error", A's style is kept.
		Map<String, Style> theStyles = theTableSchema.getColumns().stream()
			.map(theSchema::getColorProvider)
			.filter(p -> p != null)
			.flatMap(p -> p.getStyleDefinitions().entrySet().stream())
			.collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue(), (t, u) -> t));
		// Each name is registered once, so column order only decides which duplicate wins.
		theStyles.forEach((n, s) -> registerStyle(theConfigRegistry, n, s));
	}

	//-----------------------------------------------------------------------------------------------//
	
	private void registerStyle(IConfigRegistry theConfigRegistry, String theName, Style theStyle)
	{
		// Only the background and foreground colours are carried over from the schema style into
		// the NatTable style.
		org.eclipse.nebula.widgets.nattable.style.Style theCellStyle = new org.eclipse.nebula.widgets.nattable.style.Style();
		theCellStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, theStyle.getBackground());
		theCellStyle.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, theStyle.getForeground());
		// The label comes from DataLayerLabelAccumulator.prefixStyle, so a cell picks up this
		// style only if it carries the prefixed label, not the bare name.
		theConfigRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, theCellStyle, DisplayMode.NORMAL, DataLayerLabelAccumulator.prefixStyle(theName));
	}

	//-----------------------------------------------------------------------------------------------//

	public ICellPainter createColumnHeaderPainter(boolean hasSortIcons, boolean isGroup)
	{
		// Group headers ignore hasSortIcons. Whichever painter is chosen is then wrapped by
		// Win7PainterDecorator.
		ICellPainter thePainter = isGroup? new ColumnGroupHeaderPainter(context) : createHeaderPainter(hasSortIcons);
		return Win7PainterDecorator.decorateColHeaderPainter(thePainter);
	}

	//-----------------------------------------------------------------------------------------------//

	private ICellPainter createTreeStructurePainter()
	{
		// Create the images to be used for the indicators
		Image collapsedImage = IImageService.getInstance().getImage(EGrid.COLLAPSED);
		// Both the collapsed and expanded images come from the image service, the same source used
		// for WIDTH_OF_TREE_ICON.
		Image expandedImage = IImageService.getInstance().getImage(EGrid.EXPANDED);

		TreeImagePainter treeImagePainter =
				new TreeImagePainter(false, collapsedImage, expandedImage, null);

		// Create the adapter that keeps track of the indent as well as optional edge lines
		IndentedTreeImagePainter treeImageStatusPainter =
				new IndentedTreeImagePainter(TREE_ICON_INDENT, null, CellEdgeEnum.LEFT, treeImagePainter,
						false, 0, true);

		// Decorate this with a cell painter adaptor that support drawing of background
		ICellPainter cellPainterAdaptor = new BackgroundPainter(
				new PaddingDecorator(treeImageStatusPainter, 0, 0, 0, TREE_ICON_PADDING, false));
		// The chain paints the background, then a 5 pixel left padding (PaddingDecorator takes
		// top, right, bottom, left), then the tree icon indented by 10 pixels per tree level.
		return cellPainterAdaptor;
	}

	//-----------------------------------------------------------------------------------------------//

	private ColumnHeaderPainter createHeaderPainter(boolean sort)
	{
		// A depth of -1 selects the plain header painter. Any other depth passes the extra
		// arguments, ending with TREE_ICON_PADDING.
		return (context.getColumnGroupDepth() == -1) ? new ColumnHeaderPainter(context, sort)
		        : new ColumnHeaderPainter(context, sort, true, 0, 0, 0, TREE_ICON_PADDING);
	}

	//-----------------------------------------------------------------------------------------------//

	/**
	 * Adapt the selection style configurations to reflect focus changes.
	 */
	public void setControlHasFocus(boolean hasFocus)
	{
		// Style of rows containing the selected cell
		org.eclipse.nebula.widgets.nattable.style.Style gridSelectionStyle = createStyle(hasFocus
				? GridColors.COLOR_BACKGROUND_HIGHLIGHT : GridColors.COLOR_BACKGROUND_HIGHLIGHT_NO_FOCUS,
				GridColors.COLOR_HIGHLIGHT_FOREGROUND, GridColors.COLOR_GRADIENT_BACKGROUND,
				GridColors.COLOR_GRADIENT_FOREGROUND, FONT, H_ALIGN, V_ALIGN, BORDER_STYLE);

		// Same for read-only rows containing the selected cell
		org.eclipse.nebula.widgets.nattable.style.Style rowSelectionStyle = createStyle(hasFocus
				? GridColors.COLOR_BACKGROUND_HIGHLIGHT : GridColors.COLOR_BACKGROUND_HIGHLIGHT_NO_FOCUS,
				hasFocus ? GridColors.COLOR_HIGHLIGHT_FOREGROUND_READONLY : GridColors.COLOR_FOREGROUND,
				GridColors.COLOR_GRADIENT_BACKGROUND, GridColors.COLOR_GRADIENT_FOREGROUND, FONT, H_ALIGN, V_ALIGN,
				BORDER_STYLE);
		
		// Unlike the editable row style above, read-only rows fall back to the normal foreground
		// when unfocused. The part-of-selection styles come in the same editable and read-only
		// pair, both depending on focus.
		org.eclipse.nebula.widgets.nattable.style.Style partOfSelectionStyle = createPartOfSelectionStyle(false, hasFocus);
		org.eclipse.nebula.widgets.nattable.style.Style partOfSelectionReadonlyStyle = createPartOfSelectionStyle(true, hasFocus);

		// Update the selection styles
		context.getConfigRegistry().registerConfigAttribute(CellConfigAttributes.CELL_STYLE, partOfSelectionStyle,
				DisplayMode.SELECT, "PartOfSelection");
		context.getConfigRegistry().registerConfigAttribute(CellConfigAttributes.CELL_STYLE, partOfSelectionReadonlyStyle,
				DisplayMode.SELECT, "PartOfSelectionReadonly");
		// These go to the context's registry under the same labels on every call, so each focus
		// change overwrites the previous styles. This method does not itself repaint the table.
		context.getConfigRegistry().registerConfigAttribute(CellConfigAttributes.CELL_STYLE, gridSelectionStyle,
		        DisplayMode.NORMAL, "RowWithSelectedCell");
		context.getConfigRegistry().registerConfigAttribute(CellConfigAttributes.CELL_STYLE, rowSelectionStyle,
		        DisplayMode.NORMAL, "RowWithSelectedCellReadonly");
	}
}
