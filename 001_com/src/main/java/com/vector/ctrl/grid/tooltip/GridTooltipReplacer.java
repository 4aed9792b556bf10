package com.vector.ctrl.grid.tooltip;

import com.vector.cfg.gui.common.tooltip.rich.TooltipControlReplacerCloser;

import org.eclipse.jface.internal.text.InformationControlReplacer;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.nebula.widgets.nattable.NatTable;

/**
 * Information control replacer installed on a NatTable.
 */
public final class GridTooltipReplacer<D> extends InformationControlReplacer {

	/**
	 * New instance.
	 * <p>
	 * Can be used as replacer in {@link com.vector.cfg.gui.common.tooltip.rich.AbstractTooltipManager}.
	 */
	public GridTooltipReplacer(IInformationControlCreator informationControlCreator, NatTable table) {
		super(informationControlCreator);
		// The replacement control takes focus, unlike the hover tooltip.
		takesFocusWhenVisible(true);
		int margin = getKeepUpMargin();
		// The closer gets the replacer's keep-up margin.
		setCloser(new TooltipControlReplacerCloser(margin));
		install(table);
	}

}
