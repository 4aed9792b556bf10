/*
 * Picks a painter for each body cell and hands every paint, size and hit-test call to it. Each
 * public ICellPainter method first calls painterFor. That call loads the row object into the
 * shared rowObject field. It then either wraps the column's custom painter or builds a chain: a
 * checkbox or text painter with a marker on the right, an optional image on the left and an
 * optional state overlay on the right. rowObject and the single markerPainter are overwritten on
 * each lookup, so the returned painter must be used before the next cell is looked up. The
 * constructor also registers the UNDERLINE and HYPERLINK label styles.
 */
package com.vector.ctrl.grid.painter;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.data.ICustomCellPainter;
import com.vector.ctrl.grid.editing.IImageProvider;
import com.vector.ctrl.grid.schema.EValueType;
import com.vector.ctrl.grid.schema.ICellState;
import com.vector.ctrl.grid.schema.ICellStateProvider;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.IDataSchema;
import com.vector.ctrl.grid.schema.ILabelProvider;
import com.vector.ctrl.grid.util.StyleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ImagePainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.CellPainterDecorator;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.style.TextDecorationEnum;
import org.eclipse.nebula.widgets.nattable.ui.util.CellEdgeEnum;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Delegates painting of cells to other painters depending on the column type.
 */
public class PolymorphicBodyCellPainter<D> implements ICellPainter {
  /**
   * Width of one state icon in pixels; getTextPainterWidth subtracts multiples of it to leave room
   * for state overlays.
   */
  private static final int STATE_ICON_SIZE                = 8;
  private static final int STATE_CONTAINER_SIZE           = 16;
  /**
   * Config labels; a cell carrying one of them gets the matching style registered in
   * registerStyles.
   */
  public static final String UNDERLINE = "UNDERLINE";
  public static final String HYPERLINK = "HYPERLINK";

  /**
   * Shared blank state container; it stands in when an image provider returns no image, so the
   * left image slot is still painted.
   */
  private static final Image stateContainer         = StyleUtil.createStateContainer();
  private final GridControlContext<D>         context;
  /**
   * Row object of the cell most recently looked up; painterFor and getTextPainterWidth set it, and
   * buildPainter reads it.
   */
  private D                              rowObject;
  /**
   * One marker painter shared by the checkbox and text chains; buildPainter sets its marker before
   * every use.
   */
  private final MarkerPainter            markerPainter   = new MarkerPainter();
  private final ICellPainter             checkboxPainter = new CellPainterDecorator(new TriStateCheckboxPainter(), CellEdgeEnum.RIGHT,
      withPadding(markerPainter));

  /**
   * Text is padded and the padded marker is attached at its right edge with zero spacing.
   */
  private final ICellPainter textPainter              = new CellPainterDecorator(withPadding(new AutoResizingTextPainter()),
      CellEdgeEnum.RIGHT, 0, withPadding(markerPainter));
  /**
   * Used instead of textPainter while a matcher editor is set, so matches can be highlighted.
   */
  private final ICellPainter highlightingTextPainter  = new CellPainterDecorator(withPadding(new HighlightingRichTextCellPainter()),
      CellEdgeEnum.RIGHT, 0, withPadding(markerPainter));

  /**
   * Static cache keyed by a copy of a cell state list. Each distinct combination has its overlay
   * image composed once, and all instances reuse it.
   */
  private static final Map<List<ICellState>, ICellPainter> stateImagePainters = new HashMap<List<ICellState>, ICellPainter>();

  public PolymorphicBodyCellPainter(GridControlContext<D>context) {
    this.context = context;
    registerStyles(context.getConfigRegistry());
  }

  /**
   * Both styles apply only in NORMAL display mode; HYPERLINK adds a blue foreground to the
   * underline.
   */
  private void registerStyles(IConfigRegistry configRegistry) {
    Style cellStyle = new Style();
    cellStyle.setAttributeValue(CellStyleAttributes.TEXT_DECORATION, TextDecorationEnum.UNDERLINE);
    configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, cellStyle, DisplayMode.NORMAL, UNDERLINE);

