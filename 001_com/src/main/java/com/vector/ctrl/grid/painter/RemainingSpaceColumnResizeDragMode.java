package com.vector.ctrl.grid.painter;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.painter.IOverlayPainter;
import org.eclipse.nebula.widgets.nattable.resize.mode.ColumnResizeDragMode;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * Resizes a column by dragging its header border. RemainingSpaceLayerPainter continues the
 * column lines below the last row, so the resize indicator continues there as well: NatTable's
 * indicator ends at the last row, and this mode draws the rest of it down to the bottom of the
 * client area.
 */
public class RemainingSpaceColumnResizeDragMode extends ColumnResizeDragMode {
  /**
   * Same width and colour as NatTable's indicator, so both parts form one line.
   */
  private static final int INDICATOR_WIDTH = 2;

  private final IOverlayPainter remainingSpaceOverlayPainter = new IOverlayPainter() {
    @Override
    public void paintOverlay(GC gc, ILayer layer) {
      int top = layer.getHeight();
      int bottom = layer.getClientAreaProvider().getClientArea().height;
      if (bottom > top) {
        Color originalBackground = gc.getBackground();
        gc.setBackground(GUIHelper.COLOR_DARK_GRAY);
        gc.fillRectangle(currentX - (INDICATOR_WIDTH / 2), top, INDICATOR_WIDTH, bottom - top);
        gc.setBackground(originalBackground);
      }
    }
  };

  @Override
  public void mouseDown(NatTable natTable, MouseEvent event) {
    super.mouseDown(natTable, event);
    // Only a border that belongs to a column starts the drag, as in the base class.
    if (columnPositionToResize >= 0) {
      natTable.addOverlayPainter(remainingSpaceOverlayPainter);
    }
  }

  @Override
  public void mouseMove(NatTable natTable, MouseEvent event) {
    super.mouseMove(natTable, event);
    // The base class repaints only down to the last row, so the part of the indicator below it
    // would stay at every former position.
    natTable.repaintVerticalLeftOver();
  }

  @Override
  public void mouseUp(NatTable natTable, MouseEvent event) {
    natTable.removeOverlayPainter(remainingSpaceOverlayPainter);
    super.mouseUp(natTable, event);
    natTable.repaintVerticalLeftOver();
  }
}
