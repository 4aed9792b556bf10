package com.vector.ctrl.grid.editing;

import com.vector.ctrl.grid.schema.IProvider;

import java.util.List;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;

/**
 * This interface has the role of a factory for cell editors.
 *
 * @param <D>
 */
public interface IEditorSupport<D> extends IProvider<D>
{
	/**
	 * Return an editor suitable for editing the specified cell.
	 *
	 * @param rowElement
	 * @param cellData
	 * @return an {@link ICellEditor} instance or {@code null} if editing is not supported.
	 */
	ICellEditor getCellEditor(D rowElement, Object cellData);

	/**
	 * Returns a validator for the cell editor of the specified cell.
	 *
	 * @param rowElement
	 * @param cellData
	 * @return an {@link IValidator} for the value of the editor
	 */
	IValidator getCellEditorValidator(D rowElement, Object cellData);

	/**
	 * This hook is called when an editor activation is requested but no editor is available for the cell.
	 *
	 * @param rowElements
	 * @param cellData
	 */
	void handleUnhandledEditorActivation(List<D> rowElements, List<?> cellData);

	/**
	 * A {@link IValidator} that just always returns {@code IStatus#OK} status.
	 */
	static final IValidator NO_VALIDATION_VALIDATOR = new IValidator()
	{
		@Override
		public IStatus validate(Object value)
		{
			// Returns OK for every value, including null, so an editor using this validator never
			// rejects input.
			return Status.OK_STATUS;
		}
	};
}
