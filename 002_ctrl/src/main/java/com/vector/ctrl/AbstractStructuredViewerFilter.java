package com.vector.ctrl;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractStructuredViewerFilter<T extends StructuredViewer> extends ViewerFilter {

	protected T viewer;
	protected Text filterCtrl;

	private boolean vwrTyping;
	private TextControlUnfocusedGrayText grayTextBehavior;

	/**
	 * Keys with Ctrl, Alt or Win held, space, control and function keys, and characters outside
	 * any Unicode block or in the Specials block are never copied into the filter control.
	 */
	static boolean isFilterKey(KeyEvent event) {
		if ((event.stateMask & SWT.MOD1) != 0 ||  // CTRL
				(event.stateMask & SWT.MOD3) != 0 ||  // ALT
				(event.stateMask & SWT.MOD4) != 0 ||  // WIN
				event.character == ' ' ||  // SPACE
				event.character == '\uffff' || // no content available for that key
		        Character.isISOControl(event.character)) { // Control-* or F*
			return false;
		}

		final Character.UnicodeBlock block = Character.UnicodeBlock.of(event.character);
		if (block == null || block == Character.UnicodeBlock.SPECIALS)
            return false;

		return true;
	}

	/**
	 * Passes the whole text as it will read after the edit, so subclasses filter on the final
	 * content before the control shows it.
	 */
	private final VerifyListener verifyListener = new AbstractTextVerifyListener() {
        @Override
        protected void verifyTextContent(final VerifyEvent e, final String newTextContent) {
            filterTextChanged(newTextContent);
        }
    };

	/**
	 * Enter acts only when exactly one element passes the filter; Down moves focus only when a
	 * first element exists.
	 */
	private final KeyListener filterCtrlKeyListener = new KeyAdapter() {
		@Override
		public void keyReleased(KeyEvent e) {
			switch (e.keyCode) {
			case SWT.ARROW_DOWN:
				if (selectFirstElement()) {
					viewer.getControl().setFocus();
				}
				break;
			case SWT.CR:
			case SWT.KEYPAD_CR:
				// Selects the match, focuses the viewer, then sends DefaultSelection so listeners
				// handle it like a double click.
				final Object singleMatchingElement = getSingleMatchingElement();
				if (singleMatchingElement != null) {
					viewer.setSelection(new StructuredSelection(singleMatchingElement));
					viewer.getControl().setFocus();
					// forward equivalent of mouse double click
				    viewer.getControl().notifyListeners(SWT.DefaultSelection, null);
				}
				break;
			default:
			}
		}
	};

	/**
	 * Typing in the viewer is moved into the filter control, which replaces a blank text or the
	 * gray caption and otherwise appends.
	 */
	private final KeyListener viewerCtrlKeyListener = new KeyAdapter() {
		@Override
		public void keyPressed(final KeyEvent event) {
			if (event.keyCode == SWT.ARROW_UP && focusOnFilterControlOnArrowUp()) {
				filterCtrl.setFocus();
			} else if (vwrTyping && isFilterKey(event)) {

				final String filterCtrlText = filterCtrl.getText();
				if (filterCtrlText == null || filterCtrlText.isEmpty() ||
				    (grayTextBehavior != null && filterCtrlText.equals(grayTextBehavior.getGrayText()))) {
					filterCtrl.setText(new String(new char[] {event.character}));
				} else {
					filterCtrl.append(new String(new char[] {event.character}));
				}

				// set cursor position to end of text
				filterCtrl.setFocus();
				filterCtrl.clearSelection();

				// Stops the viewer from also handling the key once it has gone to the filter
				// control.
				event.doit = false;
			}
		}
	};

	/**
	 * Typing and gray-text settings are always updated, even when the viewer and control stay the
	 * same.
	 */
	public void attach(final T structuredViewer, final Text filterControl, final boolean viewerTyping, final TextControlUnfocusedGrayText grayText) {
	    vwrTyping = viewerTyping;
	    grayTextBehavior = grayText;

        if (structuredViewer == viewer && filterControl == filterCtrl) {
            // same viewer + same filter ctrl: nothing to do except refreshing the view
            viewer.refresh();

        } else {
    		// Drops filter and listeners from the previous pair first, so nothing stays registered
    		// twice or on the old widgets.
    		detach();
    
    		viewer = structuredViewer;
    		viewer.addFilter(this);
    		viewer.getControl().addKeyListener(viewerCtrlKeyListener);
    		
    		filterCtrl = filterControl;
    		filterCtrl.addVerifyListener(verifyListener);
    		filterCtrl.addKeyListener(filterCtrlKeyListener);
        }
	}

	/**
	 * Can be called repeatedly; each part is released only once and then cleared to null.
	 */
	public void detach() {
		if (viewer != null) {
			viewer.removeFilter(this);
            viewer.getControl().removeKeyListener(viewerCtrlKeyListener);
			viewer = null;
		}
		if(filterCtrl != null) {
			filterCtrl.removeVerifyListener(verifyListener);
			filterCtrl.removeKeyListener(filterCtrlKeyListener);
			filterCtrl = null;
		}
	}

	/**
	 * @param newFilterText		new processed filter text currently entered into the filter control
	 *
	 * The new text should typically be processed and directly serve as a filter in the select(...) call.
	 */
	abstract protected void filterTextChanged(final String newFilterText);

	/*
	 * @return the single matching element; or null
	 *
	 * Only elements of the table that pass the filter are considered
     *
     * Note: this method is internally called when the user presses [Enter]
	 */
	abstract protected Object getSingleMatchingElement();

    /*
     * This method is called when the user presses [UP]
     */
	abstract protected boolean focusOnFilterControlOnArrowUp();

    /*
     * This method is called when the user presses [DOWN]
     *
     * @return true if an element could be selected; false otherwise
     */
	abstract protected boolean selectFirstElement();
}
