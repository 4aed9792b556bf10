package com.vector.ctrl.grid.editing;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.swt.widgets.Composite;

/**
 * Entry points the grid's edit handlers use to start an editor and to write one value into
 * several cells.
 */
public final class EditController
{
	private EditController()
	{
	}

	/**
	 * Opens the editor registered for the cell, starting with the given value, as NatTable's
	 * EditController does it.
	 */
	public static void editCell(ILayerCell cell, Composite parent, Object initialCanonicalValue,
			IConfigRegistry configRegistry)
	{
		org.eclipse.nebula.widgets.nattable.edit.EditController.editCell(cell, parent, initialCanonicalValue,
				configRegistry);
	}

	/**
	 * Sends one MultiUpdateDataCommand per column of the cells. MultiUpdateDataCommandHandler
	 * writes the positions of the command as they are into the body data layer, so the cells'
	 * column and row indexes, which are that layer's positions, are sent rather than their
	 * positions in the given layer.
	 */
	public static void issueMultiUpdateDataCommand(Collection<ILayerCell> cells, Object newValue, ILayer layer)
	{
		Map<Integer, int[]> rowIndexesByColumn = cells.stream()
				.collect(Collectors.groupingBy(ILayerCell::getColumnIndex, LinkedHashMap::new,
						Collectors.collectingAndThen(Collectors.toList(),
								l -> l.stream().mapToInt(ILayerCell::getRowIndex).toArray())));

		for (Map.Entry<Integer, int[]> entry : rowIndexesByColumn.entrySet())
		{
			layer.doCommand(new MultiUpdateDataCommand(layer, entry.getKey(), entry.getValue(), newValue));
		}
	}
}
