/*
 * Closes an information control when the user clicks outside it, presses Escape, or moves focus
 * away from it. start registers display-wide MouseDown and KeyDown filters and a focus listener on
 * the control. stop removes them and disposes the control. fIsActive guards both, so a repeated
 * start or stop does nothing. A subject control must be set before start, because start reads the
 * display from it.
 */
package com.vector.ctrl.grid.tooltip;

import org.eclipse.jface.text.AbstractInformationControlManager;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlExtension3;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class Closer implements AbstractInformationControlManager.IInformationControlCloser, Listener, FocusListener {
	private Control fSubjectControl;

	/**
	 * Set by start and cleared by stop, so the filters and the focus listener are added and
	 * removed only once per cycle.
	 */
	private boolean fIsActive = false;

	private Display fDisplay;

	private IInformationControl fInformationControlToClose;

	private static final int KEEP_UP_MARGIN = 15;

	public void setSubjectControl(Control subjectControl) {
		fSubjectControl = subjectControl;
	}

	public void setInformationControl(IInformationControl informationControl) {
		fInformationControlToClose = informationControl;
	}

	public void start(Rectangle subjectArea) {

		if (fIsActive) {
			return;
		}

		fIsActive = true;
		
		if (fInformationControlToClose != null) {
			fInformationControlToClose.setFocus();
		}
		
		// The display is kept so that stop removes the filters from the same display they were
		// added to.
		fDisplay = fSubjectControl.getDisplay();
		if (fDisplay != null && !fDisplay.isDisposed()) {
			fDisplay.addFilter(SWT.MouseDown, this);
			fDisplay.addFilter(SWT.KeyDown, this);
		}
		
		if (fInformationControlToClose != null) {
			fInformationControlToClose.addFocusListener(this);
		}
	}

	public int getKeepUpMargin() {
		return Closer.KEEP_UP_MARGIN;
	}

	public void stop() {
		if (!fIsActive) {
			return;
		}

		fIsActive = false;

		if (fDisplay != null && !fDisplay.isDisposed()) {
			fDisplay.removeFilter(SWT.MouseDown, this);
			fDisplay.removeFilter(SWT.KeyDown, this);
		}
		
		fDisplay = null;

		if (fInformationControlToClose != null) {
			fInformationControlToClose.removeFocusListener(this);
			// stop disposes the control as well, so the closer ends the life of the control it was
			// given.
			fInformationControlToClose.dispose();
		}
	}

	public void handleEvent(Event event) {
		if (event.type == SWT.MouseDown &&
		// do not check whether the event's widget is disposed:
		// mouse events might get filtered for a widget in the process
		// of being disposed
				fInformationControlToClose != null
				&& fInformationControlToClose instanceof IInformationControlExtension3) {
			IInformationControlExtension3 iControl3 = (IInformationControlExtension3) fInformationControlToClose;
			Rectangle controlBounds = iControl3.getBounds();
			if (controlBounds != null) {
				// Maps the click from the widget's own coordinates to display coordinates, the
				// space the control bounds are in.
				Point mouseLoc = event.display.map((Control) event.widget, null,
						event.x, event.y);
				int margin = getKeepUpMargin();
				// With a margin of 15, bounds (100,100,200,50) grow to (85,85,230,80), so a click
				// up to 15 pixels outside the control keeps it open.
				Geometry.expand(controlBounds, margin, margin, margin, margin);
				if (!controlBounds.contains(mouseLoc)) {
					stop();
				}
			}
		}
		// Checked for every filtered event, apart from the mouse test above, so Escape closes the
		// control wherever focus is.
		if (event.keyCode == 0x1B) { // Escape
			stop();
		}
	}

	public void focusGained(FocusEvent e) {
	}

	/**
	 * Any loss of focus by the control stops the closer and disposes the control.
	 */
	public void focusLost(FocusEvent e) {
		stop();
	}
}
