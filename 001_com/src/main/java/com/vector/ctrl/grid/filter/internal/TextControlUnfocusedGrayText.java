package com.vector.ctrl.grid.filter.internal;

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

/**
 * Extension of a {@link Text} SWT {@link Control} (also for {@link StyledText} controls). It shows a
 * text that is visible only when the control is unfocused and empty. The text is then shown in gray.
 * <p>
 * Accepts {@link Text} and {@link StyledText}.
 */
public class TextControlUnfocusedGrayText {
	// caption when unfocused
	private String grayCaption;

	/**
	 * Null while detached; otherwise always a Text or a StyledText, as checked in attach.
	 */
	private Control textControl;

	private FocusListener focusListener;

	private ModifyListener modifyListener;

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
	 * Temporarily removes any listeners, then sets the text and readds any listener.
	 */
	private void setTextSilently(String newText) {
		// Listeners are fetched before removal so exactly the same ones can be added back
		// afterwards. Re-adding them in their fetched order keeps their relative order.
		Listener[] modifyListeners = textControl.getListeners(SWT.Modify);
		Listener[] verifyListeners = textControl.getListeners(SWT.Verify);

		// Both Modify and Verify listeners are taken off, so showing or clearing the caption never
		// reaches them as a user edit. This includes this class's own modify listener.
		removeListeners(SWT.Modify, modifyListeners);
		removeListeners(SWT.Verify, verifyListeners);
		setTextToControl(newText == null ? "" : newText);
		addListeners(SWT.Modify, modifyListeners);
		addListeners(SWT.Verify, verifyListeners);
	}

	private void adaptText() {
		int color;
		// A gray foreground is the marker that the caption is being shown, and the focus listener
		// relies on it. With an empty caption the control stays empty but still turns gray.
		if (getTextFromControl().isEmpty()) {
			color = SWT.COLOR_WIDGET_NORMAL_SHADOW;
			setTextSilently(grayCaption);
		} else {
			color = SWT.COLOR_WIDGET_FOREGROUND;
		}
		textControl.setForeground(Display.getCurrent().getSystemColor(color));

	}

	/**
	 * Attaches the {@link Text} or {@link StyledText} and a graytext to show when the control is unfocused.
	 * The graytext is shown as the control's own text, with the same font settings as {@link Text} or
	 * {@link StyledText}.
	 * <p>
	 * Removes also any reference to an already attached {@link Text} or {@link StyledText}.
	 */
	public void attach(Control control, String grayText) {
		if (!(control instanceof Text) && !(control instanceof StyledText)) {
			throw new IllegalArgumentException("Illegal Control type. Only Text and StyledText are supported.");
		}

		// Detaching first unhooks the previous control. It also clears the caption and both
		// listener fields, so fresh listeners are created below.
		detach();

		textControl = control;

		// Because the old caption was just reset to null, existing text in the new control is
		// kept. The caption is applied whether or not the control currently has focus.
		setGrayText(grayText);

		if (focusListener == null) {
			focusListener = new FocusListener() {

				@Override
				public void focusGained(FocusEvent e) {
					// The foreground color, not the text, tells whether the caption is showing.
					// Real text that matches the caption is therefore not cleared here.
					if (textControl.getForeground().equals(
							Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW))) {
						setTextSilently("");
						textControl.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
					}

				}

				@Override
				public void focusLost(FocusEvent e) {
					adaptText();
				}
			};
		}
		textControl.addFocusListener(focusListener);

		if (modifyListener == null) {
			modifyListener = new ModifyListener() {

				@Override
				public void modifyText(ModifyEvent e) {

					// real text entered while still gray: switch to the normal foreground
					if (getTextFromControl().length() != 0) {
						if (textControl.getForeground().equals(
								Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW))) {
							textControl.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
						}
					}
				}
			};
		}
		addModifyListener(modifyListener);
	}

	/**
	 * Detaches the currently attached control if any.
	 */
	public void detach() {
		grayCaption = null;

		// A disposed control needs no unhooking, but all references are still dropped below.
		if (textControl != null && !textControl.isDisposed()) {
			if (focusListener != null) {
				textControl.removeFocusListener(focusListener);
			}
			if (modifyListener != null) {
				removeModifyListener(modifyListener);
			}
		}

		focusListener = null;
		modifyListener = null;
		textControl = null;
	}

	/**
	 * Changes the gray caption.
	 */
	public void setGrayText(String grayText) {
		if (grayText == null) {
			grayText = "";
		}
		// Text equal to the old caption and still gray is the caption, cleared before the swap.
		if (textControl != null && getTextFromControl().equals(grayCaption) && textControl.getForeground().equals(
				Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW))) {
			setTextSilently("");
		}
		grayCaption = grayText;
		if (textControl != null) {
			adaptText();
		}

	}

	/**
	 * @return the gray text
	 */
	public String getGrayText() {
		return grayCaption;
	}

	/**
	 * Throws when nothing is attached, because a null control matches neither type.
	 */
	private String getTextFromControl() {
		if (textControl instanceof Text) {
			return ((Text) textControl).getText();
		}
		if (textControl instanceof StyledText) {
			return ((StyledText) textControl).getText();
		}
		throw new IllegalArgumentException("Illegal Control type.");
	}

	private void setTextToControl(String str) {
		if (textControl instanceof Text) {
			((Text) textControl).setText(str);
			return;
		}
		if (textControl instanceof StyledText) {
			((StyledText) textControl).setText(str);
			return;
		}
		throw new IllegalArgumentException("Illegal Control type.");
	}

	private void addModifyListener(ModifyListener listener) {
		if (textControl instanceof Text) {
			((Text) textControl).addModifyListener(listener);
			return;
		}
		if (textControl instanceof StyledText) {
			((StyledText) textControl).addModifyListener(listener);
			return;
		}
		throw new IllegalArgumentException("Illegal Control type.");
	}

	private void removeModifyListener(ModifyListener listener) {
		if (textControl instanceof Text) {
			((Text) textControl).removeModifyListener(listener);
			return;
		}
		if (textControl instanceof StyledText) {
			((StyledText) textControl).removeModifyListener(listener);
			return;
		}
		throw new IllegalArgumentException("Illegal Control type.");
	}

}
