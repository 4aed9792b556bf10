/*
 * Switches the table's mouse cursor when the action runs: a hand cursor if built with
 * SWT.CURSOR_HAND, otherwise the default cursor. One hand cursor is created on first use and then
 * shared by every instance.
 */
package com.vector.ctrl.grid.editing;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

/**
 * Sets the hand cursor on the table, or the default cursor for any other style
 */
public class SetCursorAction implements IMouseAction {

	private static Cursor handCursor = null;
	private final int style;

	public SetCursorAction(int style) {
		this.style = style;
	}

	@Override
	public void run(final NatTable natTable, MouseEvent event) {
		// Passing null to setCursor restores the control's default cursor, so any style other than
		// CURSOR_HAND ends up there.
		natTable.setCursor(style == SWT.CURSOR_HAND ? getHandCursor() : null);
	}

	private static Cursor getHandCursor() {
		if (handCursor == null) {
			// Display.getCurrent() only returns a display on the UI thread, so the first call must
			// come from that thread.
			handCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_HAND);
		}
		return handCursor;
	}
}
