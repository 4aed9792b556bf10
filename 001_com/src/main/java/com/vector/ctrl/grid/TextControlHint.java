package com.vector.ctrl.grid;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

/**
 * Introduces hint functionality for text controls (e.g. for searchbars).
 * <p>
 * The given hint will be shown as the text of the control until that control loses focus. As soon as focus is gained,
 * the hint will disappear and be replaced by an empty string.
 * <p>
 * The hint is implemented as the text of the control and will therefore be returned by the control's text getter as long
 * as the control doesn't have KEYBOARD_FOCUS.
 */
public class TextControlHint {

    /**
     * System color id used for the hint foreground.
     */
    public static final int HINT_SYSTEM_COLOR_ID = 18;
    private final Control control;
    private final Supplier<String> textGetter;
    private final Consumer<String> textSetter;
    private String hint;

    /**
     * The getter and setter must read and write this control's text. A null initial hint is stored
     * as an empty string.
     */
    public TextControlHint(Control control, Supplier<String> controlTextGetter, Consumer<String> textSetter, String initialHint) {
        this.control = Objects.requireNonNull(control);
        this.textGetter = Objects.requireNonNull(controlTextGetter);
        this.textSetter = Objects.requireNonNull(textSetter);
        this.hint = initialHint == null ? "" : initialHint;

        FocusListener focusListener = new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                String text = controlTextGetter.get();
                if (text == null || text.isEmpty()) {
                    control.setForeground(control.getDisplay().getSystemColor(HINT_SYSTEM_COLOR_ID));
                    setText(hint);
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                control.setForeground(control.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
                // Clears any text equal to the hint, including user text that happens to match it.
                if (hint.equals(controlTextGetter.get())) {
                    setText("");
                }
            }
        };

        control.addFocusListener(focusListener);

        // show the hint initially if the control has no focus
        if (!control.isFocusControl()) {
            // Passing null works because focusLost never reads its event.
            focusListener.focusLost(null);
        }
    }

    /**
     * Empty text also counts as showing the hint, since focusLost fills it in.
     */
    private boolean isShowingHint() {
        if (control.isFocusControl()) {
            return false;
        }
        String text = textGetter.get();
        return text == null || text.isEmpty() || text.equals(hint);
    }

    private void setText(String newText) {
        // Verify and Modify listeners are detached so the hint swap is not reported as user input.
        // The finally block re-attaches them even if the setter throws.
        Listener[] verListeners = control.getListeners(SWT.Verify);
        Listener[] modListeners = control.getListeners(SWT.Modify);
        Arrays.stream(verListeners).forEach(listener -> control.removeListener(SWT.Verify, listener));
        Arrays.stream(modListeners).forEach(listener -> control.removeListener(SWT.Modify, listener));
        try {
            textSetter.accept(newText);
        } finally {
            Arrays.stream(verListeners).forEach(listener -> control.addListener(SWT.Verify, listener));
            Arrays.stream(modListeners).forEach(listener -> control.addListener(SWT.Modify, listener));
        }
    }

    public void setHint(String hint) {
        // Checked before the hint is replaced, because afterwards the old hint text would no
        // longer match. Only a visible hint is swapped; user text stays.
        boolean showHint = this.isShowingHint();
        this.hint = hint == null ? "" : hint;
        if (showHint) {
            this.control.setForeground(this.control.getDisplay().getSystemColor(HINT_SYSTEM_COLOR_ID));
            setText(this.hint);
        }
    }

    public String getHint() {
        return hint;
    }
}
