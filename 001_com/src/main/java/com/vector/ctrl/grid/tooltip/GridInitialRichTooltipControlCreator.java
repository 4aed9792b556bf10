/*
 * Builds a GridTooltipInformationControl for each parent shell, with an inline ITooltipCreator
 * that renders either extended cell states or plain strings. String information is measured to its
 * label's size, has a null status line and is never enriched. Any other information gets a fixed
 * 300x200 size, the F2-for-focus status text and enrichment. A one-element array lets the creator
 * pass the control it belongs to into createTooltipContent, even though the control is only built
 * after the creator.
 */
package com.vector.ctrl.grid.tooltip;

import com.vector.cfg.gui.common.tooltip.rich.ITooltipCreator;
import com.vector.cfg.gui.common.tooltip.rich.Messages;
import com.vector.ctrl.grid.schema.ICellStatePresenter;
import com.vector.ctrl.grid.schema.IExtendedCellState;

import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Tooltip content provider that also provides the information control itself.
 */
public final class GridInitialRichTooltipControlCreator<D> implements IInformationControlCreator {
	private final FormToolkit toolkit;

	/**
	 * New instance.
	 */
	public GridInitialRichTooltipControlCreator(FormToolkit toolkit) {
		this.toolkit = toolkit;
	}

	@Override
	public IInformationControl createInformationControl(Shell parent) {
		// A one-element array gets around the rule that an anonymous class may only capture
		// effectively final locals; it is filled at the end of this method and read later, when
		// content is created.
		final ICellStatePresenter[] disposable = new ICellStatePresenter[1];

		ITooltipCreator<?> tooltipCreator = new ITooltipCreator<Object>() {
			@Override
			public void createContent(Composite parent, Object information, boolean isEnriched) {
				if (information instanceof IExtendedCellState) {
					IExtendedCellState state = (IExtendedCellState) information;
					// The presenter handed to the state is the information control stored in the
					// array below.
					state.createTooltipContent(parent, isEnriched, disposable[0]);
				} else if (information instanceof String) {
					// Plain strings become a simple label whose background matches the tooltip's
					// background.
					Label text = new Label(parent, SWT.NONE);
					text.setText((String) information);
					text.setBackground(parent.getBackground());
				}
			}

			@Override
			public Point computeSizeConstraints(Control subjectControl, Rectangle subjectArea) {
				return new Point(300, 200);
			}

			@Override
			public Point getContentDependentSize(Object information) {
				// Non-string information keeps the fixed 300x200 default. A string is measured
				// with a throwaway label on the outer parent shell, which is disposed right after
				// its preferred size is taken; a one-line string yields that line's width and
				// height.
				Point size = new Point(300, 200);
				if (information instanceof String) {
					Label text = new Label(parent, SWT.NONE);
					text.setText((String) information);
					size = text.computeSize(SWT.DEFAULT, SWT.DEFAULT);
					text.dispose();
				}
				return size;
			}

			@Override
			public boolean isSizeContentDependent(Object information) {
				if (information instanceof String) {
					return true;
				}
				return false;
			}

			@Override
			public boolean isNewStatusLine(Object information) {
				if (information instanceof String) {
					return true;
				}
				return false;
			}

			@Override
			public String getNewStatusLine(Object information) {
				// Strings get a null status line, while rich states show the hint to press F2 for
				// focus.
				if (information instanceof String) {
					return null;
				}
				return Messages.TooltipInformationControl_TOOL_TIP_INFORMATION_CONTROL_STATUS_FIELD_TEXT_PRESS_F2_FOR_FOCUS;
			}

			@Override
			public boolean isToEnrich(Object information) {
				// Only non-string information, such as extended cell states, is enriched.
				if (information instanceof String) {
					return false;
				}
				return true;
			}
		};

		GridTooltipInformationControl<D> gridInformationControl = new GridTooltipInformationControl<>(parent, toolkit,
				tooltipCreator);
		// Stores the control so that later createContent calls pass it to the extended cell state
		// as its presenter.
		disposable[0] = gridInformationControl;
		return gridInformationControl;

	}
}
