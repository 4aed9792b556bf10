package com.vector.ctrl.grid.editing;

import org.eclipse.nebula.widgets.nattable.edit.editor.AbstractCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 'Dummy' cell editor for read-only support.
 * <p>
 * This type does not support any functionality and thus should only be installed for columns that are intended to be
 * read-only.
 */
public class ReadOnlyCellEditor extends AbstractCellEditor
{

	@Override
	public Object getEditorValue()
	{
		return null;
	}

	@Override
	public void setEditorValue(Object value)
	{
	}

	@Override
	public Control getEditorControl()
	{
		return null;
	}

	@Override
	public Control createEditorControl(Composite parent)
	{
		return null;
	}

	@Override
	protected Control activateCell(Composite parent, Object originalCanonicalValue)
	{
		// No control is created, so activation never opens an editor. setEditorValue discards its
		// value and getEditorValue always returns null.
		return null;
	}

}
