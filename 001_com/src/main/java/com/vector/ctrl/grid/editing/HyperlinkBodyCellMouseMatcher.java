/*
 * Builds NatTable mouse event matchers that match when the event lands on a body cell whose config
 * labels satisfy a predicate. The click variant also requires the first mouse button, while the
 * hover variant accepts any event. The two constants use the "HYPERLINK" label as that predicate.
 */
package com.vector.ctrl.grid.editing;

import com.vector.ctrl.grid.util.CellHelper;

import java.util.function.Predicate;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.ui.matcher.IMouseEventMatcher;
import org.eclipse.swt.events.MouseEvent;

/**
 * A private constructor keeps this holder of static factories and constants from being
 * instantiated.
 */
public final class HyperlinkBodyCellMouseMatcher
{
	private HyperlinkBodyCellMouseMatcher()
	{
		// only static interface
	}

	// ### Hyperlink Click ###

	public static final IMouseEventMatcher HYPERLINK_MATCHER = createHyperlinkClickMatcher(stack -> stack.hasLabel("HYPERLINK"));

	/**
	 * Matcher ensuring that the left click is on a cell whose labels fulfill the given condition.
	 */
	public static IMouseEventMatcher createHyperlinkClickMatcher(Predicate<LabelStack> condition)
	{
		return new IMouseEventMatcher()
		{
			@Override
			public boolean matches(NatTable natTable, MouseEvent event, LabelStack regionLabels)
			{
				// In SWT, button 1 is the left button, so events from any other button never
				// match.
				if (event.button == 1)
				{
					ILayerCell cell = CellHelper.getCellFromEvent(event);
					return cell != null && condition.test(cell.getConfigLabels());
				}
				return false;
			}
		};
	}

	// ### Hyperlink Hover ###

	public static final IMouseEventMatcher HYPERLINK_HOVER_MATCHER = createHyperlinkHoverMatcher(stack -> stack.hasLabel("HYPERLINK"));

	public static IMouseEventMatcher createHyperlinkHoverMatcher(Predicate<LabelStack> condition)
	{
		return new IMouseEventMatcher()
		{
			@Override
			public boolean matches(NatTable natTable, MouseEvent event, LabelStack regionLabels)
			{
				// There is no button check, so any event over a matching cell matches; when no
				// cell is found the result is false.
				ILayerCell cell = CellHelper.getCellFromEvent(event);
				return cell != null && condition.test(cell.getConfigLabels());
			}
		};
	}
}