    cellStyle = new Style();
    cellStyle.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, GUIHelper.COLOR_BLUE);
    cellStyle.setAttributeValue(CellStyleAttributes.TEXT_DECORATION, TextDecorationEnum.UNDERLINE);
    configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, cellStyle, DisplayMode.NORMAL, HYPERLINK);
  }

  /*
   * Wraps the painter in a content aware padding decorator.
   */
  private ICellPainter withPadding(ICellPainter painter) {
    // Every base painter and the marker use the same padding, so text, checkbox and marker line up
    // the same way.
    return new ContentAwarePaddingDecorator(painter, 0, 0, 0, 5);
  }

  public void paintCell(ILayerCell cell, GC gc, Rectangle bounds, IConfigRegistry configRegistry) {
    painterFor(cell).paintCell(cell, gc, bounds, configRegistry);
  }

  public int getPreferredWidth(ILayerCell cell, GC gc, IConfigRegistry configRegistry) {
    return painterFor(cell).getPreferredWidth(cell, gc, configRegistry);
  }

  public int getPreferredHeight(ILayerCell cell, GC gc, IConfigRegistry configRegistry) {
    return painterFor(cell).getPreferredHeight(cell, gc, configRegistry);
  }

  public ICellPainter getCellPainterAt(int x, int y, ILayerCell cell, GC gc, Rectangle adjustedCellBounds, IConfigRegistry configRegistry) {
    return painterFor(cell).getCellPainterAt(x, y, cell, gc, adjustedCellBounds, configRegistry);
  }

  /**
   * Returns the text area's bounds, not just a width, by starting from the decorator's base bounds
   * and taking away the space each decoration uses. Example: base width 100 with a 16 px image,
   * non-empty states and custom states gives 100-6-17-9-8 = 60.
   */
  @SuppressWarnings("unchecked")
  public Rectangle getTextPainterWidth(ILayerCell cell, GC gc, Rectangle adjustedCellBounds, IConfigRegistry configRegistry) {
    final CellPainterDecorator textPainterDecorator = (CellPainterDecorator) textPainter;
    Rectangle baseCellPainterBounds = textPainterDecorator.getBaseCellPainterBounds(cell, gc, adjustedCellBounds, configRegistry);
    // A fixed 6 px (STATE_ICON_SIZE - 2) is always removed, whether or not any decoration is
    // present.
    baseCellPainterBounds.width -= STATE_ICON_SIZE - 2;

    IColumn<D> column = context.columnAtIndex(cell.getColumnIndex());
    IImageProvider provider = context.getDataSchema().getImageProvider(column);
    rowObject = (D) context.getDataProvider().getRowObject(cell.getRowIndex());
    Object cellValue = context.getDataSchema().getDataProvider(column).getCellData(rowObject);
    if (provider != null) {
      Image image = provider.getImage(rowObject, cellValue);
      if (image != null) {
        baseCellPainterBounds.width -= image.getBounds().width + 1;
      }
    }
    ICellStateProvider stateProvider = context.getDataSchema().getStateProvider(column);
    if (stateProvider != null) {
      // State icons that exist for this value take 9 px; a provider of custom states takes another
      // 8 px even when the list is empty.
      if (!stateProvider.getCellStates(rowObject, cellValue).isEmpty()) {
        baseCellPainterBounds.width -= STATE_ICON_SIZE + 1;
      }
      if (stateProvider.providesCustomStates()) {
        baseCellPainterBounds.width -= STATE_ICON_SIZE;
      }
    }

    return baseCellPainterBounds;
  }

  /**
   * A custom cell painter takes priority over the built chain and gets a new adapter on every
   * call.
   */
  @SuppressWarnings("unchecked")
  private ICellPainter painterFor(ILayerCell cell) {
    int rowIndex = cell.getRowIndex();
    // Must be set before buildPainter, which reads rowObject to get the cell value.
    rowObject = (D) context.getDataProvider().getRowObject(rowIndex);
    IColumn<D> column = context.columnAtIndex(cell.getColumnIndex());

    IDataSchema<D> dataSchema = context.getDataSchema();
    ICustomCellPainter<D> customPainter = dataSchema.getCustomCellPainter(column);
    if (customPainter != null) {
      return new CustomCellPainterAdapter<D>(context, customPainter);
    }
    ICellPainter cellPainter = buildPainter(dataSchema, column, cell);

    return cellPainter;
  }

  private ICellPainter buildPainter(IDataSchema<D> dataSchema, IColumn<D> column, ILayerCell cell) {
    // BOOLEAN columns get the tri-state checkbox; every other type gets the text painter chosen by
    // getTextPainter.
    ICellPainter painter = column.getType() == EValueType.BOOLEAN ? checkboxPainter : getTextPainter();
    ILabelProvider labelProvider = dataSchema.getLabelProvider(column);
    Object cellValue = dataSchema.getDataProvider(column).getCellData(rowObject);

    // Mutates the shared marker painter, so the marker shown is the one for the cell built last.
    markerPainter.setMarker(labelProvider.getMarker(cellValue));

    IImageProvider imageProvider = dataSchema.getImageProvider(column);
    // With an image provider, the cell always gets a left image slot; a null image is replaced by
    // the blank container to keep the slot.
    if (imageProvider != null) {
      Image image = imageProvider.getImage(rowObject, cellValue);
      if(image == null) {
        image = stateContainer;
      }
      painter = new CellPainterDecorator(painter, CellEdgeEnum.LEFT, new ImagePainter(image, false));
    }

    ICellStateProvider stateProvider = dataSchema.getStateProvider(column);
    // State overlays are built only for providers of custom states; other providers only affect
    // getTextPainterWidth.
    if (stateProvider != null && stateProvider.providesCustomStates()) {
      List<ICellState> cellStates = stateProvider.getCellStates(rowObject, cellValue);
      if (!cellStates.isEmpty()) {
        // Equal state lists are equal keys, so identical state combinations share one
        // composed image.
        if (!stateImagePainters.containsKey(cellStates)) {
          Image image = StyleUtil.createStateContainer();

          // Each slot of the overlay array is one corner of the base image, filled in order for
          // the first non-null states.
          ImageDescriptor[] decorators = new ImageDescriptor[4]; // at most 4 state icons
          int currentX = 0;
          int offsetY = 0;
          int decoratorCount = 0;
          // Only the first four list entries are looked at; null entries are skipped but still
          // count toward those four.
          for (ICellState state : cellStates.subList(0, Math.min(decorators.length, cellStates.size()))) {

            if(state == null) {
              continue;
            }

            final Image stateImage = state.getImage();
            // A state without an image leaves its corner empty but still takes a slot.
            decorators[decoratorCount++] = (stateImage != null) ? ImageDescriptor.createFromImage(stateImage) : null;
            currentX = (currentX + STATE_ICON_SIZE) % STATE_CONTAINER_SIZE;
            offsetY = currentX == 0 ? offsetY + STATE_ICON_SIZE : offsetY;
          }

          DecorationOverlayIcon decorator = new DecorationOverlayIcon(image, decorators);

          // The key is a copy, so later changes to the provider's list cannot alter the cached
          // key; the image is composed once per distinct combination.
          stateImagePainters.put(new ArrayList<ICellState>(cellStates), new ImagePainter(decorator.createImage(), false));
        }

        // Lookup uses the original list, which finds the copy because lists compare by their
        // elements.
        painter = new CellPainterDecorator(painter, CellEdgeEnum.RIGHT, stateImagePainters.get(cellStates));
      }

    }


    return painter;
  }

  ICellPainter getTextPainter() {
    return context.getMatcherEditor() == null ? textPainter : highlightingTextPainter;
  }
}
