/*
 * A cell editor that flips a boolean-like cell value when activated, instead of offering an input
 * control. activateCell loads the current value through setCanonicalValue, inverts it and commits
 * at once. getCanonicalValue converts the inverted flag back into a canonical value through the
 * display converter. The canvas it returns toggles the flag on mouse-up and is disposed in
 * close().
 */
package com.vector.ctrl.grid.editing;

import org.eclipse.nebula.widgets.nattable.edit.editor.AbstractCellEditor;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
* The editor for a checkbox with 3 states.
*/
public class TriStateCheckBoxCellEditor extends AbstractCellEditor
{
	/** The actual state of checkbox. */
	private boolean checked;

	/** The canvas to draw checkbox. */
	private Canvas canvas;

	@Override
	public boolean activateAtAnyPosition()
	{
		return false;
	}

	@Override
	protected Control activateCell(Composite parent, Object originalCanonicalValue)
	{
		setCanonicalValue(originalCanonicalValue);
		// This inversion before the commit is what makes one activation change the value. For
		// example, a cell holding true is committed as false.
		checked = !checked;
		canvas = new Canvas(parent, SWT.NONE);
		canvas.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
				checked = !checked;
				canvas.redraw();
			}
		});
		// Commits straight away without moving the selection, using the flag just inverted.
		commit(SelectionLayer.MoveDirectionEnum.NONE, false);
		return canvas;
	}

	@Override
	public Object getEditorValue()
	{
		return null;
	}

	@Override
	public Object getCanonicalValue()
	{
		// The flag is handed to the display converter as a display value, so the canonical type is
		// whatever that converter produces from a Boolean.
		return this.displayConverter.displayToCanonicalValue(this.layerCell, this.configRegistry, this.checked);
	}

	@Override
	public void setEditorValue(Object value)
	{
		// not necessary here
	}

	@Override
	public void setCanonicalValue(Object canonicalValue)
	{
		// A null value counts as unchecked.
		if (canonicalValue == null)
		{
			this.checked = false;
		}
		else
		{
			if (canonicalValue instanceof Boolean)
			{
				this.checked = ((Boolean) canonicalValue).booleanValue();
			}

			Object displayValue = null;
			if (this.displayConverter != null)
			{
				displayValue = this.displayConverter.canonicalToDisplayValue(this.layerCell, this.configRegistry,
						canonicalValue);
			}

			// When a value is present, the display value decides the final state and overrides the
			// Boolean check above. An empty string counts as checked. Any other string is parsed
			// with Boolean.valueOf, so only "true", in any letter case, gives true. Any other
			// type, or no converter at all, gives false.
			if (displayValue instanceof String)
			{
				if (((String) displayValue).isEmpty())
				{
					this.checked = true;
				}
				else
				{
					this.checked = Boolean.valueOf((String) displayValue).booleanValue();
				}
			}
			else if (displayValue instanceof Boolean)
			{
				this.checked = ((Boolean) displayValue).booleanValue();
			}
			else
			{
				this.checked = false;
			}
		}
	}

	@Override
	public void close()
	{
		super.close();
		if (this.canvas != null && !this.canvas.isDisposed())
		{
			this.canvas.dispose();
		}
	}

	@Override
	public Control createEditorControl(Composite parent)
	{
		return null;
	}

	@Override
	public Control getEditorControl()
	{
		return null;
	}
}
