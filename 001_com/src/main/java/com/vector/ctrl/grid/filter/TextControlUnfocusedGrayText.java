/*
 * Shows a gray placeholder caption in a Text or StyledText while the field is empty and unfocused.
 * The gray state is recognised only by the foreground equalling the system
 * COLOR_WIDGET_NORMAL_SHADOW, so the focus and modify listeners compare colors to tell the caption
 * from real input. Caption text is written while the control's Modify and Verify listeners are
 * temporarily removed, so it never reaches them. Colors come from Display.getCurrent, which is
 * non-null only on the UI thread, so every call belongs there.
 */
package com.vector.ctrl.grid.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class TextControlUnfocusedGrayText {

    private Control		textControl;
    private String		grayCaption;
    private FocusListener	focusListener;
    private ModifyListener	modifyListener;

    public TextControlUnfocusedGrayText() {
	super();
    }

    private void removeListeners(int eventType, Listener[] listeners) {
	for (Listener listener : listeners) {
	    textControl.removeListener(eventType, listener);
	}
    }

    private void addListeners(int eventType, Listener[] listeners) {
	for (Listener listener : listeners) {
	    textControl.addListener(eventType, listener);
	}

    }

    /**
     * Removes every Modify and Verify listener, this class's own included, sets the text, then
     * re-adds them, so writing or clearing the caption raises no events for client code.
     */
    private void setTextSilently(String newText) {
	Listener[] modifyListeners = textControl.getListeners(SWT.Modify);
	Listener[] verifyListeners = textControl.getListeners(SWT.Verify);

	removeListeners(SWT.Modify, modifyListeners);
	removeListeners(SWT.Verify, verifyListeners);

	setTextToControl(newText != null ? newText : "");

	addListeners(SWT.Modify, modifyListeners);
	addListeners(SWT.Verify, verifyListeners);
    }

    private void adaptText() {
	int color;
	// An empty field, including one whose caption is itself "", gets the caption and the gray
	// color; any other text gets the normal color.
	if (getTextFromControl().isEmpty()) {
	    color = SWT.COLOR_WIDGET_NORMAL_SHADOW;
	    setTextSilently(grayCaption);
	} else {
	    color = SWT.COLOR_WIDGET_FOREGROUND;
	}
	textControl.setForeground(Display.getCurrent().getSystemColor(color));
    }

    /**
     * Attaches functionality to show a gray caption if no text is entered and field is unfocused.
     * 
     * @param control
     *            Text or StyledText
     * @param text
     *            the gray caption text
     */
    public void attach(final Control control, String text) {

	if (!((control instanceof Text) || (control instanceof StyledText))) {
	    throw new IllegalArgumentException("Illegal Control type. Only Text and StyledText are supported.");
	}

	// if other control is set, detach the existing one first
	detach();

	textControl = control;

	// Runs before this class's listeners are attached; on an already empty field the caption
	// appears immediately.
	setGrayText(text);

	if (focusListener == null) {
	    focusListener = new FocusListener() {
		@Override
		public void focusLost(FocusEvent e) {
		    adaptText();
		}

		@Override
		public void focusGained(FocusEvent e) {
		    // Only a gray field holds the caption, so the text is cleared on focus only then; real
		    // text is left alone.
		    if (textControl.getForeground().equals(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW))) {
			setTextSilently("");
			textControl.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		    }
		}
	    };
	}
	// detach has already removed the old listeners, so attaching the same control again registers
	// each listener once.
	textControl.addFocusListener(focusListener);

	if (modifyListener == null) {
	    modifyListener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
		    // Text that arrives while the field is still gray, for example set programmatically
		    // without focus, is real input, so the color turns back to normal.
		    if (getTextFromControl().length() != 0 && textControl.getForeground().equals(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW))) {
			textControl.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		    }
		}
	    };
	}
	addModifyListener(modifyListener);
    }

    public void detach() {
	grayCaption = null;

	if (textControl != null && !textControl.isDisposed()) {

	    // A disposed control is skipped, since SWT rejects listener calls on disposed widgets; the
	    // fields are reset regardless.
	    if (focusListener != null)
		textControl.removeFocusListener(focusListener);

	    if (modifyListener != null)
		removeModifyListener(modifyListener);
	}

	// Nulled so that the next attach builds fresh listener instances.
	focusListener = null;
	modifyListener = null;
	textControl = null;
    }

    public void setGrayText(String text) {
	if (text == null) {
	    text = "";
	}

	// clear the text if it still shows the old gray caption
	if (textControl != null && getTextFromControl().equals(grayCaption)
		&& textControl.getForeground().equals(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW))) {
	    // Requiring the gray color keeps user-typed text that happens to equal the caption.
	    setTextSilently("");
	}

	this.grayCaption = text;

	if (textControl != null) {
	    adaptText();
	}
    }

    public String getGrayText() {
	return grayCaption;
    }
    
    private String getTextFromControl(){
	if (textControl instanceof Text) {
	    return ((Text) textControl).getText();
	} else if (textControl instanceof StyledText) {
	    return ((StyledText) textControl).getText();
	} else {
	    // Also thrown when no control is attached, since null matches neither type.
	    throw new IllegalArgumentException("Illegal Control type.");
	}
    }
    
    private void setTextToControl(String text){
	if (textControl instanceof Text) {
	    ((Text) textControl).setText(text);  
	} else if (textControl instanceof StyledText) {
	    ((StyledText) textControl).setText(text);  
	} else {
	    throw new IllegalArgumentException("Illegal Control type.");
	}
    }
    
    private void addModifyListener(ModifyListener listener){
	if (textControl instanceof Text) {
	    ((Text) textControl).addModifyListener(listener);  
	} else if (textControl instanceof StyledText) {
	    ((StyledText) textControl).addModifyListener(listener);  
	} else {
	    throw new IllegalArgumentException("Illegal Control type.");
	}
    }
    
    private void removeModifyListener(ModifyListener listener){
	if (textControl instanceof Text) {
	    ((Text) textControl).removeModifyListener(listener);  
	} else if (textControl instanceof StyledText) {
	    ((StyledText) textControl).removeModifyListener(listener);  
	} else {
	    throw new IllegalArgumentException("Illegal Control type.");
	}
    }

}
