/*
 * Builds fixed-size GridTooltip controls on the given shell, each sharing the form toolkit passed
 * to the constructor.
 */
package com.vector.ctrl.grid.tooltip;

import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public final class GridInformationControlCreator<D>
		implements IInformationControlCreator {

	private final FormToolkit toolkit;

	public GridInformationControlCreator(FormToolkit toolkit) {
		this.toolkit = toolkit;
	}

	@Override
	public IInformationControl createInformationControl(Shell parent) {
		// The false flag makes the hover control non-resizable.
		return new GridTooltip<D>(parent, this.toolkit, false);
	}
}
