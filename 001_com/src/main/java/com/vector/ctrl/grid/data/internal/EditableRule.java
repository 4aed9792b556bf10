/*
 * Decides whether a grid cell may be edited. A cell labelled READONLY never is, and neither is any
 * cell when the context has no data schema or when the schema offers no editor support for the
 * cell's column.
 */
package com.vector.ctrl.grid.data.internal;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.IDataSchema;

import org.eclipse.nebula.widgets.nattable.config.ContextualEditableRule;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;

public class EditableRule<D> extends ContextualEditableRule {

	private final GridControlContext<D> context;

	public EditableRule(GridControlContext<D> context) {
		this.context = context;
	}

	@Override
	public boolean isEditable(ILayerCell cell, IConfigRegistry configRegistry) {
		
		if (cell.getConfigLabels().hasLabel("READONLY")){
			return false;
		}
		
		IDataSchema dataSchema = context.getDataSchema();
		IColumn column = context.columnAtIndex(cell.getColumnIndex());
		if (dataSchema == null) {
			return false; // no schema set = not editable
		}

		if (dataSchema.getEditorSupport(column) == null) {
			return false; // no editor defined = not editable
		}	
		// Editor support for the column is the only remaining condition for editability.
		return true;
	}
}
