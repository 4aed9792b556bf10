/*
 * Paints a grid's background so the area beyond its rows and columns still looks like a grid.
 * paintBackground fills the area with a shared background colour. It then paints a header strip
 * across the full width and draws row lines, carrying them on below the last row with the last
 * row's height. Last, it draws column lines, drawing the edge of the frozen columns in the freeze
 * colour. Constructors default to no frozen columns and the border colour.
 */
package com.vector.ctrl.grid.painter;

import com.vector.ctrl.grid.GridColors;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.cell.LayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.layer.NatLayerPainter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class RemainingSpaceLayerPainter extends NatLayerPainter {
  private final static int ROW_HEIGHT_FALLBACK = 20;
  private final Color separatorColor;
  /**
   * Static and set on first fill, so every instance shares one background colour.
   */
  private static Color background ;
  /**
   * A cell at position -1,-1 passed to the header painter, which only needs labels and bounds, not
   * a real grid position.
   */
  private ILayerCell dummyCell = null;
  private ICellPainter headerPainter = null;
  private final int frozenCount;

  public RemainingSpaceLayerPainter(NatTable gridTable) {
    this(gridTable, 0, GridColors.COLOR_BORDER);
  }

  public RemainingSpaceLayerPainter(NatTable gridTable, int frozenCount, Color separatorColor) {
    super(gridTable);
    this.separatorColor = separatorColor;
    this.frozenCount = frozenCount;
    // The dummy cell belongs to the table's top layer.
    dummyCell = new LayerCell(gridTable.getLayer(), -1, -1);
  }

  public RemainingSpaceLayerPainter(NatTable gridTable, int frozenCount) {
    this(gridTable, frozenCount, GridColors.COLOR_BORDER);
  }

  private void fillBackground(ILayer natLayer, GC gc, int startX, int startY, Rectangle rectangle, IConfigRegistry configRegistry) {
    if (background == null) {
      background = GridColors.COLOR_BACKGROUND;
    }

    gc.setBackground(background);
    gc.fillRectangle(rectangle);
  }

  @Override
  protected void paintBackground(ILayer natLayer, GC gc, int startX, int startY, Rectangle rectangle, IConfigRegistry configRegistry) {
    fillBackground(natLayer, gc, startX, startY, rectangle, configRegistry);
    gc.setForeground(separatorColor);
    drawRowLines(natLayer, gc, rectangle, configRegistry);
    drawColumnLines(natLayer, gc, rectangle);
  }

  /**
   * Paints the header background over the whole width of the table and
   * draws row lines below the header and into the remaining space.
   */
  private void drawRowLines(ILayer natLayer, GC gc, Rectangle rectangle, IConfigRegistry configRegistry) {
    int width = rectangle.x + rectangle.width;
    int lastYPosition = rectangle.y + rectangle.height;
    // A non-positive result falls back to the row count, so rows are walked to the end of the
    // layer.
    int endRow = natLayer.getRowPositionByY(lastYPosition);
    endRow = endRow > 0 ? Math.min(natLayer.getRowCount(), endRow) : natLayer.getRowCount();

    int rowHeight = 0;
    int currentYPosition = 0;
    int rowSpan = 1;

    int startRow = natLayer.getRowPositionByY(rectangle.y);
    for (int row = startRow; row < endRow; row++) {
      rowHeight = natLayer.getRowHeightByPosition(row);
      // Y of the row's last pixel line, where its separator is drawn.
      currentYPosition = natLayer.getStartYOfRowPosition(row) + rowHeight - 1;

      // The header painter is created the first time row 0 is painted and then reused.
      if (0 == row && null == headerPainter) {
        headerPainter = Win7PainterDecorator.decorateColHeaderPainter(new RemainingColumnHeaderPainter());
      }

      // The header strip is painted only when row 0 falls within the rows walked; otherwise
      // rowSpan stays 1.
      if (0 == row) {
        //Check for grouped headers
        for (int col = 0; col < natLayer.getColumnCount(); ++col) {
          // The tallest row span in row 0 sets the header height; with a 20 px row and grouped
          // headers spanning 2 rows the strip is 40 px tall.
          rowSpan = Math.max(rowSpan, natLayer.getCellByPosition(col, row).getRowSpan());
        }
        // width - rectangle.x equals rectangle.width, clamped at zero; one extra pixel covers the
        // right edge.
        int panesWidth = Math.max(0, width - rectangle.x);
        headerPainter.paintCell(dummyCell, gc, new Rectangle(rectangle.x, 0, panesWidth + 1, rowHeight * rowSpan), configRegistry);

      } else if (row >= rowSpan) {
        //Paint only the rows below the header
        gc.drawLine(rectangle.x, currentYPosition, width, currentYPosition);
      }
    }

    //If only the header row exists, use a fallback row height
    if (natLayer.getRowCount() == 1) {
      // With only the header row, 20 px spacing is used for the lines drawn below it.
      rowHeight = ROW_HEIGHT_FALLBACK;
    }
    // If no row was walked and more than one row exists, rowHeight is 0 and nothing more is drawn;
    // this also stops the loop below from running forever.
    if (rowHeight <= 0) {
      return;
    }

    //Paint all remaining rows of rectangle
    for (int row = currentYPosition + rowHeight; row < lastYPosition; row += rowHeight) {
      gc.drawLine(rectangle.x, row, width, row);
    }
  }

  /**
   * Draw column line between columns for the whole height of the table
   */
  private void drawColumnLines(ILayer natLayer, GC gc, Rectangle rectangle) {
    int lastYPosition = rectangle.y + rectangle.height;
    int endCol = 0;

    // As with rows, a non-positive position falls back to the column count.
    endCol = natLayer.getColumnPositionByX(rectangle.x + rectangle.width);
    endCol = endCol > 0 ? Math.min(natLayer.getColumnCount(), endCol) : natLayer.getColumnCount();

    int startCol = natLayer.getColumnPositionByX(rectangle.x);
    for (int col = startCol; col < endCol; col++) {
      // X of the column's last pixel line, its right edge.
      int currentXPosition = natLayer.getStartXOfColumnPosition(col) + natLayer.getColumnWidthByPosition(col) - 1;

      // With frozenCount 2 the right edge of column 1 marks the end of the frozen columns.
      boolean isFrozenEdge = (frozenCount > 0 && col == frozenCount - 1);
      if (isFrozenEdge) {
        gc.setForeground(GridColors.COLOR_FREEZE_SEPARATOR);
      }
      gc.drawLine(currentXPosition, rectangle.y, currentXPosition, lastYPosition);
      if (isFrozenEdge) {
        // Restores the separator colour so later columns are drawn in the normal colour.
        gc.setForeground(separatorColor);
      }
    }
  }
}
