/*
 * Rich tooltip control that keeps the given ITooltipCreator and also serves as the
 * ICellStatePresenter handed to extended cell states. Its enriched replacement is another instance
 * built with the same toolkit and creator, and closing it as a presenter disposes it.
 */
package com.vector.ctrl.grid.tooltip;

import com.vector.cfg.gui.common.tooltip.rich.AbstractTooltipInformationControl;
import com.vector.cfg.gui.common.tooltip.rich.ITooltipCreator;
import com.vector.ctrl.grid.schema.ICellStatePresenter;

import org.eclipse.jface.text.IInformationControl;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Tooltip information control.
 */
public final class GridTooltipInformationControl<D> extends AbstractTooltipInformationControl implements
		ICellStatePresenter {

	/**
	 * New instance.
	 */
	public GridTooltipInformationControl(Shell parentShell, FormToolkit toolkit, ITooltipCreator<?> gridTooltipCreator) {
		super(parentShell, toolkit);
		// The inherited creator field is set only after the superclass constructor has returned.
		this.tooltipCreator = gridTooltipCreator;
	}

	/**
	 * New instance, enriched or not.
	 */
	public GridTooltipInformationControl(Shell parentShell, FormToolkit toolkit, ITooltipCreator<?> gridTooltipCreator,
			boolean isEnriched) {
		super(parentShell, toolkit, isEnriched);
		this.tooltipCreator = gridTooltipCreator;
	}

	@Override
	protected IInformationControl createEnrichedTooltipInformationControl(Shell tooltipParent, boolean isEnriched) {
		// The enriched copy reuses this control's toolkit and creator, so plain and enriched
		// tooltips build their content the same way.
		return new GridTooltipInformationControl<D>(tooltipParent, toolkit, tooltipCreator, isEnriched);
	}

	@Override
	public void close() {
		// Closing through the presenter interface disposes this control by way of the superclass.
		super.dispose();
	}

}
