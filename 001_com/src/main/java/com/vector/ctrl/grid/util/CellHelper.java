package com.vector.ctrl.grid.util;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

/** Helper for table cells */
public final class CellHelper {

  /** disabled constructor for util classes */
  private CellHelper() {
    super();
  }

  /**  Pattern for Boolean. */
  private static final Pattern BOOLEAN_PATTERN = Pattern.compile("true|false", Pattern.CASE_INSENSITIVE);

  /**
   * Test if a value can be interpreted as a Boolean.
   * @param value a string to test
   * @return true if value is boolean
   */
  public static boolean isBoolean(final String value) {
    // Only the whole string counts, in any case: "TRUE" and "False" match, while " true" and "yes"
    // do not. A null value throws.
    return BOOLEAN_PATTERN.matcher(value).matches();
  }

  /**  Returns the clicked cell. */
  public static ILayerCell getCellFromEvent(Event event) {
    // The cast assumes the event came from a NatTable; any other widget throws ClassCastException.
    NatTable widget = (NatTable) event.widget;
    return getCellByLocation(event.x, event.y, widget);
  }
  
  /** Returns the cell at the given location. */
  public static ILayerCell getCellByLocation(int x, int y, NatTable widget) {
    // The coordinates are relative to the NatTable widget.
    int col = widget.getColumnPositionByX(x);
    int row = widget.getRowPositionByY(y);
    return widget.getCellByPosition(col, row);
  }

  /**
   * Gets the dataschema-id of the given row.
   *
   * @param cell
   *            a cell
   * @return the id
   */
  public static String getDataSchemaIdLabel(ILayerCell cell) {
    // Returns null when the cell has no labels.
    List<String> labels = cell.getConfigLabels().getLabels();
    if (labels.isEmpty()) {
      return null;
    }
    Iterator<String> labelIterator = labels.iterator();
    String label = labelIterator.next();
    // A leading "HOVER" label is skipped if another label follows; if it is the only label,
    // "HOVER" is returned.
    if (label.equals("HOVER") && labelIterator.hasNext()) {
      label = labelIterator.next();
    }
    return label;
  }

  /**
   * Hits a cell a column filter icon?
   *
   * @param cell
   *            a cell
   * @param event
   *            event
   * @return true if the event location is inside the filter icon area
   */
  public static boolean isFilterIconHit(final ILayerCell cell, final MouseEvent event) {
    Rectangle bounds = cell.getBounds();
    // An 11x11 box in the cell's bottom-right corner, with its bottom edge 2 pixels above the
    // cell's bottom. For example, a cell at (100,20) of size 80x25 gives the box (169,32,11,11).
    Rectangle iconBounds =
        new Rectangle(bounds.x + bounds.width - 11, bounds.y + bounds.height - 12 - 1, 11, 11);
    return (iconBounds.contains(new Point(event.x, event.y)));
  }

  /**
   * Gets the clicked cell.
   *
   * @param evt
   *            a mouse event
   * @return the cell
   */
  public static ILayerCell getCellFromEvent(MouseEvent evt) {
    // The cast assumes the event came from a NatTable.
    NatTable natTable = (NatTable) evt.widget;
    return getCellByLocation(evt.x, evt.y, natTable);
  }
}
