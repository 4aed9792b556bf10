package com.vector.ctrl.grid.tooltip;

import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * This class provides convenience methods to calculate positions and areas,
 * which can be clicked on a grid cell for some advanced element.
 */
public final class TooltipHelper<D> {

	/**
	 * Private constructor to prevent instantiating this helper class.
	 */
	private TooltipHelper() {
	}

	/**
	 * The state area is the 16x16 top-right corner of a cell, split into a 2x2 grid of 8-pixel
	 * squares.
	 */
	private static final int STATE_WIDTH = 8;

	private static final int STATE_AREA_WIDTH = 16;

	private static final Rectangle ICON_AREA = new Rectangle(0, 0,
			STATE_AREA_WIDTH, STATE_AREA_WIDTH);

	/**
	 * Determines the index of the small state cell at the position of the
	 * given event.
	 *
	 * <pre>
	 * +----------+----------+
	 * | index: 0 | index: 1 |
	 * +----------+----------+
	 * | index: 2 | index: 3 |
	 * +----------+----------+
	 * </pre>
	 *
	 * @param event
	 *            The event thrown, which could contain a hit.
	 * @param cell
	 *            The cell, which was hit by this event.
	 * @return the index of the state cell at the event's position.
	 */
	public static int getHitStateCellIndex(Point event, ILayerCell cell) {
		Rectangle bounds = cell.getLayer().getBoundsByPosition(
				cell.getColumnPosition(), cell.getRowPosition());
		int rightEdge = bounds.x + bounds.width;
		int dist2RightEdge = rightEdge - event.x;
		// Example: cell x=100 width 50 gives rightEdge 150. event.x=140 gives 16-10=6, so column
		// 0; event.x=146 gives 16-4=12, so column 1.
		int xInStateCell = ICON_AREA.width - dist2RightEdge;
		int cellXIndex = xInStateCell / STATE_WIDTH;

		int neutralY = event.y - bounds.y;
		// The result is only within 0..3 for points inside the area isCellStateHit tests.
		// Elsewhere the divisions give indexes outside that range.
		int cellYIndex = neutralY / STATE_WIDTH;

		return cellXIndex + cellYIndex * 2;
	}
	
	public static Rectangle getCellStateRectangle(Point event, ILayerCell cell) {
		Rectangle bounds = cell.getLayer().getBoundsByPosition(cell.getColumnPosition(), cell.getRowPosition());
		int rightEdge = bounds.x + bounds.width;
		int dist2RightEdge = rightEdge - event.x;
		int xInStateCell = ICON_AREA.width - dist2RightEdge;
		int cellXIndex = xInStateCell / STATE_WIDTH;

		int neutralY = event.y - bounds.y;
		int cellYIndex = neutralY / STATE_WIDTH;
		
		// Example: column index 1 puts x at rightEdge-8, and column index 0 puts it at
		// rightEdge-16.
		int x = rightEdge - (2 - cellXIndex) * STATE_WIDTH;
		int y = bounds.y + cellYIndex * STATE_WIDTH;

		// The width and height of 8 match STATE_WIDTH.
		return new Rectangle(x, y, 8, 8);
	}

	/**
	 * Returns whether a state symbol has been clicked at the given position on
	 * the canvas in the given column.
	 *
	 * @param mouseLocation
	 *            The mouse location, where the user clicked.
	 * @param cell
	 *            The cell to be examined.
	 * @return Whether this cell's symbol has been clicked.
	 */
	public static boolean isCellStateHit(Point mouseLocation, ILayerCell cell) {
		int x = cell.getLayer().getStartXOfColumnPosition(
				cell.getColumnPosition());
		int y = cell.getLayer()
				.getStartYOfRowPosition(cell.getRowPosition());

		Rectangle boundsByPosition = cell.getLayer().getBoundsByPosition(
				cell.getColumnPosition(), cell.getRowPosition());
		// The target is the 16x16 square in the top-right corner of the cell: the column's start x
		// plus the cell width, minus 16.
		Rectangle target = new Rectangle(x + boundsByPosition.width
				- ICON_AREA.width, y, ICON_AREA.width, ICON_AREA.height);

		return target.contains(mouseLocation.x, mouseLocation.y);
	}

	/**
	 * Returns whether an icon has been clicked at the given position on the
	 * canvas in the given column.
	 *
	 * @param mouseLocation
	 *            The mouse location, where the user clicked.
	 * @param cell
	 *            The cell to be examined.
	 * @return Whether this cell's icon has been clicked.
	 */
	public static boolean isIconHit(Point mouseLocation, ILayerCell cell) {
		int x = cell.getLayer().getStartXOfColumnPosition(
				cell.getColumnPosition());
		int y = cell.getLayer()
				.getStartYOfRowPosition(cell.getRowPosition());

		// The icon area is the 16x16 square in the top-left corner of the cell.
		Rectangle target = new Rectangle(x, y, ICON_AREA.width,
				ICON_AREA.height);

		return target.contains(mouseLocation.x, mouseLocation.y);
	}

	/**
	 * Creates a rectangle for the icon in this cell.
	 *
	 * @param event
	 *            The original event (containing the position of the mouse).
	 * @param cell
	 *            The cell the icon is to be put in.
	 * @return The rectangle for the icon to be drawn.
	 */
	public static Rectangle getIconRectangle(Point event, ILayerCell cell) {
		// Positioned from the cell's own bounds, unlike the hit tests, which read bounds through
		// the layer.
		Rectangle r = cell.getBounds();
		return new Rectangle(r.x, r.y, STATE_AREA_WIDTH, STATE_AREA_WIDTH);
	}
}
