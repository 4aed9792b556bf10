/*
 * Hit-tests mouse positions against two areas of a grid cell: a 16×16 state area at the right
 * edge, split into four 8×8 slots, and a 16×16 icon at the top left corner. The state area comes
 * from the painter-adjusted bounds in getCellStateArea, shared by getHitStateCellIndex and
 * isCellStateHit, while getCellStateRectangle and the icon methods work on raw layer bounds. All
 * members are static and keep no state.
 */
package com.vector.ctrl.grid;

import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

final class GridTooltipHelper<D> {

    private GridTooltipHelper() {
    }

    /**
     * Half of ICON_SIZE, so the state area holds two slots per row and two per column.
     */
    private static final int CELL_STATE_SIZE = 8;
    private static final int ICON_SIZE = 16;

    private static final Rectangle CELL_STATE_BOUNDS = new Rectangle(0, 0, ICON_SIZE, ICON_SIZE);

    /**
     * Returns the state icon slot under the mouse, in the order PolymorphicBodyCellPainter fills
     * the state area: 0 for top left, 1 for top right, 2 for bottom left, 3 for bottom right, and
     * -1 outside.
     */
    public static int getHitStateCellIndex(Point mouseCoordinates, ILayerCell cell) {
        // Example: adjusted bounds x=100, y=20, width 80, height 30 give a state area at (164, 27)
        // of 16×16; the mouse at (175, 40) misses the first three quadrants and falls in the
        // fourth, starting at (172, 35), so the result is 3.
        org.eclipse.swt.graphics.Rectangle cellBounds = getCellStateArea(cell);
        org.eclipse.swt.graphics.Rectangle first = new org.eclipse.swt.graphics.Rectangle(cellBounds.x, cellBounds.y,
                cellBounds.width / 2, cellBounds.height / 2);
        org.eclipse.swt.graphics.Rectangle second = new org.eclipse.swt.graphics.Rectangle(
                cellBounds.x + cellBounds.width / 2, cellBounds.y, cellBounds.width / 2, cellBounds.height / 2);
        org.eclipse.swt.graphics.Rectangle third = new org.eclipse.swt.graphics.Rectangle(cellBounds.x,
                cellBounds.y + cellBounds.height / 2, cellBounds.width / 2, cellBounds.height / 2);
        org.eclipse.swt.graphics.Rectangle fourth = new org.eclipse.swt.graphics.Rectangle(
                cellBounds.x + cellBounds.width / 2, cellBounds.y + cellBounds.height / 2, cellBounds.width / 2,
                cellBounds.height / 2);

        if (first.contains(mouseCoordinates.x, mouseCoordinates.y)) {
            return 0;
        } else if (second.contains(mouseCoordinates.x, mouseCoordinates.y)) {
            return 1;
        } else if (third.contains(mouseCoordinates.x, mouseCoordinates.y)) {
            return 2;
        } else if (fourth.contains(mouseCoordinates.x, mouseCoordinates.y)) {
            return 3;
        }
        return -1;
    }

    public static org.eclipse.swt.graphics.Rectangle getCellStateRectangle(Point mouseCoordinates, ILayerCell cell) {
        org.eclipse.swt.graphics.Rectangle rectangle = cell.getLayer().getBoundsByPosition(cell.getColumnPosition(),
                cell.getRowPosition());
        // Picks the 8×8 slot from the distance to the right edge of the unadjusted bounds, with
        // rows counted from the cell top. Example: x=100, width 80 gives rightMostX 180; mouse
        // x=175 gives distance 5, (16-5)/8=1, flipped to 1, so x=172; mouse x=170 gives 0, flipped
        // to 2, so x=164. Mouse y=40 in a cell at y=20 gives row 2 and y=36.
        int rightMostX = rectangle.x + rectangle.width;
        int mouseDist = rightMostX - mouseCoordinates.x;

        int xSelect = (GridTooltipHelper.CELL_STATE_BOUNDS.width - mouseDist) / GridTooltipHelper.CELL_STATE_SIZE;
        int ySelect = (mouseCoordinates.y - rectangle.y) / GridTooltipHelper.CELL_STATE_SIZE;

        xSelect = 2 - xSelect;

        int x = rightMostX - GridTooltipHelper.CELL_STATE_SIZE * xSelect;
        int y = rectangle.y + GridTooltipHelper.CELL_STATE_SIZE * ySelect;

        return new org.eclipse.swt.graphics.Rectangle(x, y, GridTooltipHelper.CELL_STATE_SIZE,
                GridTooltipHelper.CELL_STATE_SIZE);
    }

    /**
     * The 16×16 state area where PolymorphicBodyCellPainter paints it: at the right edge of the
     * painted cell bounds, centred vertically.
     */
    public static boolean isCellStateHit(Point mouseCoordinates, ILayerCell cell) {
        return getCellStateArea(cell).contains(mouseCoordinates.x, mouseCoordinates.y);
    }

    private static Rectangle getCellStateArea(ILayerCell cell) {
        // The painter may shrink the cell bounds, so the area sits inside what is actually
        // painted, flush right and centred by integer division.
        Rectangle rectangle = cell.getLayer().getLayerPainter().adjustCellBounds(cell.getColumnPosition(),
                cell.getRowPosition(), cell.getLayer().getBoundsByPosition(cell.getColumnPosition(), cell.getRowPosition()));
        return new Rectangle(rectangle.x + rectangle.width - CELL_STATE_BOUNDS.width,
                rectangle.y + (rectangle.height - CELL_STATE_BOUNDS.height) / 2, CELL_STATE_BOUNDS.width,
                CELL_STATE_BOUNDS.height);
    }

    public static boolean isIconHit(Point mouseCoordinates, ILayerCell cell) {
        int columnPosition = cell.getColumnPosition();
        int rowPos = cell.getRowPosition();
        int startX = cell.getLayer().getStartXOfColumnPosition(columnPosition);
        int startY = cell.getLayer().getStartYOfRowPosition(rowPos);

        // Built from the layer's start coordinates of the column and row, so the hit box is the
        // cell's top-left 16×16 corner.
        Rectangle bounds = new Rectangle(startX, startY, CELL_STATE_BOUNDS.width,
                CELL_STATE_BOUNDS.height);
        return bounds.contains(mouseCoordinates.x, mouseCoordinates.y);
    }

    public static org.eclipse.swt.graphics.Rectangle getIconRectangle(Point mouseCoordinates, ILayerCell cell) {
        // Taken from the cell's own bounds, so the result depends only on the cell.
        Rectangle bounds = cell.getBounds();
        return new Rectangle(bounds.x, bounds.y, ICON_SIZE, ICON_SIZE);
    }

}
