/*
 * Creates the dialog used to edit a cell. The default instance swaps a PolymorphicCellEditor for
 * the concrete editor chosen for that cell before delegating to NatTable's CellEditDialogFactory.
 */
package com.vector.ctrl.grid.editing;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;
import org.eclipse.nebula.widgets.nattable.edit.gui.CellEditDialogFactory;
import org.eclipse.nebula.widgets.nattable.edit.gui.ICellEditDialog;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.swt.widgets.Shell;

public interface ICellEditDialogFactory
{
	ICellEditDialogFactory DEFAULT_INSTANCE = new ICellEditDialogFactory()
	{
		@Override
		public ICellEditDialog createCellEditDialog(Shell activeShell, Object data, ILayerCell cell, ICellEditor cellEditor,
			IConfigRegistry configRegistry)
		{
			ICellEditor editor = cellEditor;
			// The polymorphic editor's current instance is resolved for this cell first, because
			// it is reset to null after commit or close.
			if (editor instanceof PolymorphicCellEditor)
			{
				PolymorphicCellEditor<?> polyEditor = (PolymorphicCellEditor<?>) editor;
				// now we can determine the matching instance cause we are in the edit opening context
				polyEditor.determineMatchingInstance(cell);
				editor = ((PolymorphicCellEditor<?>) editor).getCurrentInstance();
			}
			return CellEditDialogFactory.createCellEditDialog(activeShell, data, cell, editor, configRegistry);
		}
	};

	ICellEditDialog createCellEditDialog(Shell shell, Object data, ILayerCell cell, ICellEditor cellEditor,
		IConfigRegistry configRegistry);
}
