package com.vector.ctrl.grid.style;

import org.eclipse.nebula.widgets.nattable.columnChooser.ColumnChooser;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.swt.widgets.Shell;

//===============================================================================================//

/**
 * The column chooser of the grid ("Choose columns" in the column header menu). Unlike NatTable's
 * default it keeps at least one column visible: the header menu, which offers "Show all columns",
 * opens only on a column header cell, so a grid with every column hidden could not be brought
 * back by the user.
 */
public class CustomColumnChooser extends ColumnChooser
{
	public CustomColumnChooser(Shell shell, SelectionLayer selectionLayer,
			ColumnHideShowLayer columnHideShowLayer, ColumnHeaderLayer columnHeaderLayer,
			DataLayer columnHeaderDataLayer, ColumnGroupHeaderLayer columnGroupHeaderLayer,
			ColumnGroupModel columnGroupModel, boolean sortAvailableColumns)
	{
		super(shell, selectionLayer, columnHideShowLayer, columnHeaderLayer, columnHeaderDataLayer,
				columnGroupHeaderLayer, columnGroupModel, sortAvailableColumns, true);
	}
}
