/*
 * Matches mouse events in the grid body for the given modifier state and button 1. Any event whose
 * labels mark a head or foot summary region is rejected before the base matcher runs.
 */
package com.vector.ctrl.grid.style;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.events.MouseEvent;

//===============================================================================================//

public class BodyRegionLeftClickMouseEventMatcher extends MouseEventMatcher
{
	public BodyRegionLeftClickMouseEventMatcher(int aStateMask)
	{
		super(aStateMask, GridRegion.BODY, 1);
	}

	//-----------------------------------------------------------------------------------------------//

	@Override
	public boolean matches(NatTable theNatTable, MouseEvent theEvent, LabelStack theRegionLabels)
	{
		// A null label stack means the click hit no region, so it never matches. The summary
		// checks come before the BODY check, so a summary cell that also carries BODY is still
		// refused.
		if ((theRegionLabels == null)
				|| (theRegionLabels.hasLabel("HEAD_SUMMARY_REGION") || (theRegionLabels
						.hasLabel("FOOT_SUMMARY_REGION"))))
		{
			return false;
		}
		if (!theRegionLabels.hasLabel(GridRegion.BODY))
		{
			return false;
		}

		return super.matches(theNatTable, theEvent, theRegionLabels);
	}
}
