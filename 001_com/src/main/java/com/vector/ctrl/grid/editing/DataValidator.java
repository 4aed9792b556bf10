/*
 * Checks a value typed into a grid cell against the validator that the column's editor support
 * supplies for that row and the cell's current data. It returns true when there is no validator,
 * and otherwise only when the validator reports an OK status.
 */
package com.vector.ctrl.grid.editing;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.data.ICellDataProvider;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.IDataSchema;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.validate.ContextualDataValidator;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;

public class DataValidator<D> extends ContextualDataValidator {

  private final GridControlContext<D> context;

  public DataValidator(GridControlContext<D> context) {
    this.context = context;
  }

  @Override
  public boolean validate(ILayerCell cell, IConfigRegistry configRegistry, Object newValue) {
    IDataSchema schema = context.getDataSchema();
    IColumn<D> col = context.columnAtIndex(cell.getColumnIndex());
    IEditorSupport<D> editorSupport = schema.getEditorSupport(col);
    ICellDataProvider<D> dataProvider = schema.getDataProvider(col); 
    D dataObject = context.getDataProvider().getRowObject( cell.getRowIndex());
    // Validator is defined by row & value
    IValidator validator = editorSupport.getCellEditorValidator(dataObject, dataProvider.getCellData( dataObject));
    if (validator == null) {
      return true;
    }
    // validate the new value, not the one from the dataProvider
    IStatus validate = validator.validate(newValue);
    // Accepts only a non-null status that is OK, so a null status or a warning or error status all
    // give false.
    return !(validate == null || !validate.isOK());
  }

}
