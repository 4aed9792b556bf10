package com.vector.ctrl.grid.util;

import com.vector.cfg.util.log.ILogger;
import com.vector.cfg.util.log.Logger;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.util.GCFactory;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.GC;

/**
 * Helper class to calculate the preferred heights for rows.
 * 
 * This implementation is able to handle spanned cells.
 */
public class CustomMaxCellBoundsHelper {

	private static final ILogger logger = Logger.INSTANCE.createLogger(CustomMaxCellBoundsHelper.class);

	/**
	 * Calculate the preferred row heights for the given rows. For this, every
	 * cell per row will be considered when calculating the maximum height of a
	 * row.
	 * 
	 * @param configRegistry
	 *            The IConfigRegistry to get the set cell painter and the style
	 *            of the cells to calculate
	 * @param layer
	 *            The ILayer to operate on
	 * @param rowPositions
	 *            The positions of the rows to calculate
	 * @return The preferred row heights for the given rows
	 */
	public static int[] getPreferredNarrowRowHeights(IConfigRegistry configRegistry, ILayer layer, int[] rowPositions) {
		// One height per requested position, in the same order. An empty input gives an empty
		// array.
		int[] preferredRowHeights = new int[rowPositions.length];

		GC gc = new GCFactory(null) {
			@Override
			public GC createGC() {
				// The layer is cast to Drawable, so it must be a drawable control such as a
				// NatTable.
				return new GC((Drawable) layer);
			}
		}.createGC();

		for (int i = 0; i < rowPositions.length; i++) {
			preferredRowHeights[i] = calculatePreferredRowHeight(layer, rowPositions[i], configRegistry, gc);
		}
		
		gc.dispose();
		return preferredRowHeights;
	}

	private static int calculatePreferredRowHeight(ILayer layer, int rowPosition, IConfigRegistry configRegistry, GC gc) {
		int maxHeight = 0;
		int height;
		boolean lastRowOfSpan;
		// check each cell per row and also the merged cells if resizing a
		// multi-spanned row
		for (int column = 0; column < layer.getColumnCount(); column++) {
			ILayerCell cell = layer.getCellByPosition(column, rowPosition);

			if (cell != null) {
				// A spanned cell is measured only in the last row it covers, so its height counts
				// once. Origin row 4 with span 3 gives last row 6.
				lastRowOfSpan = (cell.getOriginRowPosition() + cell.getRowSpan() - 1) == rowPosition;

				// only calculate, if the current cell is the last cell of
				// a possible span
				if (lastRowOfSpan) {
					ICellPainter cellPainter = layer.getCellPainter(cell.getColumnPosition(), cell.getRowPosition(), cell, configRegistry);
					if (cellPainter != null) {
						height = cellPainter.getPreferredHeight(cell, gc, configRegistry);

						// store the preferred height in the cell bounds
						cell.getBounds().height = height;

						// inside a spanned row, only the part of the height
						// that exceeds the preceding rows of the span counts
						if (cell.getRowSpan() > 1) {
							// Rows 4 to 6 with row 6 starting 40 pixels below row 4 and a
							// preferred height of 55 give 15. A preferred height of 30 gives 0.
							height = Math.max(0, height - (layer.getStartYOfRowPosition(rowPosition) - layer.getStartYOfRowPosition(cell.getOriginRowPosition())));
						}

						maxHeight = height > maxHeight ? height : maxHeight;
					}
				}
			}
		}
		// Stays 0 when no cell ends a span in this row or no painter is found.
		return maxHeight;
	}
}
