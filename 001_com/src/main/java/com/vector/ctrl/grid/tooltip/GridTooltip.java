/*
 * Information control that shows either a plain string as a label or content that an
 * IExtendedCellState builds into the control's composite. createContent only stores that
 * composite. setInput fills it and sets size constraints from the new content. Hiding disposes
 * every child, so each setInput starts from an empty composite. For extended cell state input, it
 * offers a creator for a resizable copy.
 */
package com.vector.ctrl.grid.tooltip;

import com.vector.ctrl.grid.schema.ICellStatePresenter;
import com.vector.ctrl.grid.schema.IExtendedCellState;

import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public final class GridTooltip<D>
		extends AbstractInformationControl
		implements IInformationControlExtension2, ICellStatePresenter {

	private Composite parent;

	private final FormToolkit toolkit;

	private Object input;

	public GridTooltip(Shell parentShell, FormToolkit toolkit, boolean isResizable) {
		super(parentShell, isResizable);
		
		this.toolkit = toolkit;
		
		// create calls createContent, so parent is set before any setInput can use it.
		create();
	}

	@Override
	public boolean hasContents() {
		// Always true, so the control is shown even for input that is neither a String nor an
		// IExtendedCellState.
		return true;
	}

	@Override
	protected void createContent(Composite newParent) {
		this.parent = newParent;
	}

	@Override
	public IInformationControlCreator getInformationPresenterControlCreator() {
		if(this.input instanceof IExtendedCellState) {
			return new IInformationControlCreator() {
				@Override
				public IInformationControl createInformationControl(Shell tooltipParent) {
					return new GridTooltip<D>(tooltipParent, toolkit, true);
				}
			};
		}
		
		return null;
	}

	@Override
	public void setInput(Object input) {
		this.input = input;
		if(this.input instanceof String) {
			Label text = new Label(this.parent, SWT.NONE);
			text.setText((String)this.input);
			text.setBackground(this.parent.getBackground());
			
			// -1 is SWT.DEFAULT, so this is the label's preferred size with no width or height
			// hint.
			Point size = text.computeSize(-1, -1);
			
			setSizeConstraints(size.x, size.y);
		}
		else if(this.input instanceof IExtendedCellState) {
			IExtendedCellState state = (IExtendedCellState)this.input;
			// Passes this control as the ICellStatePresenter, along with the composite and the
			// resizable flag.
			state.createTooltipContent(this.parent, isResizable(), this);
			
			Point preferredSize = state.getPreferredSize(); 
			setSizeConstraints(preferredSize.x, preferredSize.y);
		}
		
		this.parent.pack();
	}

	@Override
	public void setVisible(boolean visible) {
		if(!visible && !this.parent.isDisposed()) {
			// Clearing the children on hide keeps the next setInput from stacking new content
			// under the old.
			for(Control child : this.parent.getChildren()) {
				child.dispose();
			}
		}
		
		if(!this.parent.isDisposed()) {
			this.parent.pack();
			
			super.setVisible(visible);
		}
	}

	@Override
	public void close() {
		// Only hides the control and clears its content; it does not dispose the shell.
		setVisible(false);
	}
}
