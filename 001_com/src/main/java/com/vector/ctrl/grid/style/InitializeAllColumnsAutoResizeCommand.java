/*
 * An auto-resize initialization command that takes its column set from the table schema in the
 * supplied GridControlContext rather than from a selection.
 */
package com.vector.ctrl.grid.style;

import com.vector.ctrl.grid.context.GridControlContext;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.resize.command.InitializeAutoResizeColumnsCommand;
import org.eclipse.nebula.widgets.nattable.util.GCFactory;

public class InitializeAllColumnsAutoResizeCommand extends InitializeAutoResizeColumnsCommand {

	private final GridControlContext<?> context;

	public InitializeAllColumnsAutoResizeCommand(ILayer layer, int columnPosition, IConfigRegistry configRegistry, GCFactory gcFactory, GridControlContext<?> context) {
		super(layer, columnPosition, configRegistry, gcFactory);
		this.context = context;
	}
	
	// Covers every column of the table schema, not only the selected ones
	@Override
	public int[] getColumnPositions() {
		// Positions run from 0 to n-1 for n schema columns; for example, 4 columns give {0, 1, 2,
		// 3}, and an empty schema gives an empty array. The columnPosition passed to the
		// constructor does not affect this set.
		int[] positions = new int[context.getTableSchema().getColumns().size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = i;
		}
		return positions;
	}

}
