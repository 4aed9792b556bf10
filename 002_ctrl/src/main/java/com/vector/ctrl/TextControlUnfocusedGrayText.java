/*
 * Shows a gray caption inside an empty Text or StyledText while that control lacks focus. attach
 * registers a focus listener and a modify listener. Losing focus runs adaptText, which writes the
 * caption in gray into an empty control; gaining focus clears it again. The gray color
 * (COLOR_WIDGET_NORMAL_SHADOW) is the only marker that the caption is showing, so code that reads
 * the text, such as the viewer-typing handler, compares it with getGrayText.
 */
package com.vector.ctrl;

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
    /**
     * Always a Text or StyledText, because attach rejects anything else; the unchecked casts below
     * rely on this.
     */
    private Control textControl;
    private String grayCaption;
    private FocusListener focusListener;
    private ModifyListener modifyListener;

    private void removeListeners(final int eventType, final Listener[] listeners) {
        for (Listener listener : listeners)
            textControl.removeListener(eventType, listener);
    }

    private void addListeners(final int eventType, final Listener[] listeners) {
        for (Listener listener : listeners)
            textControl.addListener(eventType, listener);
    }

    /**
     * Every Modify and Verify listener on the control, not just this class's own, is removed for
     * the write and added back afterwards. This keeps the caption from reaching listeners such as
     * the filter as if it were typed. Null is written as an empty string.
     */
    private void setTextSilently(String newText) {
        final Listener[] modifyListeners = textControl.getListeners(SWT.Modify);
        final Listener[] verifyListeners = textControl.getListeners(SWT.Verify);

        removeListeners(SWT.Modify, modifyListeners);
        removeListeners(SWT.Verify, verifyListeners);

        if(newText == null) {
            newText = "";
        }

        if(textControl instanceof Text) {
            ((Text) textControl).setText(newText);
        } else {
            ((StyledText) textControl).setText(newText);
        }

        addListeners(SWT.Modify, modifyListeners);
        addListeners(SWT.Verify, verifyListeners);
    }

    /**
     * A non-empty control keeps its text and only gets the normal foreground color back.
     * Display.getCurrent() is null off the UI thread, so this must run there.
     */
    public void adaptText() {
        final int color;

        if (getTextFromControl().isEmpty()) {
            setTextSilently(grayCaption);
            color = SWT.COLOR_WIDGET_NORMAL_SHADOW;
        } else {
            color = SWT.COLOR_WIDGET_FOREGROUND;
        }
        textControl.setForeground(Display.getCurrent().getSystemColor(color));
    }

    /**
     * Any previous control is released through detach first, which also nulls both listeners, so
     * new ones are created below.
     */
    public void attach(final Control control, final String grayCaption) {
        if(!(control instanceof Text) && !(control instanceof StyledText)) {
            throw new IllegalArgumentException();
        }

        detach();
        textControl = control;

        // Runs before the listeners are added; an unfocused control shows the caption at once.
        setGrayText(grayCaption);
        if (focusListener == null)
            focusListener = new FocusListener() {
                @Override
                public void focusGained(final FocusEvent e) {
                    // A gray color means the caption is showing, so it is removed silently and the
                    // normal color restored, and the user types into an empty field.
                    if(textControl.getForeground().equals(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW))) {
                        setTextSilently("");
                        textControl.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
                    }
                }

                @Override
                public void focusLost(final FocusEvent e) {
                    adaptText();
                }
            };
        textControl.addFocusListener(focusListener);
        if (modifyListener == null)
            modifyListener = new ModifyListener() {
                @Override
                public void modifyText(final ModifyEvent e) {
                    // Covers text written by code while the caption shows. For example, the
                    // viewer-typing handler calls setText with a character while the field is
                    // gray; this turns it dark, so the next focusGained sees no gray and keeps
                    // that character.
                    if(getTextFromControl().length() != 0 && textControl.getForeground().equals(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW))) {
                        textControl.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
                    }
                }
            };
        addModifyListener(modifyListener);
    }

    /**
     * Drops the caption and both listeners but leaves the control's current text and color as they
     * are.
     */
    public void detach() {
        grayCaption = null;
        if(textControl != null && !textControl.isDisposed()) {
            if (focusListener != null)
                textControl.removeFocusListener(focusListener);
            if (modifyListener != null)
                removeModifyListener(modifyListener);
        }
        focusListener = null;
        modifyListener = null;
        textControl = null;
    }

    public void setGrayText(String grayText) {
        if(grayText == null) {
            grayText = "";
        }

        if(textControl != null && !textControl.isDisposed()) {
            // The old caption is removed only when it is actually showing, meaning the text equals
            // it and the color is gray. User text that happens to match the caption is kept.
            if(getTextFromControl().equals(grayCaption) && textControl.getForeground().equals(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW))) {
                setTextSilently("");
            }
        }

        grayCaption = grayText;

        if(textControl != null && !textControl.isDisposed()) {
            if (!textControl.isFocusControl())
                adaptText();
        }
    }

    /**
     * Null before attach or after detach; setGrayText stores null as the empty string.
     */
    public String getGrayText() {
        return grayCaption;
    }

    private String getTextFromControl() {
        return textControl instanceof Text ? ((Text) textControl).getText() : ((StyledText) textControl).getText();
    }

    private void addModifyListener(final ModifyListener listener) {
        if (textControl instanceof Text)
            ((Text) textControl).addModifyListener(listener);
        else
            ((StyledText) textControl).addModifyListener(listener);
    }

    private void removeModifyListener(final ModifyListener listener) {
        if (textControl instanceof Text)
            ((Text) textControl).removeModifyListener(listener);
        else
            ((StyledText) textControl).removeModifyListener(listener);
    }
}
