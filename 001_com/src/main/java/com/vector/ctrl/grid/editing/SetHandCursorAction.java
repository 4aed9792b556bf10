/*
 * A mouse action that switches the NatTable's cursor to the hand cursor. The cursor is created
 * lazily on the first run and then kept in a static field that every instance shares.
 */
package com.vector.ctrl.grid.editing;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

/**
 * This mouse action shows the hand cursor on the NatTable.
 */
public class SetHandCursorAction implements IMouseAction {

  private static Cursor handCursor = null;

  @Override
  public void run(NatTable natTable, MouseEvent event) {
    natTable.setCursor(getHandCursor());
  }

  private static Cursor getHandCursor() {
    if (handCursor == null) {
      // Display.getCurrent() returns null off the UI thread, so the first run must happen on the
      // UI thread.
      handCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_HAND);
    }
    return handCursor;
  }
}
