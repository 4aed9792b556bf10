/*
 * Wraps another editor support and substitutes one fixed validator. Cell editor lookup and
 * unhandled editor activation go straight to the wrapped support.
 */
package com.vector.ctrl.grid.editing;

import java.util.List;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;

/**
 * An editor support which adds a validator. Otherwise this class only delegates its methods to another {@link IEditorSupport}.
 */
public class EditorSupportWithValidationDelegate<D> implements IEditorSupport<D> {
	private final IEditorSupport<D> delegate;
	/**
	 * Returned for every row and value; if it is null, DataValidator accepts any input.
	 */
	private final IValidator validator;

	public EditorSupportWithValidationDelegate(IEditorSupport<D> delegate, IValidator validator) {
		this.delegate = delegate;
		this.validator = validator;
	}

	@Override
	public ICellEditor getCellEditor(D rowObject, Object value) {
		return delegate.getCellEditor(rowObject, value);
	}

	@Override
	public IValidator getCellEditorValidator(D rowObject, Object value) {
		// The row and value arguments are ignored here.
		return validator;
	}

	@Override
	public void handleUnhandledEditorActivation(List<D> rowObjects, List<?> values) {
		delegate.handleUnhandledEditorActivation(rowObjects, values);
	}
}
