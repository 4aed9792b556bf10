/*
 * Static geometry for tooltip hit tests on a NatTable cell. It treats a 16x16 icon area at the top
 * left and a 16x16 state area at the top right, the state area split into a 2x2 grid of 8-pixel
 * state cells. The methods test whether a point hits either area, number the hit state cell row by
 * row with two cells per row, and return the rectangle of the hit cell or icon.
 */
package com.vector.ctrl.grid.tooltip;

import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public final class GridTooltipHelper<D> {
	private GridTooltipHelper() {

	}

	// with the fixed size this will suffice
	private static final int STATE_WIDTH = 8;

	/**
	 * The state area is two state cells wide, measured leftwards from the cell's right edge.
	 */
	private static final int STATE_AREA_WIDTH = 16;

	private static final Rectangle ICON_AREA = new Rectangle(0, 0, 16, 16);

	/**
	 * Meaningful only for points inside the state area checked by isCellStateHit. Example: cell
	 * x=100, width=50, y=20 and point (140,30) give right edge 150, distance 10, xInStateCell 6,
	 * column 0, neutralY 10, row 1, so index 0+1*2=2.
	 */
	public static int getHitStateCellIndex(Point event, ILayerCell cell) {
		Rectangle bounds = cell.getLayer().getBoundsByPosition(cell.getColumnPosition(), cell.getRowPosition());
		int rightEdge = bounds.x + bounds.width;
		int dist2RightEdge = rightEdge - event.x;
		int xInStateCell = STATE_AREA_WIDTH - dist2RightEdge;
		int cellXIndex = xInStateCell / STATE_WIDTH;

		int neutralY = event.y - bounds.y;
		int cellYIndex = neutralY / STATE_WIDTH;

		return cellXIndex + cellYIndex * 2;
	}

	public static Rectangle getCellStateRectangle(Point event, ILayerCell cell) {
		Rectangle bounds = cell.getLayer().getBoundsByPosition(cell.getColumnPosition(), cell.getRowPosition());
		int rightEdge = bounds.x + bounds.width;
		int dist2RightEdge = rightEdge - event.x;
		int xInStateCell = STATE_AREA_WIDTH - dist2RightEdge;
		int cellXIndex = xInStateCell / STATE_WIDTH;

		int neutralY = event.y - bounds.y;
		int cellYIndex = neutralY / STATE_WIDTH;

		// (2 - cellXIndex) picks the column: column 0 starts 16 px left of the right edge, column
		// 1 starts 8 px left. With the example above, the rectangle is x=134, y=28, 8x8.
		int x = rightEdge - (2 - cellXIndex) * STATE_WIDTH;
		int y = bounds.y + cellYIndex * STATE_WIDTH;
		return new Rectangle(x, y, STATE_WIDTH, STATE_WIDTH);
	}

	public static boolean isCellStateHit(Point event, ILayerCell cell) {
		int x = cell.getLayer().getStartXOfColumnPosition(cell.getColumnPosition());
		int y = cell.getLayer().getStartYOfRowPosition(cell.getRowPosition());
		Rectangle boundsByPosition = cell.getLayer().getBoundsByPosition(cell.getColumnPosition(), cell.getRowPosition());
		// The start coordinates come from the layer's column and row start methods and the width
		// from the cell bounds, so the target is the rightmost 16x16 square at the top of the
		// cell.
		Rectangle target = new Rectangle(x + boundsByPosition.width - ICON_AREA.width, y, ICON_AREA.width,
				ICON_AREA.height);
		return target.contains(event.x, event.y);
	}

	public static boolean isIconHit(Point event, ILayerCell cell) {
		int x = cell.getLayer().getStartXOfColumnPosition(cell.getColumnPosition());
		int y = cell.getLayer().getStartYOfRowPosition(cell.getRowPosition());
		// The icon area is the top-left 16x16 square of the cell.
		Rectangle target = new Rectangle(x, y, ICON_AREA.width, ICON_AREA.height);
		return target.contains(event.x, event.y);
	}

	public static Rectangle getIconRectangle(Point event, ILayerCell cell) {
		// Built from the cell's bounds as a 16x16 square at its top-left corner.
		Rectangle r = cell.getBounds();
		return new Rectangle(r.x, r.y, 16, 16);
	}

}
