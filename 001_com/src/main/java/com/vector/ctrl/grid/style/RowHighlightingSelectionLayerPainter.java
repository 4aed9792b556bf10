/*
 * Draws selection outlines on top of a grid that is painted with grid lines. paintLayer first lets
 * the superclass paint every visible cell; while it does, paintCell records each cell under every
 * column/row position it spans. paintLayer then walks that map column by column to draw horizontal
 * edges, and row by row to draw vertical edges, wherever the display mode switches into or out of
 * SELECT. Rows carrying a selected-cell label also get solid outline edges. The map and start
 * fields are rebuilt on each paintLayer call, so paintCell depends on being reached through
 * super.paintLayer.
 */
package com.vector.ctrl.grid.style;

import com.vector.ctrl.grid.GridColors;
import com.vector.ctrl.grid.painter.PaintConfig;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.layer.GridLineCellLayerPainter;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class RowHighlightingSelectionLayerPainter extends GridLineCellLayerPainter {

	private int startColumn;
	private int startRow;
	private Map<Point, ILayerCell> cellsByPosition;

	public RowHighlightingSelectionLayerPainter() {
		super(GridColors.COLOR_BORDER);
	}

	@Override
	public void paintLayer(ILayer natLayer, GC gc, int xOffset, int yOffset, Rectangle rectangle, IConfigRegistry configRegistry) {
		Rectangle clipRec = getPositionRectangleFromPixelRectangle(natLayer, rectangle);
		boolean natHasFocus = natLayer instanceof NatTable && ((NatTable) natLayer).isFocusControl();
		startColumn = clipRec.x;
		startRow = clipRec.y;

		// The map must be fresh before super.paintLayer, because paintCell fills it during that
		// call and the edge passes below read only what this pass painted.
		cellsByPosition = new HashMap<>();
		super.paintLayer(natLayer, gc, xOffset, yOffset, rectangle, configRegistry);

		PaintConfig paintConfig = new PaintConfig(gc);
		// With focus the SELECT boundaries are dotted in the selection color; without focus they
		// are solid in the no-focus color.
		if (natHasFocus) {
			gc.setLineStyle(SWT.LINE_DOT);
			gc.setLineWidth(1);
			gc.setForeground(selectionColor());
		} else {
			gc.setLineStyle(SWT.LINE_SOLID);
			gc.setLineWidth(1);

			gc.setForeground(GridColors.COLOR_BACKGROUND_SELECTION_NO_FOCUS);
		}
		// skipLine is true while the walk is inside a run of SELECT cells; a mismatch with the
		// current cell's mode marks a boundary and flips it.
		boolean skipLine = false;
		for (int x = startColumn; x < startColumn + clipRec.width; x++) {

			ILayerCell upperCell = null;
			ILayerCell lowerCell = null;

			// In the last visible column, the edges of selected rows are stretched to the table's
			// client width (see computeLineEnd).
			boolean lastColumn = x == (startColumn + clipRec.width) - 1;

			for (int y = startRow; y < startRow + clipRec.height; y++) {
				lowerCell = cellsByPosition.get(new Point(x, y));

				if (hasSelectedCellLabel(lowerCell)) {
					drawSelectedCellEdges(gc, xOffset, yOffset, lowerCell, lastColumn, natLayer, rectangle, natHasFocus);
				}

				// Example: in a column of rows 0–4 where rows 1–2 are SELECT, at y=1 the flag
				// flips to true and the top of row 1 is drawn. At y=3 it flips back and the top of
				// row 3, which is the bottom of row 2, is drawn. Null cells leave the flag as it
				// is.
				if (lowerCell != null && skipLine != isSelectDisplayMode(lowerCell)) {
					skipLine = !skipLine;

					Rectangle cellBounds = lowerCell.getBounds();
					int x1 = xOffset + cellBounds.x - 1;
					int x2 = xOffset + cellBounds.x + cellBounds.width - 1;

					int y1 = yOffset + cellBounds.y - 1;
					// When the cells above and below have different widths because of spans, the
					// line is clipped to their horizontal overlap so it marks only the shared
					// border.
					if (upperCell != null) {
						Rectangle upperCellBounds = upperCell.getBounds();
						x1 = Math.max(x1, xOffset + upperCellBounds.x - 1);
						x2 = Math.min(x2, xOffset + upperCellBounds.x + upperCellBounds.width - 1);
					}

					gc.drawLine(x1, y1, x2, y1);
				}
				upperCell = lowerCell;
			}
			// A SELECT run still open at the last visible row gets its bottom edge drawn here.
			if (skipLine && lowerCell != null) {
				Rectangle cellBounds = lowerCell.getBounds();
				gc.drawLine(xOffset + cellBounds.x - 1, yOffset + cellBounds.y + cellBounds.height - 1, xOffset + cellBounds.x + cellBounds.width - 1, yOffset + cellBounds.y
					+ cellBounds.height - 1);
			}
			// Reset so the next column, and later the row pass, starts outside any run.
			skipLine = false;
		}

		for (int y = startRow; y < startRow + clipRec.height; y++) {

			ILayerCell previousCell = null;
			ILayerCell currentCell = null;

			for (int x = startColumn; x < startColumn + clipRec.width; x++) {
				currentCell = cellsByPosition.get(new Point(x, y));
				// Same toggling as the column pass, but across a row: the vertical line goes on
				// the left of each boundary cell, clipped to its vertical overlap with the
				// previous cell.
				if (currentCell != null && skipLine != isSelectDisplayMode(currentCell)) {
					skipLine = !skipLine;

					Rectangle cellBounds = currentCell.getBounds();
					int x1 = xOffset + cellBounds.x - 1;
					int y1 = yOffset + cellBounds.y - 1;
					int y2 = yOffset + cellBounds.y + cellBounds.height - 1;

					if (previousCell != null) {
						Rectangle previousCellBounds = previousCell.getBounds();
						y1 = Math.max(y1, yOffset + previousCellBounds.y - 1);
						y2 = Math.min(y2, yOffset + previousCellBounds.y + previousCellBounds.height - 1);
					}
					gc.drawLine(x1, y1, x1, y2);
				}
				previousCell = currentCell;
			}
			// A run that reaches the last visible column is closed with that cell's right edge.
			if (skipLine && currentCell != null) {
				Rectangle cellBounds = currentCell.getBounds();
				gc.drawLine(xOffset + cellBounds.x + cellBounds.width - 1, yOffset + cellBounds.y - 1, xOffset + cellBounds.x + cellBounds.width - 1,
					yOffset + cellBounds.y + cellBounds.height - 1);
			}

			// If the last visible cell of the row has a selected-cell label, it gets a solid right
			// edge in the outline color. The PaintConfig taken before the color change is applied
			// again afterwards.
			if (hasSelectedCellLabel(currentCell)) {
				Rectangle cellBounds = currentCell.getBounds();
				PaintConfig paintConfigRow = createPaintConfig(gc);
				gc.setLineStyle(SWT.LINE_SOLID);
				gc.setForeground(outlineColor(natHasFocus));
				gc.drawLine(xOffset + cellBounds.x + cellBounds.width - 1, yOffset + cellBounds.y - 1, xOffset + cellBounds.x + cellBounds.width - 1, yOffset + cellBounds.y + cellBounds.height - 1);
				paintConfigRow.apply(gc);
			}
			skipLine = false;
		}
		paintConfig.apply(gc);
	}

	/**
	 * Draws the top and bottom edges of a cell whose row carries a selected-cell label, solid and
	 * in the outline color. The top line sits one pixel above the cell and the bottom one a full
	 * cell height lower.
	 */
	private void drawSelectedCellEdges(GC gc, int xOffset, int yOffset, ILayerCell currentCell, boolean lastColumn, ILayer natLayer, Rectangle rectangle, boolean natHasFocus) {
		PaintConfig paintConfig = createPaintConfig(gc);
		gc.setLineStyle(SWT.LINE_SOLID);

		gc.setForeground(outlineColor(natHasFocus));

		int x = currentCell.getBounds().x;
		int y = currentCell.getBounds().y + yOffset - 1;
		int endPosition = computeLineEnd(xOffset, currentCell, x, lastColumn, natLayer, rectangle);

		gc.drawLine(x + xOffset, y, endPosition, y);
		gc.drawLine(x + xOffset, y + currentCell.getBounds().height, endPosition, y + currentCell.getBounds().height);

		paintConfig.apply(gc);
	}

	private Color outlineColor(boolean natHasFocus) {
		return natHasFocus ? GridColors.COLOR_HIGHLIGHT_OUTLINE : GridColors.COLOR_BACKGROUND_SELECTION_NO_FOCUS;
	}

	/**
	 * For the last visible column the end is the NatTable's client-area width, so the row outline
	 * reaches the right edge of the control. Otherwise the end is the cell's right edge in painted
	 * coordinates.
	 */
	private int computeLineEnd(int xOffset, ILayerCell currentCell, int x, boolean lastColumn, ILayer natLayer, Rectangle rectangle) {
		int endPosition;
		if (lastColumn) {
			endPosition = ((NatTable) natLayer).getClientArea().width;
		} else {
			endPosition = x + currentCell.getBounds().width + xOffset;
		}
		return endPosition;
	}

	/**
	 * Returns false for null, which the walks hit at positions where no cell was painted in this
	 * pass.
	 */
	public static boolean hasSelectedCellLabel(ILayerCell currentCell) {
		if (currentCell == null) {
			return false;
		}
		return currentCell.getConfigLabels().hasLabel("RowWithSelectedCell") || currentCell.getConfigLabels().hasLabel("RowWithSelectedCellReadonly");
	}

	private Color selectionColor() {
		return GridColors.COLOR_BACKGROUND_SELECTION;
	}

	@Override
	protected void paintCell(ILayerCell cell, GC gc, IConfigRegistry config) {
		for (int x = cell.getOriginColumnPosition(); x < cell.getOriginColumnPosition() + cell.getColumnSpan(); x++) {
			for (int y = cell.getOriginRowPosition(); y < cell.getOriginRowPosition() + cell.getRowSpan(); y++) {
				cellsByPosition.put(new Point(x, y), cell);
			}
		}
		super.paintCell(cell, gc, config);
	}

	private boolean isSelectDisplayMode(ILayerCell currentCell) {
		return currentCell.getDisplayMode() == DisplayMode.SELECT;
	}

	private PaintConfig createPaintConfig(GC gc) {
		return new PaintConfig(gc);
	}
}
